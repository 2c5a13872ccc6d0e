package app.bridge2;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * The webview provider as the app sees it: its supported features (d), its statics and its
 * converter to the compat types.
 */
public interface BridgeHandler {
    String[] d();

    StaticsBoundaryInterface getStatics();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
}

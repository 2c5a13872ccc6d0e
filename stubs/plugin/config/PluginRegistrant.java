package plugin.config;

import android.content.Context;
import android.support.v4.media.session.n_2;

import app.bluetooth.ChannelHandler;
import app.bridge2.DelegatingHandler;
import app.compat.CompatHandler;
import app.runner.DispatchRunnable;
import channel.MessageChannelSender;
import com.google.firebase.storage.t_2;
import ga.q_2;
import ga.w;
import io.flutter.plugin.platform.o_2;
import io.flutter.plugins.firebase.auth.r_2;
import messaging.BinaryCodec;
import webview.InstanceManager;
import webview.InstanceManager2;
import webview.NamedInstanceApi;
import webview.ProxyApi;
import webview.ProxyApiRegistrar;
import x9.b_2;

/*
 * Stand-in for what the UI engine's host build generates and the engine runs when it starts (the
 * engine is not rebuilt): joins the handlers that the tree holds to the engine's messenger, so a
 * message on their channels reaches them. These are the engine's own system channels (mouse
 * cursor, sensitive content, and platform views, served by the binding's registry), the
 * firebase_auth plugin's user, TOTP and multi-factor resolver host APIs, and the webview plugin's
 * Dart-created instances (a WebViewClient sends its page events back on the same messenger; the
 * instance manager releases collected ones on the engine's removeStrongReference channel). The firebase_storage plugin's entry is not in the tree: its
 * task events go out through the event channels it opens. The mouse cursor shows on the engine's
 * view (v9.s_2); the text input channel is left to that view's input connection, which the
 * stand-in has not.
 */
public final class PluginRegistrant {
    static final String AUTH = "dev.flutter.pigeon.firebase_auth_platform_interface.";
    static final String WEBVIEW = "dev.flutter.pigeon.webview_flutter_android.";

    /* The webview plugin's instance manager of the engine started last. */
    public static InstanceManager webviewInstances;

    private PluginRegistrant() {
    }

    public static void registerWith(Context context, b_2 executor, o_2 platformViews) {
        new DelegatingHandler(executor, 6).target = new n_2(3, null, new v9.s_2(context));
        new DelegatingHandler(executor, 7);
        new q_2(executor, "flutter/platform_views", w.a).b(new ChannelHandler(new n_2(2, platformViews, null), 7));

        ChannelHandler.registerUserHostApi(executor, new ChannelHandler(0, false));
        CompatHandler.setUpMultiFactorTotpHandlers(executor, new CompatHandler());
        new MessageChannelSender(executor, AUTH + "MultiFactorResolverHostApi.resolveSignIn", r_2.f, null)
                .setHandler(new t_2(null, 7));

        InstanceManager2 instanceApi = new InstanceManager2(executor);
        InstanceManager manager = new InstanceManager(new InstanceManager.Listener(instanceApi));
        webviewInstances = manager;
        ProxyApiRegistrar registrar = new ProxyApiRegistrar(executor, manager);
        new MessageChannelSender(executor, WEBVIEW + "WebViewClient.pigeon_defaultConstructor", BinaryCodec.INSTANCE, null)
                .setHandler(new t_2(new ProxyApi(registrar), 18));
        new MessageChannelSender(executor, WEBVIEW + "JavaScriptChannel.pigeon_defaultConstructor", BinaryCodec.INSTANCE, null)
                .setHandler(new t_2(new NamedInstanceApi(registrar), 23));
        manager.cleanupRunnable = new DispatchRunnable(manager, 17);
        manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupInterval);
    }
}

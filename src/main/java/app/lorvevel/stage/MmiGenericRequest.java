package app.lorvevel.stage;

import app.callback.MmiManager;

/**
 * A feature read of the AB158x MMI manager by number (the caller sets name, id and type): the
 * request is [feature], with feature 1 the dynamic L/R status; the answer goes to the listeners
 * as the manager dispatches it.
 */
public class MmiGenericRequest extends MmiBaseRequest {
    public final int feature;

    public MmiGenericRequest(MmiManager manager, int feature) {
        super(manager);
        this.feature = feature;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) feature, (byte) (sharedAgentRight ? 1 : 0)};
    }
}

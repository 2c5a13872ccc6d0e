package app.mmi;

import app.callback.MmiManager;

/**
 * Find my buds: three bytes, param1 to param3, as FindMeStage sends them.
 */
public final class MmiStageFindMe extends MmiCommand {
    public byte param1;
    public byte param2;
    public byte param3;

    public MmiStageFindMe(MmiManager manager) {
        super(manager);
    }

    @Override
    protected byte[] body() {
        return new byte[]{param1, param2, param3};
    }
}

package mmi.stage;

import app.lorvevel.mmi.MmiCommandExecutor;

/**
 * A stage that writes one value: body() gives the request payload, and an answer with status 0
 * marks it done. Relayed stages send the same payload inside a 0x0D01 frame to the partner.
 */
public abstract class SetStage extends MmiCommand {

    public SetStage(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    protected abstract byte[] body();
}

package com.google.android.gms.common.api.internal;

import fota.FotaManager;
import fota.FotaRelayManager;
import state.FotaState;

/**
 * The single-bud follow-up of a manager's state query, run a second after it: state 0x0311 (785,
 * the image is complete) moves a StartFota in progress on to TwsCommit; any other state starts the
 * update again. Kind 1 works on a FotaManager, kind 2 on a FotaRelayManager.
 */
public final class c0_2 implements Runnable {
    public final Object manager;
    public final int state;
    public final int kind;

    public c0_2(Object manager, int state, int kind) {
        this.manager = manager;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            FotaManager m = (FotaManager) this.manager;
            if (this.state == 785 && m.dualAction == FotaState.StartFota) {
                m.notifyDualAction2(FotaState.TwsCommit);
            } else {
                m.notifyDualAction2(FotaState.StartFota);
            }
        } else {
            FotaRelayManager r = (FotaRelayManager) this.manager;
            if (this.state == 785 && r.actingDualAction == FotaState.StartFota) {
                r.notifyDualAction(FotaState.TwsCommit);
            } else {
                r.notifyDualAction(FotaState.StartFota);
            }
        }
    }
}

package com.google.android.gms.common.api.internal;

import status.StatusMessage;

/**
 * A pending API call of the API manager: i receives the call's status once it ends.
 */
public final class m0_2 {
    /** Receiver of the status of a call. */
    public interface StatusReceiver {
        void f(StatusMessage status);
    }

    public final StatusReceiver i;

    public m0_2(StatusReceiver receiver) {
        i = receiver;
    }
}

/*
 * Handles a failed firmware update by clearing the FotaController's busy flag, detaching the
 * FotaManager listeners, storing the status mapped from the error code and passing it to
 * FotaController.notifyStatus.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.utils.FotaStatus;
import app.fota.FotaManager;

public final class FotaFailureHandler {
    public final FotaController controller;

    public FotaFailureHandler(FotaController fotaController) {
        this.controller = fotaController;
    }

    public final void onFailed(int stageEnum, int errorEnum) {
        // stageEnum is only logged; errorEnum alone decides the stored status.
        this.controller.logger.d("AB155xFotaControl", "function = onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);
        // State is reset and listeners are detached before notifyStatus runs, so anything it
        // triggers sees the controller no longer busy.
        this.controller.state.fotaBusy = false;
        FotaManager fotaManager = this.controller.fotaMgr;
        fotaManager.onUpdateCompleteListener = null;
        fotaManager.onUpdateProgressListener = null;
        this.controller.state.fotaStatus = FotaStatus.getEnum(errorEnum);
        FotaController.notifyStatus(this.controller, this.controller.state.fotaStatus);
    }
}

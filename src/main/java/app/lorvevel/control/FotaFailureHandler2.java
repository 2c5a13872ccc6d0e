/*
 * Handles a failed update. It clears the busy flag and the file path held by fotaManager, maps
 * errorEnum to a FotaStatus and reports it through the controller, and only logs stageEnum.
 */
package app.lorvevel.control;

import androidx.annotation.NonNull;
import com.lorvevel.sdk.api.utils.FotaStatus;

public final class FotaFailureHandler2
{
    public final LorvevelFotaController controller;

    public FotaFailureHandler2(@NonNull LorvevelFotaController owner)
    {
        controller = owner;
    }

    public final void onFailed(int stageEnum, int errorEnum)
    {
        controller.logger.d("AB1562FotaControl", "function = onFailed: stageEnum: " + stageEnum + "; errorEnum: " + errorEnum);

        controller.state.fotaBusy = false;

        controller.fotaManager.setFilePath(null, null);
        // The reported status comes from errorEnum alone.
        controller.state.fotaStatus = FotaStatus.getEnum(errorEnum);
        LorvevelFotaController.notifyFotaStatus(controller, controller.state.fotaStatus);
    }
}

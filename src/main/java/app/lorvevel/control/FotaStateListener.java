/*
 * Turns update events into state on the shared LorvevelFotaController. The version and state
 * callbacks build FotaInfo or RofsInfo under flowLock and wake one thread waiting on it. They read
 * isFileSystemUpgrade, which only onFileSystemTypeReceived sets, so the type event must arrive
 * first to take effect. The action callbacks mark the controller ready for a file-system update
 * and report that status.
 */
package app.lorvevel.control;

import lorvevel.fota.FotaEventListener;
import androidx.annotation.NonNull;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.RofsInfo;
import com.lorvevel.sdk.api.utils.FotaStatus;
import role.DeviceRole2;
import model.DualAction;
import model.FileSystemInfo;
import model.FotaStateInfo;
import model.SingleAction;

public final class FotaStateListener implements FotaEventListener
{
    /**
     * Every callback reads and writes fields of this controller, and these fields are its only
     * shared state.
     */
    public final LorvevelFotaController controller;

    public FotaStateListener(@NonNull LorvevelFotaController owner)
    {
        controller = owner;
    }

        /**
         * Handles the single-device case. It keeps the settings and version and decides flash size
         * and readiness from isFileSystemUpgrade and the agent state, then publishes a FotaInfo
         * with no second version.
         */
        @Override
        public void onFotaInfoUpdated(@NonNull FileSystemInfo settings)
        {
            controller.rofsSettings = settings;
            controller.dfuInfoString = settings.version;

            // Returning here skips the flowLock notify, so a thread waiting for fotaInfo is not
            // woken by this event.
            if (controller.dfuInfoString == null)
            {
                controller.logger.d("AB1562FotaControl", "state = mLeftVersion is null");
                return;
            }

            controller.logger.d("AB1562FotaControl", "variable = mLeftVersion: " + controller.dfuInfoString);
            controller.logger.d("AB1562FotaControl", "variable = agentFotaState: " + controller.rofsSettings.agentFotaState);
            controller.logger.d("AB1562FotaControl", "variable = FotaStatus: " + controller.state.fotaStatus);

            FotaInfo.FlashSizeEnum flashSize;

            if (controller.isFileSystemUpgrade)
            {
                flashSize = FotaInfo.FlashSizeEnum.FLASH_2M;

                // Readiness needs the agent state to equal exactly "01 01" or "02 22". Any other
                // state clears isReadyForFlow.
                if (controller.rofsSettings.agentFotaState.equals("01 01") || controller.rofsSettings.agentFotaState.equals("02 22"))
                {
                    controller.isReadyForFlow = true;

                    try
                    {
                        int i;
                        // Replaces the first dotted field with "0": "3.1.5" becomes "0.1.5" and
                        // "7" becomes "0". A version such as "." splits to an empty array, so v[0]
                        // throws, the catch logs it, and the version is left unchanged.
                        String[] v = controller.dfuInfoString.split("\\.");
                        v[0] = "0";
                        controller.dfuInfoString = "";

                        for (i = 0; i < v.length; ++i)
                        {
                            controller.dfuInfoString += v[i];
                            if (i != v.length - 1)
                            {
                                controller.dfuInfoString += ".";
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        controller.logger.e(e);
                    }
                }
                else
                {
                    controller.isReadyForFlow = false;
                }
            }
            else
            {
                flashSize = FotaInfo.FlashSizeEnum.FLASH_4M;
                controller.isReadyForFlow = false;
            }

            // fotaInfo is assigned inside the lock so the thread woken by notify sees it. notify
            // wakes only one waiter.
            synchronized (controller.flowLock)
            {
                controller.fotaInfo = new FotaInfo(controller.dfuInfoString, null, flashSize, controller.isReadyForFlow);
                controller.logger.d("AB1562FotaControl", "state = notify FlowLock");
                controller.flowLock.notify();
            }
        }

        /**
         * Errors reported here change no controller state.
         */
        @Override
        public void onFotaErrorReported(int stageEnum, int errorEnum)
        {

        }

    /**
     * Keeps one version per side for dual targets and publishes RofsInfo: right away for a single
     * target, or for a dual target once both sides are known.
     */
    @Override
        public void onFileSystemVersionReceived(@NonNull DeviceRole2 role, @NonNull String version)
        {
            controller.logger.d("AB1562FotaControl", "function = onFileSystemVersionReceived: role: " + role + "; version: " + version);

            if (controller.isDualTarget)
            {
                // Sort the version by side from the agent's role
                if ((controller.flowSettings.agentRole == 2) != (role == DeviceRole2.AGENT))
                {
                    controller.leftRofsVersion = version;
                }
                else
                {
                    controller.rightRofsVersion = version;
                }
            }

            // Single targets publish at once with a null second version and never touch the left
            // or right fields.
            if (!controller.isDualTarget)
            {
                synchronized (controller.flowLock)
                {
                    controller.rofsInfo = new RofsInfo(version, null);
                    controller.logger.d("AB1562FotaControl", "state = notify FlowLock");
                    controller.flowLock.notify();
                }
            }
            else if (controller.leftRofsVersion != null && controller.rightRofsVersion != null)
            {
                synchronized (controller.flowLock)
                {
                    // isRunning swaps the order, so a running update gets (right, left) and
                    // otherwise (left, right).
                    if (!controller.isRunning)
                    {
                        controller.rofsInfo = new RofsInfo(controller.leftRofsVersion, controller.rightRofsVersion);
                    }
                    else
                    {
                        controller.rofsInfo = new RofsInfo(controller.rightRofsVersion, controller.leftRofsVersion);
                    }

                    controller.logger.d("AB1562FotaControl", "state = notify FlowLock");
                    controller.flowLock.notify();
                }
            }
        }

    /**
     * Only RestoreNewFileSystem has an effect. Any other action is just logged.
     */
    @Override
    public void onSingleActionUpdated(@NonNull SingleAction action)
    {
        controller.logger.d("AB1562FotaControl", "function = onAvailableSingleActionUpdated: " + action);

        if (action == SingleAction.RestoreNewFileSystem)
        {
            controller.isReadyForFlow = true;
            controller.state.fotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
            LorvevelFotaController.notifyFotaStatus(controller, controller.state.fotaStatus);
        }
    }

    @Override
    public void onFileSystemTypeReceived(boolean isFileSystemUpdate)
    {
        controller.logger.d("AB1562FotaControl", "function = onFileSystemTypeReceived: " + isFileSystemUpdate);
        // Only later version and state callbacks read this flag. It picks 2M flash and enables the
        // readiness checks there.
        controller.isFileSystemUpgrade = isFileSystemUpdate;
    }

    @Override
    public void onFotaStarted()
    {

    }

    @Override
    public void onDualActionUpdated(@NonNull DualAction action)
    {
        controller.logger.d("AB1562FotaControl", "function = onAvailableDualActionUpdated: " + action);

        if (action == DualAction.RestoreNewFileSystem)
        {
            controller.isReadyForFlow = true;
            controller.state.fotaStatus = FotaStatus.STATUS_READY_TO_UPDATE_FILESYSTEM;
            LorvevelFotaController.notifyFotaStatus(controller, controller.state.fotaStatus);
        }
    }

    @Override
    public void onFotaFinished()
    {

    }

    /**
     * Handles the agent-and-partner case. It assigns the two versions by agent role, decides
     * readiness from both sides' states, and publishes a FotaInfo holding both versions.
     */
    @Override
    public void onPartnerStateUpdated(@NonNull FotaStateInfo settings)
    {
        controller.flowSettings = settings;

        // With agentRole 2, flowTag takes the left version and dfuInfoString the right. Any other
        // role reverses this.
        if (settings.agentRole == 2)
        {
            controller.flowTag = settings.leftVersion;
            controller.dfuInfoString = settings.rightVersion;
        }
        else
        {
            controller.flowTag = settings.rightVersion;
            controller.dfuInfoString = settings.leftVersion;
        }

        // If either side's version is missing, nothing is published and no waiter is woken.
        if (controller.dfuInfoString == null || controller.flowTag == null)
        {
            return;
        }

        controller.logger.d("AB1562FotaControl", "variable = mLeftVersion: " + controller.dfuInfoString);
        controller.logger.d("AB1562FotaControl", "variable = mRightVersion: " + controller.flowTag);
        controller.logger.d("AB1562FotaControl", "variable = agentFotaState: " + controller.flowSettings.agentFotaState);
        controller.logger.d("AB1562FotaControl", "variable = partnerFotaState: " + controller.flowSettings.partnerFotaState);
        controller.logger.d("AB1562FotaControl", "variable = FotaStatus: " + controller.state.fotaStatus);

        FotaInfo.FlashSizeEnum flashSize;

        if (controller.isFileSystemUpgrade)
        {
            flashSize = FotaInfo.FlashSizeEnum.FLASH_2M;

            // Both sides must be in the same state, either both "01 01" or both "03 22". For
            // example, agent "01 01" with partner "03 22" is not ready.
            if ((controller.flowSettings.agentFotaState.equals("01 01") && controller.flowSettings.partnerFotaState.equals("01 01")) ||
                    (controller.flowSettings.agentFotaState.equals("03 22") && controller.flowSettings.partnerFotaState.equals("03 22")))
            {
                controller.isReadyForFlow = true;

                try
                {
                    int i;
                    // Only one version gets its first field zeroed: flowTag when isRunning is set,
                    // otherwise dfuInfoString. For example, when not running, "2.0.1" becomes
                    // "0.0.1" and flowTag keeps its first field.
                    String[] v = (controller.isRunning ? controller.flowTag : controller.dfuInfoString).split("\\.");
                    v[0] = "0";

                    String temp = "";

                    for (i = 0; i < v.length; ++i)
                    {
                        temp += v[i];
                        if (i != v.length - 1)
                        {
                            temp += ".";
                        }
                    }

                    if (controller.isRunning)
                        controller.flowTag = temp;
                    else
                        controller.dfuInfoString = temp;
                }
                catch (Exception e)
                {
                    controller.logger.e(e);
                }
            }
            else
            {
                controller.isReadyForFlow = false;
            }
        }
        else
        {
            flashSize = FotaInfo.FlashSizeEnum.FLASH_4M;
            controller.isReadyForFlow = false;
        }

        synchronized (controller.flowLock)
        {
            // isRunning decides which version goes first in FotaInfo, matching the field that was
            // normalized above.
            if (controller.isRunning)
            {
                controller.fotaInfo = new FotaInfo(controller.flowTag, controller.dfuInfoString, flashSize, controller.isReadyForFlow);
            }
            else
            {
                controller.fotaInfo = new FotaInfo(controller.dfuInfoString, controller.flowTag, flashSize, controller.isReadyForFlow);
            }

            controller.logger.d("AB1562FotaControl", "state = notify FlowLock");
            controller.flowLock.notify();
        }
    }
}

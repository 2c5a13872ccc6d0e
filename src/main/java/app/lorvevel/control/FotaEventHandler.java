/*
 * Routes FOTA progress and lifecycle events to one of two FOTA control types, picked by the kind
 * value given at construction: 0 casts the control to Ab1568FotaControl, anything else to
 * RelayFotaControl. Each callback logs first. Transfer end, reboot and failure then clear the
 * fotaBusy flag, store a new fotaStatus in the control's state and pass that status to
 * notifyStatus. Progress callbacks rescale agent and partner percentages into one combined value
 * before notifying.
 */
package app.lorvevel.control;

import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;
import role.DeviceRole2;
import fota.FotaError;

/**
 * Forwards FOTA events to the AB1568 FOTA control or the relay FOTA control.
 */
public final class FotaEventHandler {
    /**
     * The Fota control.
     */
    public final LorvevelFOTAControl control;
    /**
     * 0 for the AB1568 FOTA control, any other value for the relay FOTA control.
     */
    public final int kind;

    /**
     * Instantiates a new Fota event handler.
     *
     * @param control the control
     * @param i       the kind of control
     */
    public FotaEventHandler(LorvevelFOTAControl control, int i) {
        // Kind decides the cast in every callback, so control must be a RelayFotaControl when kind
        // is nonzero and an Ab1568FotaControl when it is 0, or the first callback throws
        // ClassCastException.
        this.kind = i;
        this.control = control;
    }

    public final void onTransferCompleted()
    {
      // Kind 0 breaks out of the switch and falls through to the Ab1568FotaControl code below it,
      // while any other kind runs the relay code and returns early; every callback here uses this
      // shape.
      switch(this.kind){
        case 0:
          break;
        default:{
          final RelayFotaControl instance=(RelayFotaControl)this.control;
          instance.logger.d("AB1568RelayFotaControl", "function = onTransferCompleted");
          // Progress is pushed to 100 before the status becomes STATUS_REBOOT, so listeners get a
          // full bar ahead of the status change.
          instance.notifyProgress(100);
          final SdkManager appState=instance.state;
          // fotaBusy is cleared before notifyStatus runs, so a listener reacting to STATUS_REBOOT
          // already reads the update as not busy.
          appState.fotaBusy=false;
          appState.fotaStatus=FotaStatus.STATUS_REBOOT;
          RelayFotaControl.notifyStatus(instance, appState.fotaStatus);
          return;
        }
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        instance.logger.d("AB1568FotaControl", "function = onTransferCompleted");
        instance.notifyProgress(100);
        instance.state.fotaBusy = false;
        instance.state.fotaStatus = FotaStatus.STATUS_REBOOT;
        Ab1568FotaControl.notifyStatus(instance, instance.state.fotaStatus);
    }

    public final void onRhoCompleted()
    {
      // In both branches this callback only logs and changes no state.
      switch(this.kind){
        case 0:
          break;
        default:
          ((RelayFotaControl)this.control).logger.d("AB1568RelayFotaControl", "function = onRhoCompleted");
          return;
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        instance.logger.d("AB1568FotaControl", "function = onRhoCompleted");
    }

    /**
     * On progress.
     *
     * @param progress  the progress
     * @param agentRole the role the progress belongs to
     */
    public final void onProgress(int progress, DeviceRole2 agentRole)
    {
      switch(this.kind){
        case 0:
          break;
        default:{
          final RelayFotaControl instance=(RelayFotaControl)this.control;
          // Once the stored combined progress is 100, later reports are logged and dropped.
          if(instance.progress!=100){
            // An agent report of 100 while the combined total is still 0 is dropped, so that
            // single report cannot move the bar to 50.
            if(!(agentRole==DeviceRole2.AGENT&&instance.progress==0&&progress==100)){
              // Agent percentages map onto 0..50 and partner percentages onto 50..100 by integer
              // division, e.g. agent 37 gives 18, partner 60 gives 30 + 50 = 80.
              final int n= progress / 2;
              instance.progress=n;
              if(agentRole==DeviceRole2.PARTNER) {
                instance.progress = n + 50;
              }
              instance.notifyProgress(instance.progress);
            }
          }else{
            instance.logger.d("AB1568RelayFotaControl", "state = TotalProgress is 100 so skip");
          }
          return;
        }
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        // The raw value is stored first and kept as is for a single target.
        instance.progress = progress;
        // With two targets the agent covers 0..50 and the partner 50..100, as in the relay branch;
        // partner 100 gives 100.
        if (instance.dualTarget) {
            instance.progress = progress / 2;
            if (agentRole == DeviceRole2.PARTNER) {
                instance.progress += 50;
            }
        }
        // Values above 50 are notified one lower, so 100 shows as 99, 51 as 50, and 50 stays 50;
        // the notified 100 comes from onTransferCompleted.
        instance.notifyProgress(instance.progress > 50 ? instance.progress - 1 : instance.progress);
    }

    /**
     * On device rebooted.
     */
    public final void onDeviceRebooted()
    {
      switch(this.kind){
        case 0:
          break;
        default:{
          final RelayFotaControl instance=(RelayFotaControl)this.control;
          instance.logger.d("AB1568RelayFotaControl", "function = onDeviceRebooted");
          final SdkManager appState=instance.state;
          appState.fotaBusy=false;
          // A reboot report ends the update with STATUS_SUCCEED, after the STATUS_REBOOT that
          // onTransferCompleted set.
          appState.fotaStatus=FotaStatus.STATUS_SUCCEED;
          RelayFotaControl.notifyStatus(instance, appState.fotaStatus);
          return;
        }
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        instance.logger.d("AB1568FotaControl", "function = onDeviceRebooted");
        instance.state.fotaBusy = false;
        instance.state.fotaStatus = FotaStatus.STATUS_SUCCEED;
        Ab1568FotaControl.notifyStatus(instance, instance.state.fotaStatus);
    }

    public final void onFailed(FotaError errorEnum)
    {
      switch(this.kind){
        case 0:
          break;
        default:{
          final RelayFotaControl instance=(RelayFotaControl)this.control;
          instance.logger.d("AB1568RelayFotaControl", "function = onFailed: errorEnum: "+ errorEnum);
          instance.state.fotaBusy=false;
          // A failure also drops the firmware file path, which the completion and reboot callbacks
          // leave in place.
          instance.setFilePath(null);
          final SdkManager appState=instance.state;
          // The status is picked by position: the FotaError ordinal goes to FotaStatus.getEnum, so
          // reordering FotaError constants changes which status is reported.
          appState.fotaStatus=FotaStatus.getEnum(errorEnum.ordinal());
          RelayFotaControl.notifyStatus(instance, appState.fotaStatus);
          return;
        }
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        instance.logger.d("AB1568FotaControl", "function = onFailed: errorEnum: " + errorEnum);
        instance.state.fotaBusy = false;
        instance.setFilePath(null);
        instance.state.fotaStatus = FotaStatus.getEnum(errorEnum.ordinal());
        Ab1568FotaControl.notifyStatus(instance, instance.state.fotaStatus);
    }

    public final void onCompleted()
    {
      // In both branches this callback only logs; STATUS_REBOOT and STATUS_SUCCEED come from the
      // transfer and reboot callbacks.
      switch(this.kind){
        case 0:
          break;
        default:
          ((RelayFotaControl)this.control).logger.d("AB1568RelayFotaControl", "function = onCompleted");
          return;
      }
        Ab1568FotaControl instance = (Ab1568FotaControl) this.control;
        instance.logger.d("AB1568FotaControl", "function = onCompleted");
    }
}

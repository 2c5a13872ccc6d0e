/*
 * Runs one of six jobs, picked by the int given at construction, and casts its four Object fields
 * to whatever that job needs. Case 0 fetches metadata through a backoff sender and completes a
 * TaskCompletionSource. Case 1 closes a cascading popup's menu and may then act on the chosen
 * item. Cases 2 to 4 and the default route a device reply to a control object and to the request's
 * listener, sorting each FlowRequest type into a read or a change. The caller must match the
 * fields to the job, since no case checks types.
 */
package com.google.firebase.storage;

import android.util.Log;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;

import app.lorvevel.control.AB155xDeviceControl;
import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.LorvevelCommonControl;
import app.lorvevel.control.FlowRequest;
import app.lorvevel.control.LorvevelPeqControl;

/** Runnable whose work is chosen by {@code a}; the other fields hold that work's arguments. */
public final class i implements Runnable {
  /**
   * Job selector read once in run; being final, an instance runs the same job every time.
   */
  public final int a;
  public Object e;
  public Object b;
  public Object c;
  public Object d;

  /**
   * Selects case 0 and leaves every field null, so b, c and e must be assigned before run; d may
   * stay null because case 0 overwrites it on success.
   */
  public i() {
    a = 0;
  }

  /**
   * Parameter names follow case 0. In the other cases owner is the control or popup, request the
   * FlowRequest or menu info, task the status code or menu entry, and result the message or menu
   * model.
   */
  public i(Object owner, Object request, Object task, Object result, int flag) {
    a = flag;
    e = owner;
    b = request;
    c = task;
    d = result;
  }

  @Override
  public void run() {
    switch (a) {
      case 0:
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) c;
        s_2 request;
        network.HttpRequest httpRequest =
            new network.MetadataRequest(
                (request = (s_2) b).b(), request.b.a, 1);
        ((retry.BackoffSender) e).send(httpRequest, true);
        // Only a successful request is parsed; otherwise d keeps its value from construction and
        // is passed unchanged to completeTask.
        if(httpRequest.isSuccess()){
          try {
            // Parses the response with m_2 bound to the same s_2 and stores the result in d,
            // replacing any value given to the constructor.
            d = new m_2(httpRequest.getResult(),request).b();
          } catch (JSONException e) {
            // A JSON error logs the raw response, fails the task with l_2.b(0, e) and returns, so
            // completeTask is not reached on that run.
            Log.e("GetMetadataTask", "Unable to parse resulting metadata. " + httpRequest.response, e);
            taskCompletionSource.setException(l_2.b(0, e));
            return;
          }
        }
        if(taskCompletionSource!=null){
          // completeTask receives the request's outcome together with d cast to n_2, so d must be
          // an n_2 or null here.
          httpRequest.completeTask(taskCompletionSource,  (n_2) d);
        }
      break;
      case 1:
        menu.CascadingPopup popup = (menu.CascadingPopup) e;
        menu.MenuEntry item = (menu.MenuEntry)c;
        menu.MenuInfo info = (menu.MenuInfo)b;
        // When menu info is present, info.b is closed first. shouldCloseImmediately is true only
        // during close(false) and is reset right after, so code reacting to that close sees the
        // flag set.
        if (info != null) {
          popup.shouldCloseImmediately = true;
          info.b.close(false);
          popup.shouldCloseImmediately = false;
        }
        // The item's action runs only if it is enabled and has a submenu, after the close above,
        // with a null second argument and flag 4.
        if (item.isEnabled() && item.hasSubMenu()) {
          ((menu.MenuModel) d).performItemAction(item, null, 4);
        }

        break;
      case 2:
        // All four casts sit outside the try, so a field of the wrong type throws
        // ClassCastException out of run instead of being logged.
        LorvevelBaseMsg msg = (LorvevelBaseMsg) d;
        LorvevelStatusCode status = (LorvevelStatusCode) c;
        AB155xDeviceControl ab155xDeviceControl = (AB155xDeviceControl) e;
        FlowRequest flowRequest = (FlowRequest) b;
        try {
          // The control is notified before the request's listener, so a throw from notifyRead or
          // notifyChanged skips the listener and is only logged. A null type is likewise caught
          // and logged, and types in neither group do nothing.
          switch (flowRequest.type) {
            case GET_DEVICE_INFO:
            case GET_ANC_SETTINGS:
            case GET_AUTO_PLAY_PAUSE_STATUS:
            case GET_AUTO_POWER_OFF_STATUS:
            case GET_MULTI_AI_STATUS:
            case GET_FIND_MY_BUDS:
            case GET_GESTURE_STATUS:
            case GET_RUNNING_OTA_INFO:
            case GET_TWS_CONNECT_STATUS:
            case GET_SEALING_STATUS:
            case GET_SEALING_STATUS_WITH_MUSIC:
            case GET_BATTERY_INFO:
            case GET_SMART_SWITCH_STATUS:
            case GET_TOUCH_STATUS:
            // SEND_CUSTOM_CMD is handled as a read, so its reply goes to onRead.
            case SEND_CUSTOM_CMD:
            case GET_SDK_VERSION:
            case GET_SHARE_MODE_STATE:
            case GET_SIDETONE_STATUS:
            case GET_ADVANCED_PASSTHROUGH_STATUS:
            case GET_ENVIRONMENT_DETECTION_INFO:
            case GET_ENVIRONMENT_DETECTION_STATUS:
            case GET_EAR_CANAL_COMPENSATION_STATUS:
            case GET_ADAPTIVE_EQ_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_DETECTION_RUNTIME_STATUS:
            case GET_ADAPTIVE_EQ_INDEX:
            case GET_FULL_ADAPTIVE_ANC_STATUS:
            case GET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
            case GET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
            case GET_FULL_ADAPTIVE_ANC_PERFORMANCE:
            case GET_WIND_INFO:
            case GET_AUDIO_FEATURE_CAPABILITY:
              ab155xDeviceControl.notifyRead(status, msg);
              // The debug line is written whether or not a listener is set.
              ab155xDeviceControl.logger2.d(ab155xDeviceControl.logTag,
                  "state = updateOnRead: " + flowRequest.type);
              LorvevelDeviceListener lorvevelDeviceListener = flowRequest.listener;
              if (lorvevelDeviceListener != null) {
                lorvevelDeviceListener.onRead(status, msg);
              }
              break;
            case SET_DEVICE_NAME:
            case SET_ANC_SETTINGS:
            case SET_AUTO_PLAY_PAUSE_STATUS:
            case SET_AUTO_POWER_OFF_STATUS:
            case SET_MULTI_AI_STATUS:
            case SET_FIND_MY_BUDS:
            case SET_GESTURE_STATUS:
            case RESET_GESTURE_STATUS:
            case SYNC_CRC_WITH_DEVICE:
            case SET_SMART_SWITCH_STATUS:
            case SET_TOUCH_STATUS:
            case SET_SHARE_MODE:
            case SET_SIDETONE_STATUS:
            case SET_ADVANCED_PASSTHROUGH_STATUS:
            case START_ANC_USER_TRIGGER:
            case STOP_ANC_USER_TRIGGER:
            case RESTORE_ANC_USER_TRIGGER_COEF:
            case UPDATE_ANC_USER_TRIGGER_COEF:
            case SET_ENVIRONMENT_DETECTION_STATUS:
            case SET_EAR_CANAL_COMPENSATION_STATUS:
            case SET_ADAPTIVE_EQ_DETECTION_STATUS:
            case SET_FULL_ADAPTIVE_ANC_STATUS:
            case SET_ADAPTIVE_EQ_OUT_OF_EAR_DETECTION_STATUS:
            case SET_ADAPTIVE_EQ_SUSPEND_UPDATE_STATUS:
              ab155xDeviceControl.notifyChanged(status, msg);
              ab155xDeviceControl.logger2.d(ab155xDeviceControl.logTag,
                  "state = updateOnChanged: " + flowRequest.type);
              LorvevelDeviceListener lorvevelDeviceListener1 = flowRequest.listener;
              if (lorvevelDeviceListener1 != null) {
                lorvevelDeviceListener1.onChanged(status, msg);
              }
              break;
          }
        } catch (Exception e) {
          ab155xDeviceControl.logger2.e(e);
        }
        break;
      case 3:
        LorvevelBaseMsg msg1 = (LorvevelBaseMsg) d;
        LorvevelStatusCode status1 = (LorvevelStatusCode) c;
        Ab1562DeviceControl ab1562DeviceControl = (Ab1562DeviceControl) e;
        FlowRequest flowRequest1 = (FlowRequest) b;
        try {
          // Same split as case 2 for the Ab1562 control, with pairing-mode and link types added.
          // Auto power off, sidetone and adaptive types are absent, so they fall through silently.
          switch (flowRequest1.type) {
            case GET_DEVICE_INFO:
            case GET_ANC_SETTINGS:
            case GET_AUTO_PLAY_PAUSE_STATUS:
            case GET_MULTI_AI_STATUS:
            case GET_FIND_MY_BUDS:
            case GET_GESTURE_STATUS:
            case GET_RUNNING_OTA_INFO:
            case GET_TWS_CONNECT_STATUS:
            case GET_SEALING_STATUS:
            case GET_BATTERY_INFO:
            case GET_SMART_SWITCH_STATUS:
            case GET_SHARE_MODE_STATE:
            case GET_PAIRING_MODE_STATE:
            case GET_LINK_HISTORY:
            case SEND_CUSTOM_CMD:
            case GET_ENVIRONMENT_DETECTION_INFO:
            case GET_ENVIRONMENT_DETECTION_STATUS:
            case GET_TOUCH_STATUS:
              ab1562DeviceControl.notifyRead(status1, msg1);
              if (flowRequest1.listener != null) {
                // Unlike case 2, the debug line is written only when a listener is set.
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag,
                    "state = updateOnRead: " + flowRequest1.type);
                flowRequest1.listener.onRead(status1, msg1);
              }
              break;
            case SET_DEVICE_NAME:
            case SET_ANC_SETTINGS:
            case SET_AUTO_PLAY_PAUSE_STATUS:
            case SET_MULTI_AI_STATUS:
            case SET_FIND_MY_BUDS:
            case SET_GESTURE_STATUS:
            case SET_SMART_SWITCH_STATUS:
            case RESET_GESTURE_STATUS:
            case SYNC_CRC_WITH_DEVICE:
            case SET_SHARE_MODE:
            case SET_PAIRING_MODE_STATE:
            case SET_DEVICE_LINK:
            case SET_ENVIRONMENT_DETECTION_STATUS:
            case SET_TOUCH_STATUS:
              ab1562DeviceControl.notifyChanged(status1, msg1);
              if (flowRequest1.listener != null) {
                ab1562DeviceControl.logger.d(ab1562DeviceControl.logTag,
                    "state = updateOnChanged: " + flowRequest1.type);
                flowRequest1.listener.onChanged(status1, msg1);
              }
              break;
          }
        } catch (Exception e) {
          ab1562DeviceControl.logger.e(e);
        }
        break;
      case 4:
        LorvevelBaseMsg msg2 = (LorvevelBaseMsg) d;
        LorvevelStatusCode status2 = (LorvevelStatusCode) c;
        LorvevelCommonControl commonControl = (LorvevelCommonControl) e;
        FlowRequest flowRequest2 = (FlowRequest) b;
        try {
          // Only the four read types are handled. The listener is called without a null check, so
          // a null listener ends in the catch after notifyRead has already run.
          switch (flowRequest2.type) {
            case GET_CHIP_NAME:
            case GET_DEVICE_TYPE:
            case GET_NVDM_VERSION:
            case GET_DEVICE_ROLE:
              commonControl.notifyRead(status2, msg2);
              commonControl.logger5.d(commonControl.tag,
                  "state = updateOnRead: " + flowRequest2.type);
              flowRequest2.listener.onRead(status2, msg2);
              break;
          }
        } catch (Exception e) {
          commonControl.logger5.e(e);
        }
        break;
      // Every value of a other than 0 to 4 lands here and needs e to be a LorvevelPeqControl.
      default:
        LorvevelBaseMsg msg3 = (LorvevelBaseMsg) d;
        LorvevelStatusCode status3 = (LorvevelStatusCode) c;
        LorvevelPeqControl peqControl = (LorvevelPeqControl) e;
        FlowRequest flowRequest3 = (FlowRequest) b;
        try {
          // EQ reads and changes are split as in the device cases. As in case 4, the listener has
          // no null check, and any throw is logged through peqControl.logger.
          switch (flowRequest3.type) {
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
              peqControl.notifyRead(status3, msg3);
              peqControl.logger.d(peqControl.tag,
                  "state = updateOnRead: " + flowRequest3.type);
              flowRequest3.listener.onRead(status3, msg3);
              break;
            case SET_EQ_SETTINGS:
            case REPLACE_EQ_SETTINGS:
            case RESET_EQ_SETTINGS:
              peqControl.notifyChanged(status3, msg3);
              peqControl.logger.d(peqControl.tag,
                  "state = updateOnChanged: " + flowRequest3.type);
              flowRequest3.listener.onChanged(status3, msg3);
              break;
          }
        } catch (Exception e) {
          peqControl.logger.e(e);
        }
    }

  }
}

/*
 * Turns parametric EQ requests from the SDK interface into queued flows and runs them against a
 * connected device. Each public request method wraps its arguments in a FlowRequest and hands it
 * to the SdkManager, which later calls execFlow for the flow it is running. execFlow prepares
 * stage queues on the shared LorvevelPeqSettings and its PeqState, guarded by that manager's lock,
 * and starts them with runQueue. Results go back through updateResult, which also advances the
 * manager to its next flow. Cached per-category settings live in eqSettingList, and their
 * positions match the 1-based stage indices that PeqState.findIndex returns.
 */
package app.lorvevel.control;

import android.os.Handler;

import app.lorvevel.mmi.HostDataListener;
import app.lorvevel.mmi.HostEventDispatcher;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peq.PeqGainMode;
import app.lorvevel.peq.PeqRole;
import app.lorvevel.peqdata.PeqBand;
import app.lorvevel.peqdata.PeqCoefSet;
import app.lorvevel.peqdata.PeqSettingsFrame;
import app.lorvevel.peqdata.PeqStageInfo;
import app.lorvevel.peqdata.PeqState;
import app.lorvevel.samplerate.SampleRate;
import app.audio.LorvevelConnector;
import link.ConnectionMode;
import app.bluetooth.control.BaseControl;
import app.host.AbstractHost;
import logging.LogUtil;
import uuid.CccdUuid;
import transport.TransportType;
import util.ByteUtils;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQPayload;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.google.gson.Gson;
import peq.stage.PeqStage;
import peq.stage.PeqStageSaveAll;
import peq.stage.PeqStageSendCmd;
import peq.stage.PeqStageVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements PEQControl on top of BaseControl. Fields are public and mutable because the flow
 * handler and relay threads read and write them between steps of a flow.
 */
public final class LorvevelPeqControl extends BaseControl implements PEQControl {
   /**
    * Settings object chosen or built by the most recent SET_EQ_SETTINGS flow; it is reset to null
    * at the start of that flow.
    */
   public LorvevelEQSettings eqSettings;
   public int replaceFromId;
   public int replaceToId;
   public int resetCategoryId;
   public final String tag = "LorvevelPEQControl";
   public final LorvevelLogger logger = LorvevelLogger.getInstance();
   /**
    * Category id treated as currently running; -1 means none, so no settings get status 1 until it
    * is assigned.
    */
   public volatile int activeIndex = -1;
   /**
    * Number of settings a full read should yield; getAllEqPayload keeps filling eqSettingList
    * until its size reaches this count.
    */
   public volatile int expectedCount = -1;
   /**
    * Copy of the "SaveOrNot" flag from the last set request. It decides whether a new custom
    * setting is cached and whether the full band, coefficient and enable command sequence is
    * queued.
    */
   public boolean saveFlag = false;
   /**
    * Cache of settings in stage order: element k corresponds to stage index k + 1, which is why
    * lookups subtract one from a findIndex result.
    */
   public final LinkedList<LorvevelEQSettings> eqSettingList = new LinkedList<>();
   /**
    * Stage offset of the source stage in the last replace request, taken from its PeqStageInfo.
    */
   public int replacedId = -1;
   /**
    * Stage index of the replace target as returned by findIndex, or -1 when that category was not
    * found.
    */
   public int replaceToIndex = -1;
   public final SdkManager device;
   public final LorvevelDevice lorvevelDevice;
   public final LorvevelPeqSettings peqMgr;

   /**
    * Builds the PEQ manager from scratch and wires it to the host found by the device's target
    * address. The order matters: listeners are registered on the host and the listener manager
    * before ready is set, so the manager is only marked ready once it can receive data and events.
    */
   public LorvevelPeqControl(SdkManager device, LorvevelConnector connector) {
      super(2);
      PeqFlowEventHandler flowEventHandler = new PeqFlowEventHandler(this);
      this.device = device;
      this.lorvevelDevice = connector.device;
      String targetAddr = this.lorvevelDevice.getTargetAddr();
      // The host is looked up by the device's target address and receives both listeners below
      // under the key "LorvevelPeqMgr".
      AbstractHost host = connector.connectionManager.getHost(targetAddr);
      if (this.lorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE
            && this.lorvevelDevice.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
         this.lorvevelDevice.getTargetAddr();
         TransportType transportType = TransportType.SPP;
         UUID uuid = CccdUuid.uuid;
      } else {
         this.lorvevelDevice.getTargetAddr();
         TransportType transportType = TransportType.SPP;
         ConnectionMode connectionMode = ConnectionMode.AUTO;
         UUID firstUuid = CccdUuid.uuid;
         UUID secondUuid = CccdUuid.uuid;
         UUID thirdUuid = CccdUuid.uuid;
         this.lorvevelDevice.getRelatedDeviceMAC();
      }

      Handler handler = device.handler;
      LorvevelPeqSettings peqManager = new LorvevelPeqSettings();
      peqManager.logger = LorvevelLogger.getInstance();
      // Default response wait of 2000 ms; execFlow raises it to 10000 for set requests and puts it
      // back to 2000 for the others.
      peqManager.responseTimeout = 2000;
      peqManager.ready = false;
      peqManager.lock = new ReentrantLock();
      peqManager.dataLock = new ReentrantLock();
      // The data listener and event dispatcher both hold the manager, so data and state changes
      // from the host reach the same object this control keeps in peqMgr.
      HostDataListener dataListener = new HostDataListener(peqManager, 5);
      HostEventDispatcher eventDispatcher = new HostEventDispatcher(peqManager, 5);
      peqManager.handler = handler;
      ListenerManager listenerManager = new ListenerManager(3);
      LorvevelLogger listenerLogger = listenerManager.logger = LorvevelLogger.getInstance();
      ConcurrentHashMap listeners = new ConcurrentHashMap<>();
      listenerManager.listeners = listeners;
      peqManager.listenerManager = listenerManager;
      peqManager.flowHandler = flowEventHandler;
      // Seeds the known sample-rate table with 44.1 kHz and 48 kHz. Set requests with a single
      // rate may add entries, up to four in total; set requests with a list of rates replace the
      // table.
      Hashtable sampleRates = new Hashtable<>();
      peqManager.sampleRates = sampleRates;
      sampleRates.put(SampleRate.R441, 44100.0);
      peqManager.sampleRates.put(SampleRate.R48, 48000.0);
      // Replaces the shared PeqState singleton under its lock, so each new control starts from an
      // empty stage state, and then reads it back through the accessor.
      synchronized (PeqState.instanceLock) {
         PeqState.instance = new PeqState();
      }
      peqManager.peqState = PeqState.instance();
      peqManager.host = host;
      host.addStateListener("LorvevelPeqMgr", eventDispatcher);
      host.addDataListener("LorvevelPeqMgr", dataListener);
      this.peqMgr = peqManager;
      // Registers the flow event handler with the listener manager under the control's tag,
      // guarded by the manager's monitor, so that handler receives the manager's notifications.
      synchronized (listenerManager) {
         if (!listeners.contains("LorvevelPEQControl")) {
            listenerLogger.d("LorvevelPeqListenerMgr", "addListener: tag = ".concat("LorvevelPEQControl"));
            listeners.put("LorvevelPEQControl", flowEventHandler);
         }
      }
      // Set last, after every listener is in place.
      this.peqMgr.ready = true;
   }

   /**
    * Builds the SDK settings for the stage at 1-based index pIndex. The category comes from stage
    * info pIndex - 1, and status is 1 only when pIndex equals activeIndex. A null coefficient set
    * yields settings with a null payload and returns early. Otherwise only enabled bands are
    * copied into the payload, and the band count equals the number copied.
    */
   public static LorvevelEQSettings convertToEqPayload(LorvevelPeqControl control, int pIndex, PeqCoefSet peqCoefSet) {
      // pIndex is 1-based, so pIndex 1 reads stage info 0.
      int categoryId = control.peqMgr.peqState.getStageInfo(pIndex - 1).categoryId;
      LorvevelEQSettings setting = new LorvevelEQSettings();
      setting.setCategoryId(categoryId);
      int activeIndex = control.activeIndex;
      if (pIndex == activeIndex) {
         setting.setStatus(1);
      } else {
         setting.setStatus(0);
      }

      LorvevelLogger logger = control.logger;
      String tag = control.tag;
      logger.d(tag, "function = convertToEqPayload");
      LorvevelEQPayload eqPayload;
      // A missing coefficient set is not an error; the caller still gets settings with the
      // category and status filled in.
      if (peqCoefSet != null) {
         eqPayload = new LorvevelEQPayload();
         List peqBands = peqCoefSet.bands;
         logger.d(tag, "state = peqBandInfoList size: " + peqBands.size());
         LinkedList<LorvevelEQPayload.EQIDParam> eqiDParamList = new LinkedList<>();
         int j = 0;

         // Disabled bands are skipped entirely, so the param list holds no gaps; with bands
         // enabled, disabled, enabled it holds two entries and the band count is 2.
         for (int i = 0; i < peqBands.size(); ++i) {
            PeqBand peqBand = (PeqBand)peqBands.get(i);
            if (peqBand.isEnabled()) {
               LorvevelEQPayload.EQIDParam eqParam = new LorvevelEQPayload.EQIDParam();
               eqParam.setFrequency(peqBand.frequency);
               eqParam.setGainValue(peqBand.gain);
               eqParam.setBandType(peqBand.bandType);
               eqParam.setQValue(peqBand.qValue);
               eqiDParamList.add(eqParam);
               if (peqBand.isEnabled()) {
                  ++j;
               }
            }
         }

         eqPayload.setBandCount(j);
         eqPayload.setIirParams(eqiDParamList);
      } else {
         eqPayload = null;
         setting.setEqPayload(eqPayload);
         return setting;
      }

      // Expands the payload's sample rate into a full list before any normalizing. Below R8's
      // value the rate is read as an ordinal bitmap, otherwise as one concrete rate.
      int[] allEQPayloadSampleRates = getAllSampleRates(eqPayload.getSampleRate());
      eqPayload.setAllSampleRates(allEQPayloadSampleRates);
      // When the stored rate is a bitmap, it is replaced with a concrete rate. If the expansion
      // has exactly three entries, the first one that is neither R441 nor R48 is used; otherwise
      // R441's value is used. For example, the list [44100, 48000, 96000] gives 96000, and a
      // one-entry list gives 44100.
      if (eqPayload.getSampleRate() < SampleRate.R8.getSampleRateValue()) {
         int top = SampleRate.R441.getSampleRateValue();
         if (allEQPayloadSampleRates.length == 3) {
            int length = allEQPayloadSampleRates.length;

            for (int k = 0; k < length; ++k) {
               int sampleRate = allEQPayloadSampleRates[k];
               if (sampleRate != SampleRate.R441.getSampleRateValue() && sampleRate != SampleRate.R48.getSampleRateValue()) {
                  top = sampleRate;
                  break;
               }
            }
         }

         eqPayload.setSampleRate(top);
      }

      setting.setEqPayload(eqPayload);
      return setting;
   }

   /**
    * Fills eqSettingList from stage info, starting at the current list size, until the expected
    * count is met, and then publishes the list. The first stage with a category above 100 starts a
    * PeqRelayThread with that stage's offset and returns right away, so neither the later stages
    * nor the notify are handled in this call. Stages at or below 100 get bare settings with no
    * payload.
    */
   public static void getAllEqPayload(LorvevelPeqControl control) {
      control.logger.d(control.tag, "function = getAllEqPayload()");
      int count = control.eqSettingList.size();
      // If the cache already holds the expected count, or more, the existing list is reported as
      // is.
      if (count < control.expectedCount) {
         for (int i = count; i < control.peqMgr.peqState.stageInfos.size(); ++i) {
            PeqStageInfo stageInfo = control.peqMgr.peqState.getStageInfo(i);
            int categoryId = stageInfo.categoryId;
            // Category ids above 100 are the custom stages that carry coefficient data, which is
            // why they go to the relay thread instead of createSettings.
            if (categoryId > 100) {
               int offset = stageInfo.offset;
               (new PeqRelayThread(control, offset)).start();
               return;
            }

            LorvevelEQSettings settings = control.createSettings(categoryId);
            control.eqSettingList.add(settings);
            // Notifies only when the last stage info is reached without meeting a custom stage, so
            // a list with no custom stages is published in a single pass.
            if (i == control.peqMgr.peqState.stageInfos.size() - 1) {
               control.notifyGetAllEqPayload();
            }
         }
         return;
      }

      // Also reached when expectedCount is still -1, because the size is then never below it.
      control.notifyGetAllEqPayload();
   }

   /**
    * Returns concrete sample rates for a value that is either a bitmap or a single rate. In bitmap
    * mode, bit i set adds the rate of SampleRate.valueOf(i) for ordinals 0 through R96's ordinal,
    * in ordinal order. In rate mode, R441 and R48 are always listed first, and the given rate is
    * appended third unless it equals one of them.
    */
   public static int[] getAllSampleRates(int sampleRateBitmap) {
      LinkedList allSampleRates = new LinkedList();
      if (sampleRateBitmap < SampleRate.R8.getSampleRateValue()) {
         // Values below 8000 are a bitmap of sample rate ordinals
         for (short i = 0; i <= SampleRate.R96.ordinal(); ++i) {
            if ((1 << i & sampleRateBitmap) != 0) {
               allSampleRates.add(Integer.valueOf(SampleRate.valueOf(i).getSampleRateValue()));
            }
         }
      } else {
         SampleRate rate441 = SampleRate.R441;
         allSampleRates.add(Integer.valueOf(rate441.getSampleRateValue()));
         SampleRate rate48 = SampleRate.R48;
         allSampleRates.add(Integer.valueOf(rate48.getSampleRateValue()));
         // This keeps the two base rates from appearing twice. A value equal to R48's rate gives a
         // two-entry array, while any other rate at or above R8's value gives three.
         if (sampleRateBitmap != rate441.getSampleRateValue() && sampleRateBitmap != rate48.getSampleRateValue()) {
            allSampleRates.add(Integer.valueOf(sampleRateBitmap));
         }
      }

      int[] result = new int[allSampleRates.size()];

      for (int i = 0; i < allSampleRates.size(); ++i) {
         result[i] = (Integer)allSampleRates.get(i);
      }

      return result;
   }

   /**
    * Maps an exact rate in hertz to its SampleRate constant. Any other value, including 0 and near
    * misses such as 44000, gives null, and execFlow treats null as an unsupported rate and
    * cancels.
    */
   public static SampleRate sampleRateFromValue(int value) {
      switch (value) {
      case 8000:
         return SampleRate.R8;
      case 16000:
         return SampleRate.R16;
      case 24000:
         return SampleRate.R24;
      case 32000:
         return SampleRate.R32;
      case 44100:
         return SampleRate.R441;
      case 48000:
         return SampleRate.R48;
      case 50000:
         return SampleRate.R50;
      case 88200:
         return SampleRate.R882;
      case 96000:
         return SampleRate.R96;
      case 192000:
         return SampleRate.R192;
      default:
         return null;
      }
   }

   /**
    * Builds payload-free settings for one category, with status 1 only when the id equals
    * activeIndex and 0 otherwise. The parameter is stored as the category id.
    */
   public final LorvevelEQSettings createSettings(int pindex) {
      LorvevelEQSettings settings = new LorvevelEQSettings();
      settings.setCategoryId(pindex);
      if (pindex == this.activeIndex) {
         settings.setStatus(1);
         return settings;
      }

      settings.setStatus(0);
      return settings;
   }

   /**
    * Picks DUAL when the device is earbuds or a partner is present, and AGENT otherwise; the role
    * is passed to the manager's command builders.
    */
   public final PeqRole getPeqRole() {
      PeqRole peqRole = PeqRole.AGENT;
      if (this.device.deviceType == DeviceType.EARBUDS) {
         peqRole = PeqRole.DUAL;
      } else if (this.device.partnerExisting) {
         peqRole = PeqRole.DUAL;
      }

      return peqRole;
   }

   /**
    * Wraps a snapshot of the cached settings in an EQ status message tagged PEQ_INFO and reports
    * it as a success.
    */
   public final void notifyGetAllEqPayload() {
      this.logger.d(this.tag, "function = notifyGetAllEqPayload()");
      // Copies the cache so that later changes to eqSettingList do not alter the message being
      // delivered.
      LinkedList allSettings = new LinkedList();
      allSettings.addAll(this.eqSettingList);
      LorvevelBaseMsg result = new LorvevelEQStatusMsg(allSettings);
      result.setMessageId(LorvevelMessageID.PEQ_INFO);
      this.updateResult(LorvevelStatusCode.STATUS_SUCCESS, result);
   }

   /**
    * Delivers a result to the flow the device is running and then advances the device's flow
    * queue. Delivery happens on a new thread, and only if device.lock is obtained and a running
    * flow exists. runNextFlow is called in every case, so a lock timeout or a missing flow drops
    * this result but does not stall the queue.
    */
   public final void updateResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
      SdkManager device = this.device;
      LorvevelLogger logger = this.logger;
      String tag = this.tag;
      logger.d(tag, LogUtil.logFunction(logger, tag, "function = updateResult", "result = ").append(new Gson().toJson(result)).toString());
      ReentrantLock lockEventFlag = device.lock;

      try {
         // Tries the lock at once and, failing that, waits up to 3000 ms. If both attempts fail,
         // the result is not delivered and only the finally block and runNextFlow run.
         if (lockEventFlag.tryLock() || lockEventFlag.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            FlowRequest tempFlow = device.runningFlow;
            if (tempFlow != null) {
               new Thread(new com.google.firebase.storage.i(this, tempFlow, status, result, 5)).start();
            }
         }
      } catch (Exception e) {
         logger.e(e);
      } finally {
         if (lockEventFlag.isHeldByCurrentThread()) {
            device.lock.unlock();
         }
      }

      // Called outside the lock and after the unlock, so the next flow starts with device.lock
      // released.
      device.runNextFlow();
   }

   @Override
   public final LorvevelPeqSettings getLorvevelPeqMgr() {
      return this.peqMgr;
   }

   @Override
   public final void getAllEQSettings(LorvevelDeviceListener listener) {
      // Request methods only enqueue; work starts when the device calls execFlow for this request,
      // one flow at a time.
      FlowRequest request = new FlowRequest(FlowType.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, listener);
      this.device.addFlow(request);
   }

   @Override
   public final void getRunningEQSetting(LorvevelDeviceListener listener) {
      FlowRequest request = new FlowRequest(FlowType.GET_RUNNING_EQ_SETTINGS, LorvevelMessageID.RUNNING_PEQ_STATUS, listener);
      this.device.addFlow(request);
   }

   @Override
   public final void replaceEQSetting(int categoryId, int categoryIdTo, LorvevelDeviceListener listener) {
      // Parameters travel by string key ("CategoryId", "CategoryIdTo", "Payload", "SaveOrNot"),
      // and execFlow reads them back with casts, so the keys and types here must match the reads
      // there.
      HashMap variable = new HashMap();
      variable.put("CategoryId", categoryId);
      variable.put("CategoryIdTo", categoryIdTo);
      FlowRequest request = new FlowRequest(FlowType.REPLACE_EQ_SETTINGS, LorvevelMessageID.REPLACE_EQ_STATUS, variable, listener);
      this.device.addFlow(request);
   }

   @Override
   public final void resetEQSetting(int index, LorvevelDeviceListener listener) {
      HashMap variable = new HashMap();
      variable.put("CategoryId", index);
      FlowRequest request = new FlowRequest(FlowType.RESET_EQ_SETTINGS, LorvevelMessageID.RESET_EQ_STATUS, variable, listener);
      this.device.addFlow(request);
   }

   @Override
   public final void setEQSetting(int index, LorvevelEQPayload eqPayload, boolean saveOrNot, LorvevelDeviceListener listener) {
      HashMap variable = new HashMap();
      variable.put("CategoryId", index);
      variable.put("Payload", eqPayload);
      variable.put("SaveOrNot", saveOrNot);
      FlowRequest request = new FlowRequest(FlowType.SET_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, variable, listener);
      this.device.addFlow(request);
   }

   /**
    * Runs one queued flow. It returns true for the five EQ flow types, whether they succeed or
    * cancel, and false for any other type so the caller can tell the flow was not handled here.
    * Most failures end with updateResult(STATUS_CANCEL). Successful work hands its result to the
    * manager's stage queue, which finishes asynchronously.
    */
   @Override
   public final boolean execFlow(FlowRequest request) {
      LorvevelLogger logger = this.logger;
      String tag = this.tag;
      logger.d(tag, LogUtil.logFunction(logger, tag, "function = execFlow", "variable = ").append(new Gson().toJson(request)).toString());
      HashMap variable = request.params;
      LinkedList mEqSettingList = this.eqSettingList;
      LorvevelPeqSettings peqManager = this.peqMgr;
      // Both read flows share one path. A full read first clears the local cache and stage infos
      // so the device's reply rebuilds them from nothing, while a running-setting read keeps them.
      switch (request.type) {
         case GET_ALL_EQ_SETTINGS:
         case GET_RUNNING_EQ_SETTINGS: {
            logger.d(tag, "function = doGetEQSettings-begin");
            peqManager.responseTimeout = 2000;
            PeqState state = peqManager.peqState;
            logger.d(tag, "state = setRespTimeout:2000");
            if (request.type == FlowType.GET_ALL_EQ_SETTINGS) {
               mEqSettingList.clear();
               state.stageInfos.clear();
            }

            ReentrantLock lock = peqManager.lock;
            LorvevelLogger peqLogger = peqManager.logger;
            peqLogger.d("LorvevelPeqMgr", "updateGroupFlow");

            try {
               // The stage queue is rebuilt only while holding the manager lock, waiting up to
               // 5000 ms. If the lock is not obtained, nothing is queued and this method sends no
               // result.
               if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                  peqManager.updateMode = PeqGainMode.GetEqSetting;
                  state.reset();
                  ConcurrentLinkedQueue stages = state.stageQueue;
                  stages.offer(new PeqStageVariant(peqManager, 3));
                  stages.offer(new PeqStageVariant(peqManager, 5));
                  stages.offer(new PeqStageVariant(peqManager, 1));
                  peqManager.runQueue();
               }
            } catch (Exception e) {
               peqLogger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }

            logger.d(tag, "function = doGetEQSettings-end");
            return true;
         }
         // Sets and optionally saves one EQ. Category 0 selects stage index 0; categories 1 to 100
         // select an existing stage; 101 to 104 with a payload write new coefficients; 101 to 104
         // without a payload select a stored custom stage. Anything else cancels.
         case SET_EQ_SETTINGS: {
            logger.d(tag, "function = setAndEnable-begin");
            peqManager.responseTimeout = 10000;
            PeqState peqState = peqManager.peqState;
            logger.d(tag, "state = setRespTimeout:10000");
            // Stores the save flag in a field before any check, so it also governs the caching
            // decision further down.
            boolean saveOrNot = this.saveFlag = (Boolean)variable.get("SaveOrNot");
            // Saving on earbuds needs the partner, so the flow cancels when it is missing; a set
            // without saving is allowed.
            if (this.device.deviceType == DeviceType.EARBUDS && saveOrNot && !this.device.partnerExisting) {
               logger.d(tag, "error = doSetEQSettings: partner is not exist.");
               this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
               return true;
            }

            int categoryId = (Integer)variable.get("CategoryId");
            LorvevelEQPayload eqPayload = (LorvevelEQPayload)variable.get("Payload");
            this.eqSettings = null;
            // Categories up to 100 are handled by selecting a stage; no coefficients are computed
            // in this branch.
            if (categoryId <= 100) {
               if (categoryId == 0) {
                  this.eqSettings = new LorvevelEQSettings();
                  this.eqSettings.setCategoryId(0);
                  this.eqSettings.setStatus(1);
                  peqManager.selectIndex((byte)0);
               } else {
                  // findIndex gives a 1-based stage index, or a negative value when the category
                  // is unknown. The bound check against the cache size keeps peqIndex - 1 inside
                  // eqSettingList.
                  int peqIndex = peqState.findIndex(categoryId);
                  if (peqIndex < 0 || peqIndex > mEqSettingList.size()) {
                     logger.d(tag, "error = EQ index is invalid");
                     this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                     return true;
                  }

                  logger.d(tag, "state = peqIndex is " + peqIndex);
                  logger.d(tag, "state = mEqSettingList size is " + mEqSettingList.size());
                  this.eqSettings = (LorvevelEQSettings)mEqSettingList.get(peqIndex - 1);
                  peqManager.selectIndex((byte)peqIndex);
               }
            } else if (categoryId > 100 && (categoryId < 105 && eqPayload != null)) {
               for (LorvevelEQPayload.EQIDParam params : eqPayload.getIirParams()) {
                  if (!(params.getFrequency() <= 0.0F) && !(params.getQValue() <= 0.0F)) {
                     continue;
                  }

                  logger.d(tag, "error = the value of Freq and Q should be larger than 0.");
                  this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                  return true;
               }

               // A list of rates replaces the manager's rate table outright with exactly those
               // rates, for example {R48: 48000.0, R96: 96000.0}. A single rate only adds to the
               // table.
               if (eqPayload.getAllSampleRates() != null) {
                  HashMap map = new HashMap();
                  for (int sampleRate : eqPayload.getAllSampleRates()) {
                     SampleRate rate = sampleRateFromValue(sampleRate);
                     if (rate == null) {
                        LogUtil.logValue("error = SampleRate not support: ", sampleRate, logger, tag);
                        this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                        return true;
                     }

                     map.put(rate, (double)sampleRate);
                  }

                  peqManager.sampleRates = map;
               } else {
                  SampleRate rate = sampleRateFromValue(eqPayload.getSampleRate());
                  if (rate == null) {
                     logger.d(tag, "error = SampleRate not support: " + eqPayload.getSampleRate());
                     this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                     return true;
                  }

                  Double sampleRateValue = (double)eqPayload.getSampleRate();
                  Iterator keyIterator = peqManager.sampleRates.keySet().iterator();

                  // Add the rate only when it is not known yet and fewer than four rates are stored
                  do {
                     if (!keyIterator.hasNext()) {
                        if (peqManager.sampleRates.size() < 4) {
                           peqManager.sampleRates.put(rate, sampleRateValue);
                        }
                        break;
                     }
                  } while ((SampleRate)keyIterator.next() != rate);
               }

               // Reuses the cached settings for this category when present, so setting the payload
               // below updates the object already in eqSettingList.
               for (LorvevelEQSettings setting : (LinkedList<LorvevelEQSettings>)mEqSettingList) {
                  if (setting.getCategoryId() == categoryId) {
                     this.eqSettings = setting;
                     break;
                  }
               }

               // New settings enter the cache only when saving, so a preview-only set leaves
               // eqSettingList unchanged.
               if (this.eqSettings == null) {
                  this.eqSettings = new LorvevelEQSettings();
                  this.eqSettings.setCategoryId(categoryId);
                  this.eqSettings.setStatus(0);
                  if (this.saveFlag) {
                     mEqSettingList.add(this.eqSettings);
                  }
               }

               this.eqSettings.setEqPayload(eqPayload);
               // Maps categories 101 to 104 to stage ids 0 to 3; for example, 103 becomes 2.
               int mPeqStageID = categoryId - 101;
               // Uses the category's existing 1-based stage index, or the next free index if it
               // has none: with three stage infos, a new category gets index 4.
               byte mEnableStage = (byte)peqState.findIndex(categoryId);
               if (mEnableStage == -1) {
                  mEnableStage = (byte)(peqState.stageInfos.size() + 1);
               }

               logger.d(tag, "state = doSetEQSettings: categoryId: " + categoryId);
               // Each realtime flag that is set adds one mode byte, and each mode byte later
               // becomes one save-all stage.
               ArrayList mModes = new ArrayList();
               if (eqPayload.isRealtimeUpdateOnA2DP) {
                  mModes.add(Byte.valueOf((byte)0));
               }

               if (eqPayload.isRealtimeUpdateOnLineinUSB0) {
                  mModes.add(Byte.valueOf((byte)16));
               }

               if (eqPayload.isRealtimeUpdateOnUSB1) {
                  mModes.add(Byte.valueOf((byte)4));
               }

               // The device frame always carries ten bands. Slots past the payload's params are
               // filled as disabled type-2 bands with zero values, and params past bandCount are
               // also written as disabled.
               PeqBand[] bands = new PeqBand[10];
               List iirParams = eqPayload.getIirParams();

               for (int i = 0; i < iirParams.size(); ++i) {
                  float freq = ((LorvevelEQPayload.EQIDParam)iirParams.get(i)).getFrequency();
                  // The band's third value is the frequency divided by the payload's Q; a
                  // frequency of 1000 with Q 2 gives 500. The earlier check keeps Q above zero.
                  float q = freq / ((LorvevelEQPayload.EQIDParam)iirParams.get(i)).getQValue();
                  float gain = ((LorvevelEQPayload.EQIDParam)iirParams.get(i)).getGainValue();
                  byte biqNo = (byte)((LorvevelEQPayload.EQIDParam)iirParams.get(i)).getBandType();
                  if (i < eqPayload.getBandCount()) {
                     bands[i] = new PeqBand(biqNo, freq, q, gain, (byte)1);
                  } else {
                     bands[i] = new PeqBand((byte)2, 0.0F, 0.0F, 0.0F, (byte)0);
                  }
               }

               // Remaining bands are filled as disabled
               for (int i = iirParams.size(); i < 10; ++i) {
                  bands[i] = new PeqBand((byte)2, 0.0F, 0.0F, 0.0F, (byte)0);
               }

               PeqCoefSet coefSet = new PeqCoefSet();
               coefSet.leftGain = -12.0D;
               coefSet.autoRescale = false;
               coefSet.rescaleMode = 0;
               coefSet.reserved = new byte[]{0, 0, 0, 0};
               coefSet.logger = LorvevelLogger.getInstance();
               // The -12 assigned above is overwritten here by the payload's left gain.
               coefSet.bands = Arrays.asList(bands);
               coefSet.leftGain = eqPayload.getLeftGain();
               int sampleRateBits;
               // The assignment copies the payload's auto-rescale flag into the coefficient set
               // and selects rescale mode 1 when it is on and 0 when it is off. The bitmap
               // accumulator starts at 0 either way.
               if (coefSet.autoRescale = eqPayload.getAutoRescale()) {
                  coefSet.rescaleMode = 1;
                  sampleRateBits = 0;
               } else {
                  sampleRateBits = 0;
                  coefSet.rescaleMode = 0;
               }

               PeqSettingsFrame settingsFrame = new PeqSettingsFrame();
               settingsFrame.categoryId = categoryId;
               settingsFrame.index = eqPayload.getIndex();
               if (eqPayload.getAllSampleRates() != null) {
                  int[] allSampleRates = eqPayload.getAllSampleRates();
                  for (int sampleRate : allSampleRates) {
                     // Builds the sample-rate bitmap from ordinals. Each rate was already checked
                     // to map to a SampleRate, so the lookup cannot return null here; for rates at
                     // ordinals 4 and 5 the result is 0b110000.
                     sampleRateBits |= 1 << sampleRateFromValue(sampleRate).ordinal();
                  }

                  settingsFrame.sampleRate = sampleRateBits;
               } else {
                  settingsFrame.sampleRate = eqPayload.getSampleRate();
               }

               settingsFrame.bandCount = (short)eqPayload.getBandCount();
               // Pre-gain goes out in hundredths and is truncated toward zero: a gain of -3.5
               // gives -350, and -3.456 gives -345.
               settingsFrame.preGain = (int)(eqPayload.getLeftGain() * 100.0);
               PeqRole peqRole = this.getPeqRole();
               boolean updateAll = this.saveFlag;
               ListenerManager listenerManager = peqManager.listenerManager;
               LorvevelLogger peqLogger = peqManager.logger;
               ReentrantLock lock = peqManager.lock;
               // Guards the stage-id range before taking the lock; categories 101 to 104 always
               // give 0 to 3.
               if (mPeqStageID >= 0 && mPeqStageID <= 3) {
                  try {
                     // If generateCoef fails, or an exception is thrown, the current update mode
                     // is reported through the listener manager instead of sending data.
                     if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        peqManager.updateMode = PeqGainMode.UpdateAndSave;
                        if (!peqManager.generateCoef(coefSet)) {
                           peqLogger.d("LorvevelPeqMgr", "failed to generate PEQ coef");
                           listenerManager.notifyPeqGainMode(peqManager.updateMode);
                        } else {
                           AbstractHost host = peqManager.host;
                           // The coefficient header and subset map are sent before the queue is
                           // reset. The save-all stages queued next read the manager's subsets,
                           // which generateCoef is expected to have produced for this set.
                           host.sendData(LorvevelPeqSettings.packPayload(peqManager.buildHeader(coefSet), peqManager.buildSubsetMap(coefSet)));
                           peqState.reset();
                           ConcurrentLinkedQueue stageQueue = peqState.stageQueue;

                           // One save-all stage with command 3587 is queued for each selected
                           // mode, with the mode byte as its flag; with no realtime flags set,
                           // none are queued.
                           for (int i = 0; i < mModes.size(); ++i) {
                              byte flag = (Byte)mModes.get(i);
                              HashMap subsets = peqManager.subsets;
                              PeqStageSaveAll saveAll = new PeqStageSaveAll(peqManager);
                              saveAll.peqSubsets = subsets;
                              saveAll.flag = flag;
                              saveAll.commandId = 3587;
                              stageQueue.offer(saveAll);
                           }

                           // Only a saving set queues the full sequence: bands, sample rate,
                           // coefficients and enable for the stage id, then stage reads, then the
                           // enable command at the 1-based index, then another read. Without
                           // saving, only the save-all stages run.
                           if (updateAll) {
                              peqManager.addBandCommands(mPeqStageID, coefSet, peqRole);
                              peqManager.addSampleRateCommands(mPeqStageID, settingsFrame, peqRole);
                              peqManager.addPeqCoefCommands(mPeqStageID, coefSet, peqRole);
                              peqManager.addEnableCommand(mPeqStageID, peqRole);
                              stageQueue.offer(new PeqStageVariant(peqManager, 3));
                              stageQueue.offer(new PeqStageVariant(peqManager, 5));
                              stageQueue.offer(new PeqStageSendCmd(peqManager, mEnableStage));
                              stageQueue.offer(new PeqStageVariant(peqManager, 1));
                           }

                           peqManager.runQueue();
                        }
                     }
                  } catch (Exception e) {
                     peqLogger.e(e);
                     listenerManager.notifyPeqGainMode(peqManager.updateMode);
                  } finally {
                     if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                     }
                  }
               } else {
                  peqLogger.d("LorvevelPeqMgr", "peqIndex should be 0~3");
               }
            } else if (categoryId > 100 && categoryId < 105 && eqPayload == null) {
               // A custom category without a payload only selects a stored stage, and only when
               // not saving; with saving set, this branch ends without queueing work or sending a
               // result.
               if (!this.saveFlag) {
                  if (peqState.findIndex(categoryId) != -1) {
                     byte peqIndex = (byte)peqState.findIndex(categoryId);
                     logger.d(tag, "state = peqIndex is " + (int)peqIndex);
                     logger.d(tag, "state = mEqSettingList size is " + mEqSettingList.size());
                     this.eqSettings = (LorvevelEQSettings)mEqSettingList.get(peqIndex - 1);
                     peqManager.selectIndex(peqIndex);
                  } else {
                     logger.d(tag, "error = EQ index is not exist; please save EQ data first.");
                     this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                  }
               }
            } else {
               logger.d(tag, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
               this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
            }

            logger.d(tag, "function = setAndEnable-end");
            return true;
         }
         // Moves a custom stage to the position of another category. The stored backup is split
         // into subsets, the stage info and subset at the source are copied over the target, the
         // source entries are removed, and the backup is rewritten before the replace command is
         // sent. Earbuds without a partner cancel the flow.
         case REPLACE_EQ_SETTINGS: {
            logger.d(tag, "function = doReplaceEQSettings-begin");
            peqManager.responseTimeout = 2000;
            PeqState peqState = peqManager.peqState;
            logger.d(tag, "state = setRespTimeout:2000");
            if (this.device.deviceType == DeviceType.EARBUDS && !this.device.partnerExisting) {
               logger.d(tag, "error = doReplaceEQSettings: partner is not exist.");
               this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
               return true;
            }

            this.replaceFromId = (Integer)variable.get("CategoryId");
            this.replaceToId = (Integer)variable.get("CategoryIdTo");
            // Both lookups give 1-based stage indices, or negative values for unknown categories,
            // and either one being unknown ends in the "EQ index is invalid" cancel below.
            int mReplaceFromIdx = peqState.findIndex(this.replaceFromId);
            this.replaceToIndex = peqState.findIndex(this.replaceToId);
            if (mReplaceFromIdx >= 0) {
               // Saves the source stage's offset for use by later steps of the flow.
               this.replacedId = peqState.getStageInfo(mReplaceFromIdx - 1).offset;
               int mReplaceToIdx = this.replaceToIndex;
               if (mReplaceToIdx >= 0) {
                  int fromId = this.replaceFromId;

                  try {
                     byte[] backup = peqState.readBackup();
                     if (backup != null && backup.length != 0) {
                        // Backup layout: 2-byte subset count, then subsets of a 2-byte length n followed by n 4-byte entries
                        LinkedList mSubsetList = new LinkedList();
                        // The backup starts with a subset count built from bytes 0 and 1, and the
                        // first subset begins at offset 2.
                        int mSubsetCount = ByteUtils.toInt(backup[1], backup[0]);
                        int offset = 2;

                        for (int i = 0; i < mSubsetCount; ++i) {
                           int subsetOffset = offset;
                           // Each subset is its 2-byte length n followed by n four-byte entries,
                           // so n = 3 takes 3 * 4 + 2 = 14 bytes, and the offset moves past the
                           // whole subset.
                           offset += ByteUtils.toInt(backup[offset + 1], backup[offset]) * 4 + 2;
                           int subsetLength = offset - subsetOffset;
                           byte[] pSubset = new byte[subsetLength];
                           System.arraycopy(backup, subsetOffset, pSubset, 0, subsetLength);
                           mSubsetList.add(pSubset);
                        }

                        // The copy must come before the removal, because removing the source
                        // shifts later entries. With [A, B, C], moving index 1 to index 3 sets
                        // position 2 to A, giving [A, B, A], and removing position 0 leaves [B,
                        // A].
                        int targetPos = mReplaceToIdx - 1;
                        int sourcePos = peqState.findIndex(fromId) - 1;
                        LinkedList stageInfos = peqState.stageInfos;
                        stageInfos.set(targetPos, (PeqStageInfo)stageInfos.get(sourcePos));
                        mSubsetList.set(targetPos, (byte[])mSubsetList.get(sourcePos));
                        stageInfos.remove(sourcePos);
                        mSubsetList.remove(sourcePos);
                        int bytesLength = 2;

                        // The loop body is empty; the update clause adds up each subset's length
                        // onto the 2-byte header size.
                        for (Iterator subsetIterator = mSubsetList.iterator(); subsetIterator.hasNext(); bytesLength += ((byte[])subsetIterator.next()).length) {
                        }

                        byte[] backupData = new byte[bytesLength];
                        // Only byte 0 is written with the new subset count, and byte 1 stays zero
                        // from the array allocation.
                        backupData[0] = (byte)mSubsetList.size();
                        int dataOffset = 2;
                        Iterator copyIterator = mSubsetList.iterator();

                        while (copyIterator.hasNext()) {
                           byte[] sub = (byte[])copyIterator.next();
                           System.arraycopy(sub, 0, backupData, dataOffset, sub.length);
                           dataOffset += sub.length;
                        }

                        // The stage list and backup are stored before the replace command is sent,
                        // so any reply sees the reordered state.
                        peqState.stageInfos = stageInfos;
                        peqState.writeBackup(backupData);
                        peqManager.sendReplaceCommand(PeqRole.DUAL, (byte)mReplaceToIdx);
                     }
                  } catch (Exception e) {
                     peqManager.logger.e(e);
                     peqManager.listenerManager.notifyPeqGainMode(peqManager.updateMode);
                  }

                  if (mReplaceFromIdx > 100) {
                     logger.d(tag, "error = EQ index range is 0~104; and the eqPayload should not be null if index is 101~104");
                     this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
                  }

                  logger.d(tag, "function = doReplaceEQSettings-end");
                  return true;
               }
            }

            logger.d(tag, "error = EQ index is invalid");
            this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
            return true;
         }
         // Resets one category by queueing a single read-backup-subset stage with command 2560.
         // resetCategoryId keeps the category for the steps that run after this read. Earbuds
         // without a partner cancel the flow.
         case RESET_EQ_SETTINGS: {
            if (this.device.deviceType == DeviceType.EARBUDS && !this.device.partnerExisting) {
               logger.d(tag, "error = doResetEQSettings: partner is not exist.");
               this.updateResult(LorvevelStatusCode.STATUS_CANCEL, null);
               return true;
            }

            peqManager.responseTimeout = 2000;
            logger.d(tag, "state = setRespTimeout:2000");
            this.resetCategoryId = (Integer)variable.get("CategoryId");
            PeqState peqState = peqManager.peqState;
            ReentrantLock lock = peqManager.lock;

            try {
               // As with reads, the queue is rebuilt only under the manager lock, waiting up to
               // 5000 ms, and the update mode is cleared first so this stage runs without a gain
               // mode.
               if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                  if (peqState.stageQueue != null) {
                     peqState.reset();
                  }

                  peqManager.updateMode = null;
                  ConcurrentLinkedQueue que = peqState.stageQueue;
                  // The variant stage is renamed and given its command id before it is queued, so
                  // runQueue sends it with those values.
                  PeqStage stage = new PeqStageVariant(peqManager, 4);
                  stage.stageName = "PeqStageReadBackupSubsetContent";
                  stage.commandId = 2560;
                  que.offer(stage);
                  peqManager.runQueue();
               }
            } catch (Exception e) {
               peqManager.logger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }

            return true;
         }
         default:
            return false;
      }
   }
}

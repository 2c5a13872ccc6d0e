/*
 * Defines a single Runnable that carries an untyped target and an integer kind, and its run method
 * casts the target to the type that kind expects and performs one short job on it. The jobs
 * include lifecycle dispatch, music list refresh, playback timeout handling, storage task
 * chaining, OTA setup, recorder level polling, paired device reporting, WebView instance cleanup,
 * network type reporting, emoji font loading and serial queue draining. Several branches re-post a
 * DispatchRunnable, so one object can drive a repeating loop until a stop condition is met. A
 * wrong target type for a kind fails with a ClassCastException at the cast.
 */
package app.runner

import activity.ExecutorCompletion
import activity.PendingRunnableHolder
import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Trace
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.b0_2
import audio.AudioDeviceScanner
import app.audio.AudioDeviceSearchPresenter
import ota.OtaCallback
import compat.CoroutineResults
import channel.MessageChannelSender
import codec.MessageDecoder
import com.google.firebase.storage.c0_2
import com.google.firebase.storage.t_2
import com.google.firebase.storage.w
import com.jieli.audio.media_player.Music
import com.jieli.audio.media_player.MusicScanner
import com.jieli.audio.media_player.PlayModeUtil
import com.jieli.audio.media_player.PlayerController
import com.jieli.audio.media_player.PlayerHolder
import com.jieli.bluetooth.utils.JL_Log
import emoji.FontLoaderTask
import emoji.MetadataRepo
import executor.SerialExecutorTask
import app.fota.FotaUpdater
import app.fota.StartTransfer
import ga.m_2
import io.flutter.plugin.platform.q_2
import logging.AudioLogger
import network.NetworkCapabilityHolder
import ota.OtaManager
import app.audio.search.OtaTask
import app.audio.search.startOta
import plugin.DeviceBridge
import app.bluetooth.rcsp.DeviceHandle
import recorder.RecorderAmplitudeHolder
import app.bluetooth.browse.BluetoothSessionManager
import app.bluetooth.browse.FileCallbackTask
import app.state.OperationHolder
import tasks.StorageSuccessListener
import tasks.StorageTaskHolder
import tracing.TraceNames
import typeface.TypefaceCompatLoader
import upgrade.BaseOtaManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import webview.InstanceManager
import webview.InstanceManager2
import webview.MetadataBuilder
import webview.StrongReferenceRemoval
import webview.WeakKeyRef
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.math.log10

/** Runs one of several small tasks on [target], selected by [kind]. */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Secondary constructor takes kind first and ignores its third argument, so
     * DispatchRunnable(3, x, y) is the same as DispatchRunnable(x, 3).
     */
    constructor(kind: Int, target: Any?, unused: Any?) : this(target, kind)

    /**
     * Kinds 0 to 21 are matched explicitly, and every other value falls through to the serial
     * executor branch, which re-posts itself with kind 22.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as EngineInitTask
                task.loader.flutterJNI.prefetchDefaultFontManager()
            }
            1 -> {
                val task = target as ProcessLifecycleOwner
                val registry = task.f
                // The pause check runs first, so ON_STOP below can follow ON_PAUSE within the same
                // call when both counters are zero.
                if (task.b == 0) {
                    task.c = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires the flag set in the pause branch, either in this call or an
                // earlier one, so a stop is never sent without a prior pause.
                if (task.a == 0 && task.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    task.d = true
                }
            }
            2 -> {
                val task = target as c0_2
                // The finally block makes sure the second call runs even when the first throws.
                try {
                    task.k()
                } finally {
                    task.a()
                }
            }
            3 -> {
                val player = target as MusicScanner
                // Clearing the cache before loadMusic makes each observer receive the freshly
                // loaded list rather than a stale one.
                player.cachedMusic = null
                player.loadMusic()
                val observers = player.observers
                // The size is read once before the loop, so observers added while the loop runs
                // are not visited.
                val size = observers.size
                var index = 0
                while (index < size) {
                    val observer = observers[index] as PlayerHolder
                    index++
                    val musicList = player.cachedMusic
                    val controller = observer.player
                    val current = controller.musicList
                    // Only local music lists are replaced
                    if (current != null && !current.isEmpty() && (current[0] as Music).local == 0) {
                        Log.i("i", "-----musicObserver----------")
                        controller.musicList = musicList
                    }
                }
            }
            4 -> {
                val task = target as PlayerController
                task.stopPlayTimeoutTask()
                // A player that is still unprepared when the timeout task is cancelled is treated
                // as a failed load: the error is reported, then playback advances to the index the
                // current play mode chooses after the current track.
                if (!task.isPrepared()) {
                    task.handlePlayError(61129, "播放器访问资源失败")
                    val nextPlayMusic = PlayModeUtil.nextIndex(task.playMode, task.musicList, task.currentMusic)
                    task.playIndex(nextPlayMusic)
                }
            }
            5 -> {
                val task = target as PendingRunnableHolder
                val pending = task.runnable
                if (pending != null) {
                    // The pending runnable is cleared only after it returns, so if run throws, the
                    // reference stays set and can run again on a later dispatch.
                    pending.run()
                    task.runnable = null
                }
            }
            6 -> {
                val task = target as ExecutorCompletion
                ExecutorCompletion.complete(task)
            }
            7 -> {
                // Nothing is posted when no session manager instance exists; otherwise the file
                // callback task is posted to that manager's own handler rather than run on this
                // thread.
                if (BluetoothSessionManager.getInstance() != null) {
                    val mgr = BluetoothSessionManager.getInstance()!!
                    JL_Log.d("sen", "OnFlayCallback -->true")
                    mgr.handler.post(FileCallbackTask(mgr, true, 4))
                }
            }
            8 -> {
                val task = target as StorageTaskHolder
                val source = task.source
                // The success continuation runs on the source executor, while failures of the
                // chained task are delivered on the holder's separate failure executor.
                source.taskSource.getTask().onSuccessTask(source.executor, StorageSuccessListener(source))
                    .addOnFailureListener(task.failureExecutor, w(task, 1))
            }
            9 -> {
                val presenter = target as AudioDeviceSearchPresenter
                // Without a session there is nothing to finish, so no listener call is made;
                // otherwise release happens before the listener hears exactly one of finished or
                // aborted.
                if (presenter.session != null) {
                    presenter.release()
                    if (!presenter.aborted && !presenter.failed) {
                        presenter.listener?.onSearchFinished(presenter)
                    } else {
                        presenter.listener?.onSearchAborted(presenter)
                    }
                }
            }
            10 -> {
                (target as AudioDeviceScanner).stopScan()
            }
            11 -> {
                val task = target as OtaTask
                // A new OtaManager is created and stored on the task on every run, replacing any
                // earlier one.
                val otaManager = OtaManager(task.context as Context)
                task.otaManager = otaManager
                val firmwarePath = task.firmwarePath as String?
                val config = OtaConfig.createDefault()
                config.mode = 1
                config.timeout = 3000
                config.interval = 500
                val rcspManager = otaManager.rcspManager
                rcspManager.getDeviceInfo(rcspManager.getConnectedDevice())
                val tag = otaManager.tag
                config.firmwareFilePath = firmwarePath
                otaManager.otaConfig = config
                AudioLogger.debug(tag, "configure", "" + config)
                otaManager.currentTask = null
                val device = rcspManager.getConnectedDevice()
                // The target device is set, and a connection change reported, only when a device
                // is both connected and has device info; otherwise OTA starts without a target set
                // here.
                if (rcspManager.connectionManager.isDeviceConnected(device) && rcspManager.getDeviceInfo(device) != null) {
                    val connectedDevice = rcspManager.getConnectedDevice()
                    otaManager.setTargetDevice(connectedDevice)
                    otaManager.onConnectionChanged(connectedDevice, 1)
                }
                val manager: BaseOtaManager? = task.otaManager as OtaManager?
                if (manager != null) {
                    val callback = task.otaCallback as OtaCallback?
                    @Suppress("UNCHECKED_CAST")
                    val callbacks = manager.callbackManager.callbacks as ArrayList<Any?>
                    // The contains check keeps the same callback from being registered twice when
                    // this branch runs more than once.
                    if (callback != null && !callbacks.contains(callback)) {
                        callbacks.add(callback)
                    }
                }
                // Configuration and callback registration above must finish before startOta, which
                // uses the manager stored on the task.
                startOta(task)
            }
            12 -> {
                (target as q_2).g(false)
            }
            13 -> {
                val task = target as FotaUpdater
                // Each run launches on a new IO scope that is not stored, so nothing in this code
                // can cancel the transfer once it starts.
                CoroutineScope(Dispatchers.IO).launch { StartTransfer(task).run() }
            }
            14 -> {
                val task = target as RecorderAmplitudeHolder
                val mediaRecorder = task.mediaRecorder as MediaRecorder?
                @Suppress("UNCHECKED_CAST")
                val amplitudeData = task.amplitudeData as b0_2<Int>
                // With no recorder the branch ends without re-posting, which stops the polling
                // loop.
                if (mediaRecorder != null) {
                    try {
                        val maxAmplitude = mediaRecorder.maxAmplitude
                        // Zero is skipped because log10(0) is negative infinity; for example, 1000
                        // gives 20 × 3 = 60 dB, which is then capped at maxDecibels.
                        if (maxAmplitude != 0) {
                            val db = (20 * log10(maxAmplitude.toDouble())).toInt()
                            val maxDecibels = task.maxDecibels
                            amplitudeData.h(if (db > maxDecibels) maxDecibels else db)
                        }
                        // Re-posting happens inside the try, so the level is sampled every 1500 ms
                        // for as long as no exception occurs; after an exception the level is set
                        // to 0 and the loop stops.
                        val handler = task.handler as Handler
                        val amplitudeTask = task.amplitudeTask as DispatchRunnable?
                        handler.postDelayed(amplitudeTask!!, 1500L)
                    } catch (e: Exception) {
                        amplitudeData.h(0)
                    }
                }
            }
            15 -> {
                val task = target as DeviceBridge
                // The payload stays an empty list when the Bluetooth service lookup throws or the
                // adapter or its bonded set is null, so a reply is still sent in those cases.
                var payload: Any = emptyList<Any>()
                val context = task.context
                val bondedDevices = try {
                    val bluetoothManager = context.getSystemService("bluetooth") as BluetoothManager
                    bluetoothManager.adapter?.bondedDevices
                } catch (e: Exception) {
                    null
                }
                if (bondedDevices != null) {
                    val devices = ArrayList<Any>()
                    for (device in bondedDevices.toList()) {
                        val name = device.name
                        val address = device.address
                        // Each paired device becomes a map with "name" and "mac" keys, in that
                        // insertion order.
                        val entry = LinkedHashMap<String, Any?>()
                        entry.put("name", name)
                        entry.put("mac", address)
                        devices.add(entry)
                    }
                    payload = devices
                }
                val message = LinkedHashMap<String, Any?>()
                message.put("method", "replyAndroidPairingDevices")
                message.put("payload", payload)
                task.messageChannel.send(message, null)
            }
            16 -> {
                val entry = target as Map.Entry<*, *>
                entry.key!!
                throw ClassCastException()
            }
            17 -> {
                val manager = target as InstanceManager
                // Once the manager is stopped, this branch does nothing and does not re-post,
                // which ends the periodic cleanup.
                if (!manager.stopped) {
                    // Release identifiers of instances that were garbage collected
                    while (true) {
                        // The queue is drained without blocking; poll returns null when no
                        // collected references remain, which exits the loop.
                        val reference = manager.referenceQueue.poll() as WeakKeyRef? ?: break
                        // A reference with no recorded identifier is skipped, so the same
                        // identifier is never removed twice.
                        val identifier = manager.referenceIds.remove(reference) as Long?
                        if (identifier != null) {
                            manager.weakInstances.remove(identifier)
                            manager.strongInstances.remove(identifier)
                            val api = manager.listener.api as InstanceManager2
                            val removeRequest = StrongReferenceRemoval(0, identifier)
                            @Suppress("UNCHECKED_CAST")
                            val messageCodec = InstanceManager2.codec.value as m_2<Any?>
                            // The Dart side is told to drop its strong reference, sending the
                            // identifier as the only list element.
                            MessageChannelSender(
                                api.binaryMessenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                messageCodec,
                                null
                            ).send(listOf(identifier), t_2(removeRequest, 11))
                        }
                    }
                    // Cleanup repeats every cleanupInterval by posting the manager's own cleanup
                    // runnable.
                    manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupInterval)
                }
            }
            18 -> {
                val task = target as NetworkCapabilityHolder
                val eventSink = task.eventSink
                val connectivityManager = task.connectivity.manager as ConnectivityManager
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                eventSink.a(MessageDecoder.decodeNetworkTypes(networkCapabilities))
            }
            19 -> {
                val task = target as FontLoaderTask
                synchronized(task.lock) {
                    // A null callback means nobody is waiting, so fonts are not fetched at all;
                    // the check is made under the lock shared with the callback calls below.
                    if (task.loaderCallback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = task.fetchFonts()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(task.lock) {}
                    }
                    // Any non-zero result, including 2 after the empty lock block, goes to the
                    // catch below and is reported through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val metadataRepo = try {
                        // Each beginSection here is paired with an endSection in a finally block,
                        // so trace sections stay balanced even when typeface creation or file
                        // mapping throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = task.context
                        val fonts = arrayOf(fontInfo)
                        Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceCompatLoader.impl.createFromFontInfo(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = CoroutineResults.mapFile(task.context, fontInfo.uri)
                        // Both the mapped font file and the typeface are required to build the
                        // metadata, and a failure in either is reported as an error.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            MetadataRepo(typeface, MetadataBuilder.createMetadataList(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    synchronized(task.lock) {
                        // The callback is read again under the lock, so a callback cleared while
                        // loading is not invoked.
                        task.loaderCallback?.onLoaded(metadataRepo)
                    }
                    // cleanUp runs after both success and failure, so resources from fetchFonts
                    // are released on either path.
                    task.cleanUp()
                } catch (error: Throwable) {
                    synchronized(task.lock) {
                        task.loaderCallback?.onFailed(error)
                    }
                    task.cleanUp()
                }
            }
            20 -> {
                val task = target as OperationHolder
                // The operation is performed with a null argument.
                task.performOperation(null)
            }
            21 -> {
                target as DeviceHandle
            }
            else -> {
                val task = target as SerialExecutorTask
                val executor = task.executor
                val queue = task.queue
                val running = task.running
                // Runs one queued task at a time and reschedules while the queue is not empty
                if (running.compareAndSet(false, true)) {
                    try {
                        (queue.poll() as Runnable?)?.run()
                    } finally {
                        // The flag is reset and the queue rechecked in finally, so a throwing task
                        // neither blocks the queue nor stops the draining; for example, three
                        // queued tasks run in three successive executor posts.
                        running.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(DispatchRunnable(task, 22))
                        }
                    }
                }
            }
        }
    }
}

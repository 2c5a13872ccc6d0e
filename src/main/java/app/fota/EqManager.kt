/*
 * Holds the callback and listeners used for EQ requests, and turns an EQ status message into a
 * list of plain maps for that callback. convertEqSettings sorts the message's settings in place
 * and keeps those whose category id is at least 101. It copies each kept setting's payload fields
 * and IIR bands into string-keyed maps. LorvevelCallbackListener calls it for a successful EQ read
 * and passes the result to callback.sendAllEqData.
 */
package app.fota

import app.bridge2.DelegatingHandler
import app.playservices.SortComparator
import com.lorvevel.sdk.api.message.LorvevelEQSettings
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg
import java.util.LinkedList

/**
 * Holds the EQ callback and the Lorvevel listeners used for EQ requests.
 */
class EqManager {

    /**
     * Receives the EQ replies from LorvevelCallbackListener; while it is null, those replies are
     * dropped.
     */
    var callback: DelegatingHandler? = null

    var deviceListener: LorvevelCallbackListener? = null

    var infoListener: LorvevelCallbackListener? = null

    companion object {
        /**
         * Sorts the EQ settings in [msg] and returns those with a category id of
         * 101 or higher as maps, including their IIR band parameters.
         */
        @JvmStatic
        fun convertEqSettings(manager: EqManager, msg: LorvevelEQStatusMsg): ArrayList<Map<String, Any>> {
            @Suppress("UNCHECKED_CAST")
            val settingsList = msg.msgContent as LinkedList<LorvevelEQSettings>
            // The list is sorted in place, so the message's own content is reordered too.
            if (settingsList.size > 1) {
                settingsList.sortWith(SortComparator(4))
            }
            val result = ArrayList<Map<String, Any>>()
            for (i in 0 until settingsList.size) {
                val settings = settingsList[i]
                // For example, category ids 100 and 101 give a single entry, for 101.
                if (settings.categoryId >= 101) {
                    val entry = LinkedHashMap<String, Any>()
                    entry["categoryId"] = settings.categoryId
                    val bandParams = ArrayList<Map<String, String>>()
                    val eqPayload = settings.eqPayload
                    // With no payload, the entry carries only categoryId and an empty iirParams
                    // list.
                    if (eqPayload != null) {
                        entry["index"] = eqPayload.index
                        entry["sampleRate"] = eqPayload.sampleRate
                        entry["bandCount"] = eqPayload.bandCount.toInt()
                        entry["leftGain"] = eqPayload.leftGain.toString()
                        entry["rightGain"] = eqPayload.rightGain.toString()
                        for (j in 0 until eqPayload.iirParams.size) {
                            val param = eqPayload.iirParams[j]
                            val bandParam = LinkedHashMap<String, String>()
                            bandParam["bandType"] = param.bandType.toString()
                            bandParam["frequency"] = param.frequency.toString()
                            bandParam["gainValue"] = param.gainValue.toString()
                            bandParam["qValue"] = param.qValue.toString()
                            bandParams.add(bandParam)
                        }
                    }
                    entry["iirParams"] = bandParams
                    result.add(entry)
                }
            }
            return result
        }
    }
}

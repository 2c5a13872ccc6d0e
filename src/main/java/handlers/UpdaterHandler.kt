package handlers

import android.os.Handler
import android.os.Looper

/* Merged main-thread handler; kind selects the role and owner what it serves. Kind 1 serves a JieLi firmware update. */
class UpdaterHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : Handler(Looper.getMainLooper())

package m8

import app.bridge2.DelegatingHandler

/**
 * Merged method-call handler; kind selects the channel it serves for the DelegatingHandler in
 * target. Kind 6 serves "flutter/mousecursor": activateSystemCursor shows the named cursor.
 * Kind 8 serves "flutter/sensitivecontent", which this app does not act on.
 */
class h_2(@JvmField val target: Any?, @JvmField val kind: Int) : ga.o_2 {
    override fun onMethodCall(call: ga.n_2, result: ga.p) {
        val channel = target as DelegatingHandler
        if (kind == 6 && call.a == "activateSystemCursor" && channel.target != null) {
            channel.setPointerIconByName((call.b as Map<*, *>)["kind"] as String?)
            result.c(true)
        } else {
            result.b()
        }
    }
}

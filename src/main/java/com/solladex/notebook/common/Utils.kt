/*
 * Holds process-wide helpers in a companion object: a main-thread Handler, a single cached
 * pin-widget record, a delayed cache-removal hook and chunked debug logging.
 */
package com.solladex.notebook.common

import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.delay

class Utils {
    companion object {
        var IS_DEBUG = true
        val TAG_APP: String = "STICKY_NOTE"
        val mainHandler: Handler = Handler(Looper.getMainLooper())
        val mainHandle: Handler get() = mainHandler
        var cachePinWidget: CachePinWidget? = null
        /**
         * Suspends for three seconds and then calls the listener, so it must run inside a
         * coroutine; cancelling that coroutine during the delay skips remove().
         */
        suspend fun removeCachePin(
            listener: RemoveCacheListener
        ) {
            delay(3000)
            listener.remove()
        }

        fun LogD(content: String) {
            if (IS_DEBUG) {
                var index = 0
                // Splits content into pieces of at most 1000 characters because Logcat truncates
                // long entries; for example, 2500 characters are logged as 1000, 1000 and 500.
                while (index < content.length) {
                    val maxSize = 1000
                    val sub = index + maxSize
                    val subString = content.substring(index, sub.coerceAtMost(content.length))
                    Log.d(TAG_APP, subString)
                    index = sub
                }
            }
        }
    }

    class CachePinWidget(
        var id: Int, var widgetContent: String, var widgetType: Int,
        var statusNote: Int,
        var timeCreate: Int,
        var width: Int,
        var height: Int,
        var password: String,
        var name: String
    )

    interface RemoveCacheListener {
        fun remove()
    }
}

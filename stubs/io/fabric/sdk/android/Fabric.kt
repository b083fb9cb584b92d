// Stand-in for Fabric: the crash-report service and its repository are gone, so this only logs
// which kits the app starts.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

abstract class Kit

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Kit): Fabric {
        Log.d("Fabric", "stand-in: " + kits.joinToString { it.javaClass.simpleName } + " for " + context.packageName)
        return this
    }
}

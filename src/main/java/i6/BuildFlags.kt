package i6

import core.BuildInfo

/**
 * [BuildInfo]'s flags under the name the Java option screens use.
 */
object BuildFlags {
    @JvmField
    val clientIdVisible = BuildInfo.clientIdVisible

    @JvmField
    val debugFeaturesEnabled = BuildInfo.debugFeaturesEnabled
}

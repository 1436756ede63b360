package kc

import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Unlocks a landscape for a rewarded trial.
 */
object LandscapeUnlocker {
    /**
     * [payload] is the reward: the number of days the landscape is unlocked for.
     */
    fun unlock(info: LandscapeInfo, payload: Any?) {
        info.isRewardedTrial = true
        // payload must be an Int; anything else, or null, throws.
        info.trialDaysCounter = payload as Int
    }
}

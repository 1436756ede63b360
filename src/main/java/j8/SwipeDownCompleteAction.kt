/*
 * Records in general options that the swipe-down tutorial was completed.
 */
package j8

import yo.lib.mp.model.options.GeneralOptions

internal object SwipeDownCompleteAction : () -> Unit {
    override fun invoke() {
        GeneralOptions.isTutorialSwipeDownComplete = true
    }
}

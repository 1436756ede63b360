/*
 * Records in general options that the swipe-down tutorial was cancelled.
 */
package j8

import yo.lib.mp.model.options.GeneralOptions

internal object SwipeDownCancelledAction : () -> Unit {
    override fun invoke() {
        GeneralOptions.isTutorialSwipeDownCancelled = true
    }
}

/*
 * Stand-in for the store billing client's connection (Google Play Billing), which cannot run
 * without a store. start() connects to nothing; what the store answers comes from BillingModel.
 */
package billing

import java.util.concurrent.Executor

class BillingHelper(private val executor: Executor) {
    fun start() {
    }
}

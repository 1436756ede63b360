package summary

import units.UnitsSummary

/**
 * The name some Java callers use for [UnitsSummary].
 */
object UnitSystemSummary {
    @JvmStatic
    fun get(): String = UnitsSummary.getSummary()
}

package units

import x6.Translator

/**
 * The text of the units settings row: the current system's name.
 */
object UnitsSummary {
    /**
     * The name is an English key; the translator gives the shown text.
     */
    @JvmStatic
    fun getSummary(): String = Translator.translate(UnitManager.getCurrentSystem().name)
}

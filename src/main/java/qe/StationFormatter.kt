package qe

import x6.Translator

/**
 * The label is translated; the code in brackets is not.
 */
object StationFormatter {
    /**
     * The current weather's row for the airport weather station [icao], as "Current weather
     * (EGLL)".
     */
    fun format(icao: String): String = Translator.translate("Current weather") + " (" + icao + ")"
}

/*
 * Holds one location's displayable weather as a value. equals compares the temperature text, icon
 * index and update flag. hashCode combines the same three fields with the multiplier 31, so equal
 * instances always hash equally.
 */
package weather

class Weather(
    // formatted temperature text
    val temperature: String,
    // weather icon index
    val iconIndex: Int,
    // taken from the cache record's isUpdated flag
    val isUpdated: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Weather) return false
        if (this.temperature != other.temperature) return false
        if (this.iconIndex != other.iconIndex) return false
        if (this.isUpdated != other.isUpdated) return false
        return true
    }

    override fun hashCode(): Int {
        var result = temperature.hashCode()
        result = 31 * result + iconIndex
        result = 31 * result + if (isUpdated) 1 else 0
        return result
    }

    override fun toString() = "Weather(temperature=$temperature, iconIndex=$iconIndex, isUpdated=$isUpdated)"
}

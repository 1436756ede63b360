package df

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import s7.PropertyItem
import x6.Translator
import yo.app.R
import yo.lib.mp.model.weather.WeatherManager

/**
 * The rows of a location's weather settings in the layout [resource]: each row's label, and the
 * provider chosen for the weather of its key.
 */
class StationAdapter(context: Context, private val resource: Int, items: List<PropertyItem>) :
    ArrayAdapter<PropertyItem>(context, resource, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when the list gives one, and inflates a new one only otherwise.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // getItem is nullable in the Java API; a missing item throws IllegalStateException.
        val item = checkNotNull(getItem(position))
        view.findViewById<TextView>(R.id.label).text = item.label
        // A null provider id means none is chosen for this key. The row then shows the translated
        // "Default".
        val providerId = WeatherManager.resolveProviderId(item.key)
        view.findViewById<TextView>(R.id.value).text =
            if (providerId == null) Translator.translate("Default") else WeatherManager.getProviderName(providerId)
        return view
    }
}

/*
 * A screen that lists weather stations and is driven by WeatherSettingsViewModel. doCreate wires
 * the observers and then calls load(), and the view model pushes the title and the station list. A
 * row click sends its index back through selectStation. When the view model emits a launch
 * request, the activity starts a weather screen for result and reports completion through
 * onResultReceived.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import host.Host
import ch.StationItem
import ch.WeatherSettingsViewModel
import df.StationAdapter
import eb.BaseActivity
import qe.StationFormatter
import app.intent.WeatherIntents
import se.LaunchRequest
import yo.app.R
import s7.PropertyItem

class LocationWeatherSettingsActivity : BaseActivity<Fragment>(Host.getInstance().taskQueue) {
    private lateinit var viewModel: WeatherSettingsViewModel
    private lateinit var adapter: StationAdapter
    private val itemClickListener = AdapterView.OnItemClickListener { adapterView, view, index, l -> onItemClicked(index)}

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.location_weather_settings_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigateUp(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this).get(WeatherSettingsViewModel::class.java)
        viewModel.title.observe { title = it }
        // checkNotNull throws if the view model posts a null station list.
        viewModel.stations.observe { populateList(checkNotNull(it)) }
        viewModel.onResult { launchForResult(it) }
        // Observers are registered before load so the first values reach the title and the list.
        viewModel.load()
    }

    private fun onNavigateUp(view: View) {
        onBackPressed()
    }

    override fun doStop() {
        viewModel.stop()
        super.doStop()
    }

    private val listView: ListView
    get() = findViewById(R.id.list) as ListView

    private fun launchForResult(request: LaunchRequest) {
        val intent: Intent
        // Code 1 opens the current-weather screen and code 2 the forecast screen, and any other
        // code throws. The same code is then passed as the request code to startActivityForResult.
        when(request.code) {
            1 -> intent = WeatherIntents.createCurrentWeatherIntent(request.value)
            2 -> intent = WeatherIntents.createForecastWeatherIntent(request.value)
            else -> throw IllegalArgumentException("Unexpected code " + request.code)
        }
        startActivityForResult(intent, request.code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive while no result is pending return early, without calling super.
        if (!this.isResultPending) return
        viewModel.onResultReceived()
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun populateList(value: List<StationItem>) {
        val items = ArrayList<PropertyItem>(value.size)
        for (stationItem in value) {
            val item = PropertyItem( "" + stationItem.id, "" + stationItem.key)
            // A row with id 0 shows the formatted current station when the view model has one.
            // Other rows, or id 0 without a current station, show their own title.
            item.label = if (stationItem.id == 0 && viewModel.currentStation() != null) StationFormatter.format(checkNotNull(viewModel.currentStation())) else stationItem.title
            items.add(item)
        }
        // A new adapter is built on each emission and replaces the previous list contents.
        adapter = StationAdapter(this, R.layout.property_view_item, items)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
    }

    private fun onItemClicked(index: Int) {
        // The list position is used as the station index, so row order must match the view model's
        // station order.
        viewModel.selectStation(index)
    }
}

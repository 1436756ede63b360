/*
 * Builds the surprise menu dialog without showing it. It inflates a list layout, attaches the
 * given adapter, and sets a translated title. A tap on a row dismisses the dialog and passes the
 * row position, not any item id, to the callback. The caller decides when to show the dialog and
 * how to map positions.
 */
package app.home

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ListView
import x6.Translator
import yo.app.R

object SurpriseDialogFactory{
    @JvmStatic
    fun createSurpriseDialog(activity: Activity, adapter: OverflowMenuAdapter, callback: (index: Int) -> kotlin.Unit): AlertDialog {
        val inflater = activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootNode = inflater.inflate(R.layout.surprise_list_layout, null);
        val listView = rootNode.findViewById<ListView>(R.id.list)
        listView.adapter = adapter

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Translator.translate("Surprises"))
        builder.setView(rootNode)
        val result = builder.create()
        // The listener is attached after create so that it can capture the dialog and dismiss it.
        listView.setOnItemClickListener { parent, view, position, id ->
            result.dismiss()
            callback(position)
        }
        return result
    }

}

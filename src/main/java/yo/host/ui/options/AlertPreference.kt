/*
 * A preference row that shows a message and a button whose click runs a caller-supplied action.
 * The text setter and onBindViewHolder both write to the bound message view, so text can be set
 * before or after the row is bound.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import x6.Localizer
import yo.app.R

class AlertPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs, 0) {
    var clickAction: (() -> Unit)? = null
    var text: CharSequence = "[Some text here]"
        set(value) {
            field = value
            // Before the first bind messageView is null, so only the field changes and
            // onBindViewHolder shows it later.
            messageView?.text = value
        }
    private var messageView: TextView? = null

    init {
        layoutResource = R.layout.alert_preference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        messageView = view.findViewById<TextView>(R.id.text)
        messageView?.text = this.text
        val button = view.findViewById<TextView>(R.id.button)
        button.text = Localizer.format("Open {0}", Localizer.translate("Notification Settings"))
        button.setOnClickListener { view -> clickAction?.invoke() }
        // The row itself takes no clicks, so only the button triggers clickAction.
        view.isClickable = false
    }
}

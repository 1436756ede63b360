/*
 * A preference row that advertises the paid unlock and fills its title and summary with translated
 * text on every bind. When the billing model reports the app as unlocked for people without an
 * unlimited subscription, both texts are replaced with fixed literal strings.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import x6.Localizer
import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPreference : Preference {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        titleView = view.findViewById(R.id.title) as TextView
        titleView.text = Localizer.translate("Remove limitations")
        summaryView = view.findViewById(R.id.summary) as TextView
        summaryView.text = Localizer.translate(Localizer.translate("No ads") + ". " + Localizer.translate("All landscapes available") + ".")
        // checkNotNull throws IllegalStateException if the license manager has no billing model at
        // bind time.
        val bm = checkNotNull(YoModel.licenseManager.billingModel)
        // The override applies only when both conditions hold. With an unlimited subscription, the
        // translated texts stay.
        if (bm.isUnlockedForPeople() && !bm.isUnlimitedSubscribed()) {
            titleView.text = "Временно разблокировано"
            summaryView.text = "Пока не вернется возможность оплаты"
        }
    }
}

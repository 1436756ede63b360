/*
 * A preference row with a seek bar that sets a sound volume and plays a rain sample as a preview.
 * The bar's progress divided by 100 becomes the SoundManager volume. The position lives in
 * savedProgress while no bar is bound and in the bar itself once bound, and getProgress and
 * setProgress read or write whichever applies. A change to the options, or detaching the row,
 * stops the sample.
 */
package yo.host.ui.options

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import f7.SoundBank
import q5.ViewStyler
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import sound.SoundManager
import y5.ThemeResolver
import yo.app.R
import yo.lib.mp.model.YoModel

class SoundPreference : Preference {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Created lazily on first use, after the preference has its context.
     */
    private val controller by lazy { SoundManager(context, "sound") }

    private val sound by lazy {
        SoundBank.load(this.controller, "yolib/rain_universal1.ogg")}
    /**
     * The listeners are kept in fields so the same instances can be detached and re-registered on
     * each bind.
     */
    private val seekListener = SeekListener(this)
    private val eventListener = ChangeEventListener(this)

    private var savedProgress: Int = 0
    private var seekBar: SeekBar? = null
    private var nameView: TextView? = null
    private var seekedByUser: Boolean = false

    /**
     * Every progress change updates the volume, a touch start plays the sample and a preview, and
     * a touch end stops the sample.
     */
    class SeekListener(private val preference: SoundPreference) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            preference.applyProgress()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            preference.sound.play()
            preference.playPreview()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            preference.sound.stop()
        }
    }

    class ChangeEventListener(private val preference: SoundPreference) :
        EventListener<Event> {
        override fun onEvent(event: Event) {
            preference.sound.stop()
        }
    }

    private fun consumeKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        return false
    }

    private fun applyProgress() {
        val bar = checkNotNull(seekBar)
        val progress = bar.progress
        // For example, progress 50 gives volume 0.5.
        val volume = progress/100f
        this.controller.volume = volume
    }

    private fun playPreview() {
        seekedByUser = true
        applyProgress()
        sound.speed = 1.2f
        sound.play()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        var view = holder.itemView
        var seekBar = seekBar
        // Before rebinding, the old bar's position is saved and its listener cleared, so the old
        // view no longer drives the volume.
        if (seekBar != null) {
            savedProgress = seekBar.progress
            seekBar.setOnSeekBarChangeListener(null)
        }
        seekBar = view.findViewById(R.id.seekBar) as SeekBar
        // The progress is restored before seekListener is attached, so the restore does not go
        // through that listener.
        seekBar.progress = savedProgress
        seekBar.setOnSeekBarChangeListener(this.seekListener)
        seekBar.setOnKeyListener { view, keyCode, keyEvent -> consumeKey(view, keyCode, keyEvent) }
        this.seekBar = seekBar

        val soundName = view.findViewById<TextView>(R.id.soundName)
        val title = title
        soundName.text = title
        // On API 31 and above, the name takes the accent colour of the device's DayNight theme.
        if (Build.VERSION.SDK_INT >= 31) {
            val accentColor =
                ThemeResolver.resolve(context, android.R.style.Theme_DeviceDefault_DayNight, intArrayOf(android.R.attr.colorAccent)).color
            soundName.setTextColor(accentColor)
        }
        ViewStyler.applyStyle(soundName, false)
        nameView = soundName
        // The preview stops when the options change, as when the screen stores the volume.
        YoModel.options.onChange.remove(eventListener)
        // The listener is removed first so that repeated binds leave only one registration.
        YoModel.options.onChange.add(eventListener)
        return
    }

    fun stopPreview() {
        if (seekedByUser) {
            controller.stop()
        }
    }

    override fun onDetached() {
        super.onDetached()
        YoModel.options.onChange.remove(eventListener)
        stopPreview()
    }

    fun getProgress(): Int {
        return seekBar?.progress ?: savedProgress
    }

    fun setProgress(progress: Int) {
        storeProgress(progress)
        val seekBar = seekBar
        if (seekBar != null) {
            // When the bar already shows the value, it returns without a preview. Otherwise the
            // bar moves and a preview plays. With no bar bound, only savedProgress changes.
            if (seekBar.progress == progress) return
            seekBar.progress = progress
            playPreview()
        }
    }

    fun storeProgress(value: Int) {
        if (savedProgress == value) return
        savedProgress = value
    }
}

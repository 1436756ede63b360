package ad

import android.content.res.AssetManager
import app.system.RsSystemContext
import landscape.LandscapeContextDelta
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.time.Moment
import sound.SoundManager
import time.Ticker
import yo.lib.mp.gl.landscape.core.LightModel
import yo.lib.mp.model.location.moment.AstroModel
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.moment.MomentModelDelta
import yo.lib.mp.model.landscape.eggHunt.EggHuntModel

/**
 * What the parts of a landscape share: the moment they show (place, time, sky) with its local
 * [time] and the [lightModel] it gives, the frame [ticker] that runs while the landscape plays, and
 * [onChange], a DeltaEvent carrying a LandscapeContextDelta, sent when the moment model applies a
 * change or a new landscape comes.
 */
open class LandscapeContext(@JvmField val renderer: MpPixiRenderer, @JvmField val momentModel: MomentModel) {
    /**
     * Listeners get a LandscapeContextDelta: "all" when the location switched or a new landscape
     * came, "day" when the moment's date moved.
     */
    @JvmField
    val onChange = EventStream<DeltaEvent>()

    @JvmField
    val ticker = Ticker(FRAME_MS)

    val time = Moment(momentModel)

    val lightModel = LightModel(momentModel)

    /**
     * The sky's light at the moment; update() brings it up to date.
     */
    val sky = LandscapeSky(lightModel)

    val environment = LandscapeEnvironment(lightModel)

    val calendar = LandscapeCalendar(momentModel)

    val astroModel: AstroModel
        get() = momentModel.astro

    val assets: AssetManager
        get() = RsSystemContext.get().context.assets

    /**
     * The app's sound engine, which the landscape's sounds play on; the context's owner gives it.
     */
    lateinit var soundEngine: SoundManager

    /**
     * Who shows the landscape, for the log ("Wallpaper").
     */
    var name: String? = null

    /**
     * How the landscape is cut to its view: "clip" keeps it inside.
     */
    var clipMode: String? = null

    /**
     * The detail the landscape is drawn with, higher is finer.
     */
    var quality = 0

    /**
     * The landscape moves while it plays; when not, its frame ticker stands still.
     */
    var isAnimated = true
        private set

    /**
     * The Easter egg hunt played on the landscape.
     */
    lateinit var eggHunt: EggHuntModel

    /**
     * The date last seen, so that a moment change can tell whether the day changed.
     */
    private var date = momentModel.date

    private val onMomentChange = EventListener<DeltaEvent> { e ->
        val momentDelta = e.delta as MomentModelDelta
        val delta = LandscapeContextDelta()
        delta.moment = momentDelta
        // A switched location makes every part take everything anew.
        delta.all = momentDelta.location?.switched == true
        delta.timeChanged = momentDelta.moment
        // The light follows the location, the time and the astro data.
        delta.light = delta.all || momentDelta.moment || momentDelta.astro
        val date = momentModel.date
        // The day is compared with the last date seen, then that date is replaced.
        delta.day = date != this.date
        this.date = date
        // Time's own listeners are told first, so onChange listeners find them already up to date.
        if (delta.all || delta.timeChanged) time.onChange.dispatch(Event(Event.changeType()))
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
    }

    init {
        // dispose() removes this listener; a context never disposed stays subscribed to the moment
        // model.
        momentModel.onChange.add(onMomentChange)
    }

    fun getMomentModel(): MomentModel = momentModel

    fun setAnimated(value: Boolean) {
        isAnimated = value
        // Turning animation back on does not restart the ticker; the owner starts it (MainWindow,
        // once its screen is on stage).
        if (!value) ticker.stop()
    }

    /**
     * Fills [ct] with the light for a thing [distance] units away, of the [layer] given (see
     * LightModel).
     */
    @JvmOverloads
    fun updateColorTransform(ct: FloatArray, distance: Float, layer: String? = null) {
        lightModel.updateColorTransform(ct, distance, layer)
    }

    /**
     * Brings what the context reads from its moment up to date after the moment changed: the
     * sky's light.
     */
    fun update() {
        // Not called from the moment listener; whoever handles onChange calls it when the light
        // changed.
        sky.update()
    }

    /**
     * Tells the parts that a new landscape came: everything is new to them.
     */
    fun dispatchLandscapeChange() {
        val delta = LandscapeContextDelta()
        delta.all = true
        delta.landscapeChanged = true
        delta.light = true
        onChange.dispatch(DeltaEvent(Event.changeType(), delta))
    }

    open fun dispose() {
        // The moment model is unsubscribed first, so no change arrives while the ticker stops.
        momentModel.onChange.remove(onMomentChange)
        ticker.stop()
    }

    private companion object {
        /**
         * 16 ms a frame, about 60 frames a second.
         */
        const val FRAME_MS = 16L
    }
}

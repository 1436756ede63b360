package app.home

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.widget.Toast

import androidx.core.content.FileProvider

import host.Host

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task as GmsTask
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async

import app.system.Logger
import app.system.RsSystemContext
import app.bitmap.BitmapUtil

import threading.ThreadAssert
import core.MpRunnable
import core.CrashReporter
import time.TimeUtil
import device.DeviceInfo
import x6.Translator
import share.LandscapeFileShare
import text.TextUtil
import units.UnitFormatter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import rs.lib.mp.RsError
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ControllerRegistry
import rs.lib.mp.thread.ThreadController

import yo.activity.MainActivity
import yo.lib.mp.model.Store
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.WeatherUtil

/**
 * Drives sharing from the home screen. A menu leads either to a screenshot share or to sharing the
 * shown picture landscape as a file or link. The screenshot share runs behind a cancelable
 * progress dialog while tasks capture the rendered frame, write it as a JPEG and build caption
 * text. Capture and text formatting run as posts to fragment.win's thread controller, and their
 * results come back by posts to the main thread.
 */
class LandscapeShareController(internal val fragment: MainFragment) {
    private var ready = false
    /**
     * This is true from showProgress until finishProgress. While it is set, share() refuses to
     * open a new menu, so only one progress-backed share runs at a time. Opening the menu alone
     * does not set it.
     */
    private var sharing = false
    /**
     * Set when the user cancels the progress dialog, and reset by each showProgress. captureBitmap
     * reads it on the capture thread to stop after drawing or after reading pixels.
     */
    private var cancelled = false
    private var progressDialog: AlertDialog? = null
    /**
     * Bound once, so every progress dialog sends its cancellation to onProgressCancelled.
     */
    private val cancelListener = DialogInterface.OnCancelListener { dialog: DialogInterface -> onProgressCancelled(dialog) }
    internal val activity: MainActivity
        get() = fragment.mainActivity

    // 0 - no screenshot, 1 - screenshot, 2 - square screenshot
    private var screenshotMode = 1

    fun setReady() {
        this.ready = true
    }

    /**
     * Cancelling the dialog cancels the running task and sets the flag that captureBitmap checks
     * between steps. Task callbacks return early on cancel, so finishProgress is called here for a
     * cancelled task.
     */
    private fun onProgressCancelled(dialog: DialogInterface) {
        pendingTask?.cancel()
        cancelled = true
        finishProgress(null)
    }

    /**
     * Entry point; it must run on the dispatcher thread, which checkThread enforces. A second call
     * while a progress dialog is up is logged and ignored.
     */
    fun share() {
        RsSystemContext.get().dispatcher.checkThread()
        if (sharing) {
            Logger.log("Share requested while sharing, skipped")
            return
        }
        showShareMenu()
    }

    /**
     * Marks a share as running and clears any earlier cancel. Callers start their task only after
     * this, so a cancel can reach pendingTask.
     */
    private fun showProgress() {
        sharing = true
        cancelled = false
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(Translator.get("Please wait...")).setCancelable(true).setTitle("YoWindow")
        builder.setOnCancelListener(cancelListener)
        val dialog = builder.create()
        dialog.show()
        progressDialog = dialog
    }

    /**
     * Every progress-backed share ends here, with the task error or with null on cancel, so a
     * cancel shows no toast. Clearing sharing re-enables share().
     */
    internal fun finishProgress(e: RsError?) {
        progressDialog?.dismiss()
        progressDialog = null
        sharing = false
        if (e != null) {
            Toast.makeText(fragment.activity, Translator.get("Error"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The last task started behind the progress dialog; onProgressCancelled cancels it. It is not
     * cleared when the task ends.
     */
    private var pendingTask: Task? = null

    private fun showShareMenu() {
        // names and labels are parallel lists, so the dialog index 'which' picks the matching key
        // from names. For example, a large portrait screen showing a picture landscape gives
        // square, screenshot, file, while other screens without a picture landscape give only
        // screenshot.
        val names = mutableListOf("screenshot")
        val labels = mutableListOf(Translator.get("Screenshot"))
        val orientation = fragment.resources.configuration.orientation
        if (DeviceInfo.isLargeScreen() && orientation == Configuration.ORIENTATION_PORTRAIT) {
            names.add(0, "square")
            labels.add(0, Translator.get("Square"))
        }
        val landscapeInfo = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost.landscape.info
        if (TextUtil.equal(landscapeInfo.manifest.type, "picture")) {
            names.add("file")
            labels.add(Translator.get("Landscape file"))
        }
        val landscapeId = checkNotNull(landscapeInfo.id)
        // Local ids and content URLs are shared as the file itself, and any other id as a link.
        // This is decided from the landscape on screen when the menu opens.
        val isLocal = LandscapeInfo.isLocal(landscapeId) || LandscapeInfo.isContentUrl(landscapeId)
        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle(Translator.get("Share"))
        // The orientation captured here is passed along, so the square choice is checked again
        // against the orientation the menu was built for.
        builder.setItems(labels.toTypedArray()) { dialog: DialogInterface?, which: Int -> onShareOptionSelected(names, isLocal, landscapeInfo, orientation, dialog, which) }
        builder.show()
    }

    private fun onShareOptionSelected(names: List<String>, isLocal: Boolean, landscapeInfo: LandscapeInfo, orientation: Int, dialog: DialogInterface?, which: Int) {
        val selectedName = names[which]
        if (selectedName == "file") {
            if (isLocal) {
                shareLandscapeFile()
            }
            else {
                shareLandscapeLink(landscapeInfo)
            }
            return
        }
        if (selectedName == "square") {
            screenshotMode = 1
            // Square capture (mode 2) is used only if the large-screen portrait condition still
            // holds; otherwise the full-frame mode 1 stays.
            if (DeviceInfo.isLargeScreen() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenshotMode = 2
            }
            startLandscapeShare()
            return
        }
        if (selectedName == "screenshot") {
            screenshotMode = 1
            startLandscapeShare()
        }
    }

    /**
     * The menu reads the landscape shown on the panel, but this resolves the landscape for the
     * selected location. checkNotNull throws IllegalStateException when no location is selected or
     * the resolved id has no info. The task reports through taskListener.
     */
    fun startLandscapeShare() {
        showProgress()
        val locationManager = Host.getInstance().model.locationManager
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(checkNotNull(locationManager.selectedId))
        val landscapeInfo = checkNotNull(LandscapeInfoCollection.get(landscapeId))
        val task = LandscapeLoadTask(landscapeInfo)
        task.onFinishCallback = taskListener
        task.start()
        pendingTask = task
    }

    /**
     * Shares a screenshot with a subject and text given by the caller; no moment text or link task
     * runs. The callback skips a cancelled task, because onProgressCancelled has already closed
     * the dialog, and closes the dialog before opening the chooser.
     */
    fun shareText(subject: String, text: String) {
        val screenshotTask = ScreenshotTask()
        val callback = Task.Callback {
            val task = it.task as ScreenshotTask
            if (task.isCancelled) return@Callback
            val error = task.error
            finishProgress(error)
            if (error != null) return@Callback
            val uri = task.uri ?: throw IllegalStateException("Required value was null.")
            shareImageUri(uri, subject, text)
        }
        screenshotTask.onFinishCallback = callback
        showProgress()
        screenshotTask.start()
        pendingTask = screenshotTask
    }

    /**
     * Sends the JPEG URI produced by ScreenshotTask through a system chooser.
     */
    internal fun shareImageUri(uri: Uri, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        val extraIntents = ArrayList<Intent>()
        val chooser = Intent.createChooser(intent, Translator.get("Share"))
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toTypedArray<Parcelable>())
        // The fragment stays busy until the chooser reports a result.
        fragment.acquireBusy()
        val activityResultController = fragment.activityResultController
        // The listener is registered for a single result, which pairs releaseBusy with the
        // acquireBusy above.
        activityResultController.onResult.addOnce {
            fragment.releaseBusy()
        }
        activityResultController.launch(fragment, chooser)
    }

    /**
     * Called from ScreenshotTask.doStart on the thread that fragment.win's thread controller posts
     * to. It renders one frame in the chosen screenshot mode, then restores mode 0 before any
     * early return, so later frames draw normally.
     */
    internal fun captureBitmap(): Bitmap? {
        var renderer = fragment.win.renderer
        val homeView = renderer.homeView
        val frameDrawer = renderer.frameDrawer
        homeView.setScreenshotMode(screenshotMode)
        homeView.apply()
        frameDrawer.onDrawFrame(null)
        homeView.setScreenshotMode(0)
        // A cancel returns null instead of a bitmap; the null still travels back to the main
        // thread.
        if (cancelled) {
            return null
        }
        val surface = renderer.surface
        val width = surface.width
        val height = surface.height
        // Square mode reads a width-by-width block from the origin. For example, a 1080 by 1920
        // surface gives a 1080 by 1080 bitmap in mode 2 and the full 1080 by 1920 in mode 1.
        val bmp = renderer.readPixels(0, 0, width, if (screenshotMode == 2) width else height)
        if (cancelled) {
            return null
        }
        // The pixels are marked opaque because the result is written as JPEG, which keeps no
        // alpha.
        bmp.setHasAlpha(false)
        return bmp
    }

    /**
     * The menu reaches this only for local picture landscapes. The checks throw
     * IllegalStateException for any other type or for an id starting with "http".
     */
    private fun shareLandscapeFile() {
        ThreadAssert.assertMainThread()
        val landscapeInfo = fragment.win.getWindowScreen().getLandscapePanel().landscapeHost.landscape.info
        if (landscapeInfo.manifest.type != "picture") throw IllegalStateException("Not a picture")
        val landscapeId = checkNotNull(landscapeInfo.id)
        if (landscapeId.startsWith("http")) throw IllegalStateException("Do not share remote landscapes as a file anymore")
        // LandscapeFileShare builds the intent using the same FileProvider authority that
        // screenshots use.
        val intent = ShareLinks.createShareIntent(activity, landscapeInfo)
        fragment.acquireBusy()
        val activityResultController = fragment.activityResultController
        activityResultController.onResult.addOnce {
            fragment.releaseBusy()
        }
        activityResultController.launch(fragment, intent)
    }

    /**
     * Shares a landscape that is not local as text, with the landscape id itself serving as the
     * link.
     */
    private fun shareLandscapeLink(info: LandscapeInfo) {
        ThreadAssert.assertMainThread()
        // The subject joins the app name and "Landscape" with " | ", plus the manifest name when
        // there is one.
        var subject = Translator.get("YoWindow Weather") + " | " + Translator.get("Landscape")
        val title = info.manifest.name
        if (title != null) {
            subject += " | " + title
        }
        val landscapeId = checkNotNull(info.id)
        val id = LandscapeServer.getShortId(landscapeId)
        val url = landscapeId
        // The plain-text and HTML bodies carry the same two links; receivers that read
        // EXTRA_HTML_TEXT get clickable anchors.
        val text = "${Translator.get("YoWindow Weather app required to open the landscape.")}\n" +
                "${Translator.get("Download YoWindow Weather")} https://links.example/app\n" +
                "${Translator.get("Landscape file")} $url\n        \n"
        val textWithLinks = """
                ${Translator.get("YoWindow Weather app required to open the landscape.")}
                <br/><a href="https://links.example/app">${Translator.get("Download YoWindow Weather")}</a>
                <br/>
                <br/><a href="$url">${Translator.get("Landscape file")}</a>
                """.trimIndent()
        val chooserTitle = Translator.get("Share")
        val intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, textWithLinks)
        intent.setType("text/plain")
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        fragment.acquireBusy()
        val activityResultController = fragment.activityResultController
        activityResultController.onResult.addOnce {
            fragment.releaseBusy()
        }
        val chooser = Intent.createChooser(intent, chooserTitle)
        activityResultController.launch(fragment, chooser)
    }


    /**
     * Handles completion of LandscapeLoadTask. A cancelled task is ignored because
     * onProgressCancelled already called finishProgress. Otherwise the dialog is closed first, and
     * on error nothing is shared.
     */
    private val taskListener = Task.Callback {
        val landscapeLoadTask = it.task as LandscapeLoadTask
        if (landscapeLoadTask.isCancelled) return@Callback
        val error: RsError? = landscapeLoadTask.error
        finishProgress(error)
        if (error != null) return@Callback
        val text = landscapeLoadTask.textTask.text ?: throw IllegalStateException("Required value was null.")
        val info = fragment.win.getLocationManager().getMainLocation().mainInfo ?: throw IllegalStateException("Required value was null.")
        val name = info.name
        val subject = Translator.get("YoWindow Weather") + ": " + name
        // The store download URL is the fallback, and a successful DynamicLinkTask replaces it.
        // The shared text is the moment text, a newline, the translated download phrase, a space
        // and the URL; the subject uses the main location's name.
        var url = StoreUtil.getShortDownloadFreeUrl()
        val linkTask = landscapeLoadTask.linkTask
        if (linkTask != null && linkTask.isSuccess) {
            url = linkTask.url ?: throw IllegalStateException("Required value was null.")
        }
        val fullText = text + "\n" + Translator.get("Download YoWindow Weather") + " " + url
        val uri = landscapeLoadTask.screenshotTask.uri ?: throw IllegalStateException("Required value was null.")
        shareImageUri(uri, subject, fullText)
    }

    /**
     * Captures the current frame on the renderer's thread, saves it to a cache file and exposes
     * the result as uri.
     */
    internal inner class ScreenshotTask : Task() {
        var uri: Uri? = null
            private set

        internal fun saveScreenshot(bitmap: Bitmap) {
            val context: Context = fragment.requireContext()
            // The external cache dir is preferred; it can be null when external storage is
            // unavailable, and then internal cache is used.
            var dir = context.getExternalCacheDir()
            if (dir == null) {
                dir = context.cacheDir
            }
            val file = dir ?: throw IllegalStateException("Required value was null.")
            // The file name is fixed, so each screenshot replaces the previous file.
            val pictureFile = File(file, "/yowindow_screenshot.jpg")
            if (pictureFile.exists()) {
                pictureFile.delete()
            }
            try {
                // Quality 100 is the highest JPEG quality. Any exception finishes the task with a
                // generic error and leaves uri null.
                writeJpeg(bitmap, Bitmap.CompressFormat.JPEG, 100, pictureFile.absolutePath)
            }
            catch (e: Exception) {
                Logger.error("file save error...\n" + e)
                errorFinish(RsError("error", Translator.get("Error")))
                return
            }
            // The bitmap is recycled once written, so it must not be used after this call.
            bitmap.recycle()
            val screenshotFile = File(pictureFile.absolutePath)
            val uri: Uri
            // Below API 24 a file URI is handed out. From API 24 on, exposing a file URI to
            // another app throws FileUriExposedException, so a FileProvider content URI is used.
            // getUriForFile throws IllegalArgumentException when the authority or file path does
            // not match the provider's configuration; the file state is then reported.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(screenshotFile)
            }
            else {
                try {
                    uri = FileProvider.getUriForFile(context, "yo.app.fileprovider", screenshotFile)
                }
                catch (iae: IllegalArgumentException) {
                    val data = String.format("file=%s,exists=%b,isFile=%b", screenshotFile.absolutePath, screenshotFile.exists(), screenshotFile.isFile)
                    CrashReporter.report("Unable to share screenshot", data)
                    errorFinish(RsError("error", Translator.get("Error")))
                    return
                }
            }
            this.uri = uri
            done()
        }

        @Throws(IOException::class)
        private fun writeJpeg(image: Bitmap, format: Bitmap.CompressFormat, quality: Int, outFilePath: String) {
            FileOutputStream(outFilePath).use { stream ->
                image.compress(format, quality, stream)
                stream.flush()
            }
        }

        /**
         * captureBitmap touches the renderer, so it runs through the thread controller. The
         * bitmap, possibly null, is posted back to the main thread inside SetBitmapIfNotCancelled.
         */
        override fun doStart() {
            val threadController: ThreadController = fragment.win.getThreadController()
            threadController.post(object : MpRunnable {
                    override fun run() {
                        if (isCancelled) return
                        val bitmap = captureBitmap()
                        ControllerRegistry.mainThreadController.post(SetBitmapIfNotCancelled(this@ScreenshotTask, bitmap))
                    }
                })
        }
    }

    /**
     * Wraps a Firebase short dynamic link request in a Task. The request starts at construction in
     * init; doStart only attaches the listener.
     */
    inner class DynamicLinkTask(info: LandscapeInfo) : Task() {
        private val landscapeId: String
        private val linkTask: GmsTask<ShortDynamicLink>
        private val info: LandscapeInfo
        var url: String? = null

        init {
            this.info = info
            landscapeId = checkNotNull(info.id)
            linkTask = ShareLinks.createDynamicLink(landscapeId)
        }

        override fun doStart() {
            // Passing the activity scopes the listener to it, so Play services removes the
            // listener when that activity stops.
            linkTask.addOnCompleteListener(activity, OnCompleteListener { task: GmsTask<ShortDynamicLink> ->
                if (this@DynamicLinkTask.isCancelled) return@OnCompleteListener
                if (!task.isSuccessful) {
                    errorFinish(RsError("error", Translator.get("Error")))
                    return@OnCompleteListener
                }
                val dynamicLinkData = task.result
                val shortLink = dynamicLinkData?.shortLink
                if (CrashReporter.enabled) {
                    task.result?.previewLink
                }
                // url holds the string form of the short link. taskListener reads url only when
                // this task reports isSuccess.
                url = "$shortLink"
                done()
            })
        }
    }

    companion object ShareLinks {
        fun createShareIntent(context: Context, info: LandscapeInfo): Intent {
            var uri = LandscapeFileShare.getFileUri(context, info, "yo.app.fileprovider")
            return LandscapeFileShare.createIntent(uri)
        }

        /**
         * Returns a Deferred on the main dispatcher whose value CreateDynamicLinkContinuation
         * computes for the id.
         */
        fun loadShareUri(landscapeId: String): Deferred<Uri?> {
            return MainScope().async(block = CreateDynamicLinkContinuation(landscapeId))
        }

        fun createDynamicLink(landscapeId: String): GmsTask<ShortDynamicLink> {
            // A native id becomes a web URL built from its short id; any other id, such as a
            // remote URL, is used as the long link unchanged. The short link uses the SHORT suffix
            // and carries Android and iOS parameters.
            val shareLongUrl = if (LandscapeInfo.isNative(landscapeId)) "http://landscape.weather.example/l/" + NativeLandscapeIds.findShortId(landscapeId) else landscapeId
            return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(shareLongUrl)).setDomainUriPrefix("https://links.example").setAndroidParameters(DynamicLink.AndroidParameters.Builder().setMinimumVersion(844).build()).setIosParameters(DynamicLink.IosParameters.Builder("com.example.weather.ios.free").build()).buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
        }
    }

    /**
     * Runs the caption text, screenshot and optional link tasks as one composite; taskListener
     * reads each child's result afterwards.
     */
    internal inner class LandscapeLoadTask(landscape: LandscapeInfo) : CompositeTask() {
        private val landscape: LandscapeInfo
        val textTask: MomentTextTask
        val screenshotTask: ScreenshotTask
        var linkTask: DynamicLinkTask? = null
            private set

        init {
            textTask = MomentTextTask()
            screenshotTask = ScreenshotTask()
            this.landscape = landscape
        }

        override fun doInit() {
            add(textTask)
            add(screenshotTask)
            // The link task is skipped for the excluded store and for ids that are neither remote
            // nor native, which leaves linkTask null. Unlike the other children, it is added with
            // the extra flag true.
            if (YoModel.store != Store.HUAWEI) {
                val landscapeId = landscape.id ?: throw IllegalStateException("Required value was null.")
                if (LandscapeInfo.isRemote(landscapeId) || LandscapeInfo.isNative(landscapeId)) {
                    val linkTask = DynamicLinkTask(landscape)
                    add(linkTask, true)
                    this.linkTask = linkTask
                }
            }
        }

        inner class MomentTextTask : Task() {
            var text: String? = null

            /**
             * Builds the caption. Realtime moments use only the location title, and today and
             * tomorrow get forecast phrasing. Other days get the weekday and day of month, plus
             * the month name when the moment lies inside the forecast's GMT range. With English
             * strings, a Friday 14 in March within range gives "Weather forecast for March (Friday
             * 14) in City".
             */
            internal fun formatText(model: MomentModel): String {
                val moment = model.moment
                val location = model.location
                var text = location.requireInfo().formatTitle()
                if (!moment.isRealtime()) {
                    if (moment.isToday()) {
                        text = Translator.format("Today in {0} (forecast)", text)
                    }
                    else if (moment.isTomorrow()) {
                        text = Translator.format("Tomorrow in {0} (forecast)", text)
                    }
                    else {
                        val localTime = moment.getTimeMs()
                        val gmtTime = moment.getGmtTime()
                        val dow = Translator.weekdayNames()[TimeUtil.dayOfWeek(localTime)]
                        val dom = TimeUtil.dayOfMonth(localTime).toString()
                        var dateString = dow + " " + dom
                        val forecast = location.weather.forecast
                        val gmtRange = forecast.getGmtRange()
                        val inForecast = gmtRange != null && gmtRange.contains(gmtTime)
                        if (inForecast) {
                            // Subtracting 1 turns the month from TimeUtil into an index for the
                            // zero-based monthNames array.
                            val month = TimeUtil.month(localTime) - 1
                            val monthName = Translator.monthNames()[month]
                            dateString = "$monthName ($dateString)"
                            text = Translator.format("Weather forecast for {0} in {1}", dateString, text)
                        }
                        else {
                            text = "$text, $dateString"
                        }
                    }
                }

                val weather = model.weather
                if (weather.have) {
                    var str = ""
                    val temperature = weather.temperature
                    if (!temperature.isNaN()) {
                        str += UnitFormatter.format("temperature", temperature, true)
                    }
                    if (weather.weatherId != null) {
                        // The comma is added only after a temperature.
                        if (str != "") str += ", "
                        str += WeatherUtil.formatDescription(weather)
                    }
                    // trimIndent drops the blank first and last lines and the common indent, so
                    // this appends a newline and then str. If weather exists but the temperature
                    // is NaN and weatherId is null, only a newline is appended.
                    text += """
                
                ${str}
                """.trimIndent()
                }

                return text
            }

            /**
             * Reads the moment model on the thread controller's thread, then signals completion on
             * the main dispatcher via DoneIfNotCancelled.
             */
            override fun doStart() {
                val win = fragment.win
                val threadController = win.getThreadController()
                threadController.post(object : MpRunnable {
                    override fun run() {
                        if (isCancelled) return
                        val model = win.getLocationManager().getMomentModel()
                        text = formatText(model)
                        val mainController = RsSystemContext.get().dispatcher
                        mainController.post(DoneIfNotCancelled(this@MomentTextTask))
                    }
                })
            }
        }
    }
}

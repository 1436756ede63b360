package photoedit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.system.AppLog
import java.io.File
import photo.stream.FileStreamProvider
import rs.lib.mp.task.Task
import sky.inference.SkyMaskInferenceTask
import x6.Localization
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The sky editor over the photo landscape [EXTRA_LANDSCAPE_ID]: its steps one after another over
 * the landscape's photo and sky mask, the sky in the light of an hour and a place
 * (SkyEraserFragment), then the "Sky edge" (BlurFragment). The button under them stores the
 * step's changes and goes on to the next step; after the last one the editor closes. A photo
 * without a mask gets its mask from the sky inference server before the first step shows.
 */
class SkyEraserActivity : AppCompatActivity() {
    private var loadTask: Task? = null
    private lateinit var photoData: PhotoData
    private var step = 0

    private val nextButton: Button
        get() = findViewById(R.id.next_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The steps are made again from the landscape: their photo and mask are not saved.
        super.onCreate(null)
        setContentView(R.layout.sky_eraser_activity)
        val info = checkNotNull(LandscapeInfoCollection.get(checkNotNull(intent.getStringExtra(EXTRA_LANDSCAPE_ID))))
        val source = BlurSource(info.getDefaultView())
        source.onFinishCallback = Task.Callback {
            loadTask = null
            val photo = source.createPreviewBitmap() ?: return@Callback onLoadFailed(source)
            val mask = source.createMaskBitmap() ?: return@Callback inferMask(info, photo, source.photoFile)
            photoData = PhotoData(info, photo, mask, true)
            showStep()
        }
        loadTask = source
        source.start()
        nextButton.setOnClickListener { onNext() }
    }

    /**
     * The photo has no mask yet: the sky inference server makes one from the photo's file.
     */
    private fun inferMask(info: LandscapeInfo, photo: Bitmap, photoFile: File) {
        val task = SkyMaskInferenceTask(FileStreamProvider(photoFile))
        task.onFinishCallback = Task.Callback {
            loadTask = null
            val bytes = task.getMask() ?: return@Callback onLoadFailed(task)
            val mask = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inMutable = true })
            photoData = PhotoData(info, photo, mask, true)
            showStep()
        }
        loadTask = task
        task.start()
    }

    private fun onLoadFailed(task: Task) {
        AppLog.log(TAG, "photo load failed: ${task.error}")
        finish()
    }

    override fun onDestroy() {
        loadTask?.let {
            it.onFinishCallback = null
            it.cancel()
        }
        loadTask = null
        super.onDestroy()
    }

    private fun showStep() {
        val fragment = if (step == 0) SkyEraserFragment(TAG) else BlurFragment()
        fragment.photoData = photoData
        supportFragmentManager.beginTransaction().replace(R.id.step_container, fragment).commitNow()
        nextButton.text = Localization.get(if (step == STEP_COUNT - 1) "Done" else "Next")
        nextButton.isEnabled = true
    }

    private fun onNext() {
        (supportFragmentManager.findFragmentById(R.id.step_container) as SkyEraserFragment).storeChanges()
        if (++step == STEP_COUNT) finish() else showStep()
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"

        private const val TAG = "SkyEraserActivity"
        private const val STEP_COUNT = 2
        private const val PICTURE_TYPE = "picture"

        /**
         * Opens the editor over [landscapeId] when it is a photo landscape ("picture" in its
         * manifest); other landscapes have no sky to edit.
         */
        fun openForPhoto(activity: Activity, landscapeId: String) {
            if (LandscapeInfoCollection.get(landscapeId)?.manifest?.type != PICTURE_TYPE) return
            activity.startActivity(Intent(activity, SkyEraserActivity::class.java).putExtra(EXTRA_LANDSCAPE_ID, landscapeId))
        }
    }
}

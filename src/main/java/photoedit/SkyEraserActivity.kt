package photoedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.system.AppLog
import rs.lib.mp.task.Task
import x6.Localization
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The sky editor over the photo landscape [EXTRA_LANDSCAPE_ID]: its steps one after another over
 * the landscape's photo and sky mask, the sky in the light of an hour and a place
 * (SkyEraserFragment), then the "Sky edge" (BlurFragment). The button under them stores the
 * step's changes and goes on to the next step; after the last one the editor closes.
 */
class SkyEraserActivity : AppCompatActivity() {
    private var loadTask: BlurSource? = null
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
            val photo = source.createPreviewBitmap()
            if (photo == null) {
                AppLog.log(TAG, "photo load failed: ${source.error}")
                finish()
                return@Callback
            }
            photoData = PhotoData(info, photo, source.createMaskBitmap(), true)
            showStep()
        }
        loadTask = source
        source.start()
        nextButton.setOnClickListener { onNext() }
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

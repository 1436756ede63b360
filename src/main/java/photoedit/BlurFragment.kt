/*
 * Shows a blur-editing panel in which the outline slider drives the blur-radius and sampling
 * sliders, renders a blurred preview of the photo through its mask, and writes the chosen blur
 * into the landscape manifest. setupControls does four things in order: it reads the saved mask
 * blur radius into the outline slider, wires the three sliders, renders once, and, when the photo
 * data is not full size, starts a BlurSource load. When that load finishes, its bitmaps go into
 * the holder and another outline pass is posted to the main thread. Until then, the preview and
 * mask getters fall back to the photo and mask in photoData.
 */
package photoedit

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import core.DebugFlags
import core.ThreadHub
import x6.Translator
import app.system.AppLog
import rs.lib.mp.task.Task
import ui.ViewUtil
import yo.app.R

open class BlurFragment : SkyEraserFragment("BlurFragment") {
    init {
        fragmentMode = FragmentMode.MODE_BLUR
    }

    /**
     * Non-null only while the full-size load is pending. It is cleared by the finish listener and
     * by onDestroy, and hideProgress checks it.
     */
    private var loadTask: Task? = null
    /**
     * Starts with NaN values. updatePreview sets both the radius and the scale before every render
     * that uses it.
     */
    private val blurParams = BlurParams(Float.NaN, Float.NaN)
    private val bitmapHolder = BlurBitmapHolder()

    /**
     * Loads the full size photo and mask, then applies the outline again
     */
    private fun loadFullSizePhotoAndMask() {
        AppLog.log(tag, "loadFullSizePhotoAndMask")
        showProgress()
        // A second call while a load is still pending throws IllegalStateException instead of
        // starting another load.
        check(loadTask == null)
        val source: BlurSource
        val view = checkNotNull(photoData.landscapeInfo).getDefaultView()
        source = BlurSource(view)
        loadTask = source
        loadTask?.onFinishSignal?.add {
            AppLog.log(tag, "loadFullSizePhotoAndMask: loaded")
            // hideProgress runs while loadTask is still set, so the override lets it through only
            // if the task already reports isFinished when this signal fires.
            hideProgress()
            bitmapHolder.setPreviewBitmap(source.createPreviewBitmap())
            bitmapHolder.setMaskBitmap(source.createMaskBitmap())
            // applyOutline reads and sets the sliders and re-renders, so it is posted to the main
            // thread rather than run inside the listener.
            ThreadHub.getMainThread().post { applyOutline() }
            loadTask = null
        }
        loadTask?.start()
    }

    override fun onDestroy() {
        // The held bitmaps are recycled first. The listeners are then removed before cancel, so a
        // finish signal cannot store new bitmaps or post applyOutline on a destroyed fragment.
        bitmapHolder.recycleBitmaps()
        loadTask?.let {task ->
            task.onFinishSignal.removeAll()
            task.cancel()
            loadTask = null
        }
        super.onDestroy()
    }

    override fun hideProgress() {
        val task = loadTask
        // Keeps the progress indicator visible while the full-size load is still running, even
        // when other code asks to hide it.
        if (task != null && !task.isFinished) {
            AppLog.log(tag, "hideProgress: skipping. Task is running")
            return
        }
        super.hideProgress()
    }

    override fun setupControls() {
        ViewUtil.setVisible(bottomControlsContainer, true)
        ViewUtil.setVisible(cropViewContainer, false)
        val data = photoData ?: return
        val view = checkNotNull(data.landscapeInfo).getDefaultView()
        val blurRadius = view.getManifest().getMaskBlurRadius()
        // A NaN radius means the manifest has no saved blur, and it is shown as outline 0.
        var fOutline = if (blurRadius.isNaN()) {
            0f
        } else {
            blurRadius
        }
        titleView.text = Translator.get("Sky edge")
        // Multiplying and dividing by 24 cancel out, so the outline slider receives the stored
        // radius unchanged. storeChanges saves blurRadiusSlider.value, which applyOutline keeps
        // equal to the outline value.
        outlineSlider.value = fOutline * 24.0f / 24.0f
        // Each listener acts only on user changes. Without that filter, the values that
        // applyOutline sets on the other sliders would mark the edit as changed and render again.
        outlineSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                onOutlineSliderChanged(slider, value, fromUser)
            }
        }
        outlineSlider.labelBehavior = 2
        blurRadiusSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                onBlurRadiusSliderChanged(slider, value, fromUser)
            }
        }
        // With this range, getSampling returns between 0.09 and 0.9.
        samplingSlider.valueFrom = 0.1f
        samplingSlider.valueTo = 1.0f
        samplingSlider.addOnChangeListener { slider, value, fromUser ->
            if (fromUser) {
                onSamplingSliderChanged(slider, value, fromUser)
            }
        }
        // Renders first with the photoData bitmaps, before any full-size load replaces them.
        applyOutline()
        // The load starts only once per setup, and only for reduced-size photo data.
        if (!data.isFullSize()) {
            loadFullSizePhotoAndMask()
        }
    }

    private fun onOutlineSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Every user change marks the edit as changed before re-rendering.
        markChanged(true)
        applyOutline()
    }

    private fun onBlurRadiusSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        markChanged(true)
        onBlurRadiusChanged()
    }

    private fun onBlurRadiusChanged() {
        updatePreview(getBlurRadius(), getSampling())
    }

    private fun onSamplingSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        markChanged(true)
        onSamplingChanged()
    }

    private fun onSamplingChanged() {
        updatePreview(getBlurRadius(), getSampling())
    }

    /**
     * Derives both the radius and the scale from the outline. For example, outline 0.5 gives
     * radius 1 + 12 = 13 and blur slider 0.5, and scale 0.2 − 0.05 = 0.15 with sampling slider
     * about 0.1667. getBlurRadius and getSampling then return 13 and 0.15 again.
     */
    private fun applyOutline() {
        val value = outlineSlider.value
        AppLog.log(tag, "onApplyOutline: outline=$value")
        val fRadius = 1.0f + (value * 24f)
        blurRadiusSlider.value = (fRadius - 1.0f) / 24.0f
        val fScale = 0.2f - value * 0.1f
        samplingSlider.value = fScale / 0.9f
        updatePreview(fRadius, fScale)
    }

    private fun updatePreview(radius: Float, scale: Float) {
        AppLog.log(tag, "updatePreview: scale=${scale}, radius=${radius}")
        var result: Bitmap?
        blurParams.setRadius(radius)
        blurParams.setScale(scale)
        // Kotlin turns NaN into 0 with toInt. A radius from 1.0 up to just below 2, such as
        // outline 0, renders with null params instead of blurParams.
        result = if (radius.isNaN() || radius.toInt() == 1) {
            renderBlur(previewBitmap, maskBitmap, null)
        } else {
            renderBlur(previewBitmap, maskBitmap, blurParams)
        }
        showPreview(result)
    }

    private val rootView: View
        get() {
            return requireView()
        }

    private val outlineSlider: Slider
        get() {
            return bottomControlsContainer.findViewById(R.id.outline)
        }

    private val blurRadiusSlider: Slider
        get() {
            return rootView.findViewById(R.id.blur_radius)
        }

    private val bottomControlsContainer: View
        get() {
            return rootView.findViewById(R.id.blur_container)
        }

    private val titleView: TextView
        get() {
            return bottomControlsContainer.findViewById(R.id.title)
        }

    private val cropViewContainer: View
        get() {
            return rootView.findViewById(R.id.crop_view_container)
        }

    /**
     * Inverse of the mapping in applyOutline: slider value v gives 1 + 24v, so 0.5 gives 13.
     */
    private fun getBlurRadius(): Float {
        return blurRadiusSlider.value * 24f + 1
    }

    private val samplingSlider: Slider
        get() {
            return rootView.findViewById(R.id.blur_sampling)
        }

    /**
     * Inverse of the sampling mapping in applyOutline: slider 0.1667 gives about 0.15.
     */
    private fun getSampling(): Float {
        return samplingSlider.value * 0.9f
    }


    override fun storeChanges() {
        val data = photoData ?: return
        val model = checkNotNull(data.landscapeInfo)
        var manifest = model.manifest
        // In debug builds, the string forms of the copy and the original must match, or check
        // throws "manifests mismatch".
        val updatedManifest = manifest.copy()
        if (DebugFlags.enabled && manifest.toString() != updatedManifest.toString()) {
            check(false) { "manifests mismatch" }
        }
        val defaultView = updatedManifest.defaultView
        val blurRadius = getBlurRadius()
        // A radius below 2 (slider below 1/24) clears the mask blur. Otherwise the raw slider
        // values are stored, not the derived radius and scale.
        if (blurRadius.toInt() > 1) {
            defaultView.setMaskBlurRadius(blurRadiusSlider.value)
            defaultView.setMaskBlurScale(samplingSlider.value)
        } else {
            defaultView.resetMaskBlur()
        }
        // The edited copy must be assigned back before apply for the change to take effect.
        model.manifest = updatedManifest
        model.apply()
        AppLog.log(tag, "doStoreChanges: fScale=${samplingSlider.value}, fRadius=${blurRadiusSlider.value}")
    }

    private val previewBitmap: Bitmap
        get() {
            // A full-size bitmap held in bitmapHolder takes priority. Otherwise the photo from
            // photoData is used, and checkNotNull throws if it is null.
            return bitmapHolder.getPreviewBitmap() ?: checkNotNull(photoData.photo)
        }

    private val maskBitmap: Bitmap
        get() {
            // Same fallback order for the mask.
            return bitmapHolder.getMaskBitmap() ?: checkNotNull(photoData.mask)
        }
}

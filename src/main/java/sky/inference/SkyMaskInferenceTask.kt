/*
 * Produces a sky mask from the inference server as a composite task. The constructor picks the
 * starting point, either server parameters or a photo stream provider. With a provider, doInit
 * adds a PhotoPrepareTask, and its finish handler then adds an InferenceRequestTask built from the
 * prepared bytes. With parameters, the inference child is added directly. A successful inference
 * stores its result and mask for getResult and getMask, which return null until then.
 */
package sky.inference

import core.Analytics
import app.system.AppLog
import photo.stream.StreamProvider
import request.InferenceRequestTask
import request.PhotoPrepareTask
import rs.lib.mp.RsError
import rs.lib.mp.task.CompositeTask
import server.ServerTaskParams
import server.ServerTaskResult

class SkyMaskInferenceTask: CompositeTask {
    private var inferenceTask: InferenceRequestTask? = null
    /**
     * Size value passed to PhotoPrepareTask, which the parameters path never reads.
     */
    private val maxImageSize: Int = 1920
    /**
     * If set, skip preparing photo and go directly to inference
     */
    private var serverTaskParams: ServerTaskParams? = null

    /**
     * Logs only when the task carries an error with details, so a failure without them goes
     * unreported and no mask is stored.
     */
    private fun reportInferenceError(task: InferenceRequestTask) {
        val error = task.error ?: return
        val details = error.getDetails() ?: return
        SkyInferenceLog.logError("s $details")
    }

    /**
     * If set, submit photo preparing task first
     */
    private var photoStreamProvider: StreamProvider? = null
    /**
     * Set only by storeResult after a non-cancelled inference that returned a mask.
     */
    private var mask: ByteArray? = null
    private var result: ServerTaskResult? = null
    fun getMask(): ByteArray? {
        return this.mask
    }

    fun getResult(): ServerTaskResult? {
        return this.result
    }

    /**
     * Each constructor sets exactly one of serverTaskParams and photoStreamProvider, and doInit
     * chooses its path by which one is set.
     */
    constructor(serverTaskParams: ServerTaskParams) : super() {
        this.serverTaskParams = serverTaskParams
    }

    constructor(photoStreamProvider: StreamProvider) : super() {
        this.photoStreamProvider = photoStreamProvider
    }

    private fun storeResult(result: ServerTaskResult, maskData: ByteArray) {
        this.result = result
        this.mask = maskData
    }

    private fun startInferenceFromParams() {
        val params = (serverTaskParams ?: throw IllegalStateException("Required value was null."))
        val task = InferenceRequestTask(params)
        this.inferenceTask = task
        task.onFinishSignal.addOnce() {
            // A cancelled inference leaves mask and result unset and logs nothing.
            if (task.isCancelled) return@addOnce
            val maskData = task.mask
            // A missing mask counts as failure, so only the error is logged and the previous
            // result stays in place.
            if (maskData == null) {
                reportInferenceError(task)
            } else {
                storeResult(task.result, maskData)
            }
        }
        add(task)
    }

    private fun handlePreparedPhoto(task: PhotoPrepareTask) {
        AppLog.d("SkyMaskInferenceTask", "onPreparingPhotoForInferenceFinished")
        val data = task.bytes
        // Null bytes mean preparation failed: the cause is logged and this task finishes with an
        // error, so no inference request is made.
        if (data == null) {
           SkyInferenceLog.logError("preparingPhotoForInference")
            errorFinishThreadSafe(RsError("error", "Problem preparing photo for inference"))
            return
        }
        // Checked after the null test, so a failed preparation is reported even when cancelled,
        // while a cancelled task with bytes stops here.
        if (isCancelled) return
        startInferenceTask(data)
    }

    private fun startPreparePhotoTask() {
        AppLog.d("SkyMaskInferenceTask", "submitPreparePhotoTask")
        val provider = photoStreamProvider ?: throw IllegalStateException("Required value was null.")
        val task = PhotoPrepareTask(provider, maxImageSize)
        // The handler runs when preparation finishes and decides whether inference starts.
        task.onFinishSignal.add { _ -> handlePreparedPhoto(task) }
        add(task)
    }

    private fun startInferenceTask(data: ByteArray) {
        val task = InferenceRequestTask(data)
        this.inferenceTask = task
        // The finish handling is the same as in startInferenceFromParams, and only the request's
        // input differs.
        task.onFinishSignal.addOnce() {
            if (task.isCancelled) return@addOnce
            val maskData = task.mask
            if (maskData == null) {
                reportInferenceError(task)
            } else {
                storeResult(task.result, maskData)
            }
        }
        add(task)
    }

    override fun doInit() {
        // The start event is logged before either path begins.
        Analytics.logEvent("server_sky_inference", null);
        if (photoStreamProvider != null) {
            startPreparePhotoTask()
        } else {
            startInferenceFromParams()
        }
    }


}

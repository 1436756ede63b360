package eb

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import common.TaskQueue

/**
 * The app's activity base. The screen is made once [taskQueue] has the model ready: [doCreate],
 * then the screen's fragment from [doCreateFragment] into [containerId] (0 for none), unless the
 * fragment manager restored one there. [doStop] and [doDestroy] run only for a screen so made.
 */
abstract class BaseActivity<F : Fragment> @JvmOverloads constructor(
    private val taskQueue: TaskQueue,
    private val containerId: Int = 0,
) : AppCompatActivity() {
    /**
     * [doCreate] has run.
     */
    var isCreated = false
        private set

    /**
     * An activity started for a result has not answered yet.
     */
    var isResultPending = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen waits on taskQueue. If the activity was destroyed meanwhile, create never
        // runs and isCreated stays false.
        taskQueue.enqueue {
            if (!isDestroyed) create(savedInstanceState)
        }
    }

    private fun create(savedInstanceState: Bundle?) {
        // Set first, so doStop and doDestroy run for this screen from now on.
        isCreated = true
        doCreate(savedInstanceState)
        // After a restore the fragment manager has already put the old fragment back, so a second
        // one is not added.
        if (containerId == 0 || supportFragmentManager.findFragmentById(containerId) != null) return
        val fragment = doCreateFragment(savedInstanceState) ?: return
        // commitNow attaches the fragment before create returns.
        supportFragmentManager.beginTransaction().add(containerId, fragment).commitNow()
    }

    protected abstract fun doCreate(savedInstanceState: Bundle?)

    /**
     * The screen's fragment, by default [createFragment]'s.
     */
    protected open fun doCreateFragment(savedInstanceState: Bundle?): F? = createFragment(savedInstanceState)

    protected open fun createFragment(savedInstanceState: Bundle?): F? = null

    protected open fun doStop() {
    }

    protected open fun doDestroy() {
    }

    override fun onStop() {
        // onStop can come before the queued create has run; the hook is then skipped.
        if (isCreated) doStop()
        super.onStop()
    }

    override fun onDestroy() {
        if (isCreated) doDestroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Set before the start, and cleared in onActivityResult.
        isResultPending = true
        super.startActivityForResult(intent, requestCode, options)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cleared for any request code, so several pending requests share this one flag.
        isResultPending = false
        super.onActivityResult(requestCode, resultCode, data)
    }
}

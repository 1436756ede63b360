package base

import androidx.fragment.app.Fragment
import common.TaskQueue

/**
 * [eb.BaseActivity] under the name the landscape screens extend.
 */
abstract class SingleFragmentActivity<F : Fragment>(taskQueue: TaskQueue, containerId: Int) : eb.BaseActivity<F>(taskQueue, containerId)

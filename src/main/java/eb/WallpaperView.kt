package eb

import androidx.fragment.app.Fragment
import common.TaskQueue

/**
 * [BaseActivity] under the name the option screens extend.
 */
abstract class WallpaperView @JvmOverloads constructor(taskQueue: TaskQueue, containerId: Int = 0) : BaseActivity<Fragment>(taskQueue, containerId)

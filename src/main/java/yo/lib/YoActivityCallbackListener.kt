package yo.lib

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import rs.lib.mp.event.EventStream

/**
 * Dispatches to listeners when the owner reaches onStart while visible, or when
 * it becomes visible while at least STARTED.
 */
class YoActivityCallbackListener(private val lifecycle: Lifecycle): DefaultLifecycleObserver {
	private var visible = false
	val dispatcher = EventStream<Any>()

	private fun clearListeners() {
		dispatcher.removeAll()
	}

	private fun notifyListeners() {
		dispatcher.dispatch()
	}

	override fun onCreate(owner: LifecycleOwner) {
		super.onCreate(owner)
	}

	override fun onResume(owner: LifecycleOwner) {
		super.onResume(owner)
	}

	override fun onPause(owner: LifecycleOwner) {
		super.onPause(owner)
	}

	override fun onStop(owner: LifecycleOwner) {
		super.onStop(owner)
	}

	override fun onStart(owner: LifecycleOwner) {
		if (!visible) return
		notifyListeners()
	}

	override fun onDestroy(owner: LifecycleOwner) {
		// onDestroy drops every listener, so subscribers must re-add after it.
		clearListeners()
	}

	fun setVisible(v: Boolean) {
		// True only on a false-to-true change; hiding or repeating the same value never
		// dispatches.
		var changed = visible != v && v
		visible = v
		if (changed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
			notifyListeners()
		}
	}

	companion object
}

/*
 * A full-screen overlay with an opaque background, a progress message and an optional cancel
 * button that dispatches onCancel. It consumes every touch outside the cancel button, so views
 * beneath it get no input. It drops all onCancel listeners when detached from the window.
 */
package yo.lib.android.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import x6.Translator
import resources.R
import rs.lib.mp.event.EventStream

class ProgressView: FrameLayout, View.OnTouchListener {
	private lateinit var progressText: TextView
	private lateinit var cancelButton: Button

	@JvmField
	var onCancel = EventStream<Any>()
	private val cancelButtonRect = Rect()

	constructor(context: Context) : this(context, null, 0)

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
		LayoutInflater.from(context).inflate(R.layout.progress_view, this, true)
		setOnTouchListener(this)

		setBackgroundColor(ContextCompat.getColor(context, R.color.opaque_background))
		progressText = findViewById(R.id.progress_text)
		cancelButton = findViewById(R.id.cancel_button)
		cancelButton.setText(Translator.translate("Cancel"))
		cancelButton.setClickable(true)

		cancelButton.setOnClickListener {
			onCancel.dispatch()
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		onCancel.removeAll()
	}

	/**
	 * Returns true, intercepting the touch, unless the touch lands inside the cancel button's
	 * on-screen rectangle; raw coordinates and the global visible rect are both in screen space,
	 * so they can be compared directly.
	 */
	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		cancelButton.getGlobalVisibleRect(cancelButtonRect)
		return !cancelButtonRect.contains(ev.rawX.toInt(), ev.rawY.toInt())
	}

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		return true
	}

	/**
	 * Consuming every event keeps touches from reaching views behind the overlay.
	 */
	override fun onTouchEvent(e: MotionEvent): Boolean {
		return true
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the button's layout space.
	 */
	fun setCancelable(v: Boolean) {
		cancelButton.setVisibility(if (v) View.VISIBLE else View.GONE)
		cancelButton.setOnClickListener(View.OnClickListener {
			onCancel.dispatch()
		})
	}

	fun setText(s: String?) {
		progressText.setText(s)
	}


}

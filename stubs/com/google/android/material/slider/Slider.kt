// Stand-in for material's Slider (com.google.android.material:material 1.2 and later; the registry
// serves material 1.1.0 only, which has none). A horizontal bar whose value runs from valueFrom to
// valueTo (0 to 1 unless set): a touch or drag puts the value under the finger and tells the change
// listeners fromUser = true, a value set in code tells them fromUser = false. It draws a grey track,
// a blue active part and a blue thumb; it keeps labelBehavior but draws no label.
package com.google.android.material.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class Slider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun interface OnChangeListener {
        fun onValueChange(slider: Slider, value: Float, fromUser: Boolean)
    }

    private val listeners = ArrayList<OnChangeListener>()
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var valueFrom = 0f
        set(value) {
            field = value
            invalidate()
        }

    var valueTo = 1f
        set(value) {
            field = value
            invalidate()
        }

    private var current = 0f

    /**
     * Any value is accepted, even outside valueFrom to valueTo, and the thumb is clamped to the
     * track. Material's Slider throws IllegalStateException for such a value.
     */
    var value: Float
        get() = current
        set(value) = change(value, false)

    /**
     * How the value's label shows (material: 0 floating, 1 within bounds, 2 gone).
     */
    var labelBehavior = 0

    fun addOnChangeListener(listener: OnChangeListener) {
        listeners.add(listener)
    }

    private fun change(newValue: Float, fromUser: Boolean) {
        if (newValue == current) return
        current = newValue
        invalidate()
        for (listener in ArrayList(listeners)) listener.onValueChange(this, newValue, fromUser)
    }

    private val trackStart: Float
        get() = paddingLeft + THUMB_RADIUS_DP * density

    private val trackWidth: Float
        get() = (width - paddingRight - THUMB_RADIUS_DP * density - trackStart).coerceAtLeast(1f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (HEIGHT_DP * density).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        val fraction = ((current - valueFrom) / (valueTo - valueFrom)).coerceIn(0f, 1f)
        val thumbX = trackStart + fraction * trackWidth
        paint.strokeWidth = 4 * density
        paint.color = Color.LTGRAY
        canvas.drawLine(trackStart, y, trackStart + trackWidth, y, paint)
        paint.color = ACCENT
        canvas.drawLine(trackStart, y, thumbX, y, paint)
        canvas.drawCircle(thumbX, y, THUMB_RADIUS_DP * density, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(event.actionMasked != MotionEvent.ACTION_UP)
                val fraction = ((event.x - trackStart) / trackWidth).coerceIn(0f, 1f)
                change(valueFrom + fraction * (valueTo - valueFrom), true)
            }
        }
        return true
    }

    private companion object {
        const val HEIGHT_DP = 48
        const val THUMB_RADIUS_DP = 10
        val ACCENT = Color.rgb(0x19, 0x76, 0xD2)
    }
}

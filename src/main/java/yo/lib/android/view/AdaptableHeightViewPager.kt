/*
 * A ViewPager that sizes itself to its tallest child when its height spec is AT_MOST or
 * UNSPECIFIED, and passes an EXACTLY height spec through unchanged.
 */
package yo.lib.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class AdaptableHeightViewPager: ViewPager {
	constructor(context: Context) : this(context, null)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		var heightMeasureSpec = heightMeasureSpec
		var mode = MeasureSpec.getMode(heightMeasureSpec)

		// When the height is not fixed, use the height of the tallest child
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec)
			var height = 0
			for (i in 0 until childCount) {
				val child = getChildAt(i)
				// Each child gets an unbounded height spec, so h is its natural height; for
				// example, children of 120 and 200 px give the pager an EXACTLY spec of 200.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
				val h = child.measuredHeight
				if (h > height) height = h
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
	}
}

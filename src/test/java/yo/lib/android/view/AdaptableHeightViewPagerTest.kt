/*
 * Measures an AdaptableHeightViewPager holding pages of 50 and 120 pixels at a fixed width of 300.
 * With an AT_MOST or UNSPECIFIED height it must take the tallest page, and with an EXACTLY height
 * it keeps that height.
 */
package yo.lib.android.view

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptableHeightViewPagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Set as the content view so the pager is attached to a window before the tests measure it.
     */
    private val pager = AdaptableHeightViewPager(activity).apply {
        adapter = PagesOfHeights(50, 120)
        activity.setContentView(this)
    }
    private val width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)

    @Test
    fun unfixedHeightTakesTheTallestPage() {
        // AT_MOST 1000 leaves room, yet the result is 120, the taller page, not the limit.
        pager.measure(width, MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        assertEquals(120, pager.measuredHeight)
        // UNSPECIFIED sets no limit and still yields 120.
        pager.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(120, pager.measuredHeight)
    }

    @Test
    fun exactHeightIsKept() {
        pager.measure(width, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        // EXACTLY 400 is kept even though both pages are shorter.
        assertEquals(400, pager.measuredHeight)
    }

    /** One plain view per page, each of a fixed height. */
    private class PagesOfHeights(private vararg val heights: Int) : PagerAdapter() {
        override fun getCount() = heights.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = View(container.context)
            // Only a minimum height is set; the page has no content of its own.
            page.minimumHeight = heights[position]
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        /**
         * Each page object is its view, so identity decides the match.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item
    }
}

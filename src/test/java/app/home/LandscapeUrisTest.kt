/*
 * Checks parseLink and landscapeIdOf on landscape links. A numeric last segment keeps the uri
 * without query or fragment as the id, while a named one becomes a prefixed id. The comment id is
 * the fragment after "commento-", or the whole fragment without that prefix. A link without a
 * fragment throws IllegalStateException.
 */
package app.home

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandscapeUrisTest {
    @Test
    fun numericLinkKeepsWholeUriAndCommentId() {
        val link = parseLink("https://example.org/landscape/42?ref=share#commento-17")
        assertEquals("https://example.org/landscape/42", link.landscapeId)
        assertEquals("17", link.commentoId)
    }

    @Test
    fun namedLinkBecomesPrefixedId() {
        val link = parseLink("https://example.org/landscape/seaside#c5")
        assertEquals("com.yowindow.seaside", link.landscapeId)
        assertEquals("c5", link.commentoId)
    }

    @Test(expected = IllegalStateException::class)
    fun linkWithoutFragmentIsRefused() {
        parseLink("https://example.org/landscape/42")
    }

    @Test
    fun landscapeIdOfFollowsTheSameRule() {
        assertEquals("https://example.org/landscape/42", landscapeIdOf("https://example.org/landscape/42"))
        assertEquals("com.yowindow.seaside", landscapeIdOf("https://example.org/landscape/seaside"))
    }
}

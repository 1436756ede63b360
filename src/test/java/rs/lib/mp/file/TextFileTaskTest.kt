/*
 * Runs TextFileTaskFactory tasks on files in a temporary folder after TestSystem.start(), and
 * checks their state right after start() returns, so these tasks must end during that call. One
 * case reads an existing file's text. The other shows a missing file ending in a 'fileNotFound'
 * error, and an asset path with isNoFileOk set succeeding with null text.
 */
package rs.lib.mp.file

import testing.TestSystem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextFileTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        TestSystem.start()
    }

    @Test
    fun readsTheTextOfAFile() {
        val file = File(folder.root, "showcase.json")
        file.writeText("{\"version\": 3}")
        val task = TextFileTaskFactory.create(file.path)
        task.start()
        assertTrue(task.isSuccess)
        assertEquals("{\"version\": 3}", task.text)
    }

    @Test
    fun missingFileEndsInAnErrorOrNoTextWhenAllowed() {
        val path = File(folder.root, "missing.json").path
        val task = TextFileTaskFactory.create(path)
        task.start()
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        assertEquals("fileNotFound", task.error?.id)
        val allowed = TextFileTaskFactory.create("assets://missing.json")
        // Set before start(). The flag turns the missing asset into a success without text instead
        // of an error.
        allowed.isNoFileOk = true
        allowed.start()
        assertTrue(allowed.isSuccess)
        assertNull(allowed.text)
    }
}

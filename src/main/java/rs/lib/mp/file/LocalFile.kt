package rs.lib.mp.file

import java.io.File

/**
 * A file or folder on the device, named by its path; it need not exist yet.
 */
class LocalFile(val path: String) {
    /**
     * The platform's file.
     */
    val native: File
        get() = File(path)

    /**
     * Printing a LocalFile gives its path alone.
     */
    override fun toString(): String = path
}

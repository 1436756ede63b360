package rs.lib.mp.file

/**
 * A folder on the device, named by its path; it need not exist yet.
 */
class LocalDirectory(val path: String)

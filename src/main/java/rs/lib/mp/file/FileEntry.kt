package rs.lib.mp.file

/**
 * One file of a listing, named by its path.
 */
class FileEntry(val path: String)

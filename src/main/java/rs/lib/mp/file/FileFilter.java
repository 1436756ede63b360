/*
 * Predicate that decides whether a FileEntry is accepted; it returns true to keep the entry.
 */
package rs.lib.mp.file;

public interface FileFilter {
    boolean accept(FileEntry file);
}

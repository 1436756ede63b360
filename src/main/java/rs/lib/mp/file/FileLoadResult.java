/*
 * Pairs a file path with the RsError from loading it. Both fields are final and are set only by
 * the constructor.
 */
package rs.lib.mp.file;

import rs.lib.mp.RsError;

public final class FileLoadResult {

    private final RsError error;
    private final String path;

    public FileLoadResult(String path, RsError error) {
        this.path = path;
        this.error = error;
    }

    public final RsError getError() {
        return this.error;
    }

    public final String getPath() {
        return this.path;
    }
}

/*
 * Package-level constants: a tag string and a cap of three attempts.
 */
package yo.lib.mp.model.landscape;

/**
 * Holds file-level constants of DownloadRandomLandscapeWorker.
 */
public final class DownloadRandomLandscapeWorkerKt {
    private static final String RANDOM_LANDSCAPE_TAG = "random-landscape";
    static final int MAX_RANDOMIZE_VISTA_LANDSCAPE_ATTEMPT_COUNT = 3;
}

package yo.lib.mp.model.landscape;

/**
 * Holds file-level constants only; nothing here is read outside this class.
 */
public final class DownloadRandomLandscapeWorkerKt {
    private static final String RANDOM_LANDSCAPE_TAG = "random-landscape";
    private static final int MAX_RANDOMIZE_VISTA_LANDSCAPE_ATTEMPT_COUNT = 3;
}

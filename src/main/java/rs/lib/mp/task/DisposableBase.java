package rs.lib.mp.task;

/**
 * Base of objects that are disposed once: dispose() runs doDispose() the first time only.
 */
public abstract class DisposableBase {
    private boolean disposed;

    public final boolean isDisposed() {
        return disposed;
    }

    public final void dispose() {
        if (disposed) return;
        // Set before doDispose, so a dispose() called from inside doDispose returns at once.
        disposed = true;
        doDispose();
    }

    protected void doDispose() {
    }
}

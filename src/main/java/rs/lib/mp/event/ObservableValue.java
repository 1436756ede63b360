/*
 * Holds a current value and sends it through the inherited EventStream. setValue stores the value
 * before dispatching, so listeners see the new value, and it dispatches even when the value is
 * unchanged.
 */
package rs.lib.mp.event;

public final class ObservableValue<T> extends EventStream<T> {
    private T value;

    public ObservableValue(T value) {
        super();
        this.value = value;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(T value) {
        this.value = value;
        this.dispatch();
    }

    /**
     * Calls the listener with each value set from now on.
     */
    public final void observe(EventListener<T> listener) {
        add(listener);
    }

    public final void dispatch() {
        this.dispatch(this.value);
    }
}

/*
 * Single-method callback that receives an event of type T.
 */
package rs.lib.mp.event;

public interface EventListener<T> {
    void onEvent(T e);
}

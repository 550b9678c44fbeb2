/*
 * Immutable base that carries one value, which the data classes expose as their key or id.
 */
package app.autopilot.base;

public abstract class Holder<T> {
    private final T value;

    protected Holder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

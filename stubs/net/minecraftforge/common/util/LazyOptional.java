// Stand-in for Forge.
package net.minecraftforge.common.util;

import java.util.function.Supplier;

/** A value made on first use, until invalidated; empty when there is none. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private synchronized T resolve() {
        if (supplier == null) return null;
        // A null result is asked for again on the next call, where Forge throws.
        if (value == null) value = supplier.get();
        return value;
    }

    public boolean isPresent() {
        return supplier != null;
    }

    public T orElse(T other) {
        T v = resolve();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X {
        T v = resolve();
        if (v == null) throw exception.get();
        return v;
    }

    /**
     * There are no listeners to tell, unlike Forge's invalidate.
     */
    public synchronized void invalidate() {
        if (this != EMPTY) {
            supplier = null;
            value = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }
}

/*
 * Iterator with no elements: for every kind, hasNext returns false and next throws
 * NoSuchElementException. The kind changes only remove. Kind 0 throws IllegalStateException, as an
 * iterator does when next was never called, and every other kind throws
 * UnsupportedOperationException. INSTANCE is the shared kind-0 iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class EmptyIterator implements Iterator {
    public final int kind;

    public EmptyIterator(int kind) {
        this.kind = kind;
    }

    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }

    public final Object next() {
        switch (this.kind) {
            case 0:
                throw new NoSuchElementException();
            case 1:
                throw new NoSuchElementException();
            default:
                throw new NoSuchElementException();
        }
    }

    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException();
            case 1:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final EmptyIterator INSTANCE = new EmptyIterator(0);
}

/*
 * Shares one upstream subscription among many downstream observers through a single
 * PublishConnection kept in an atomic reference. subscribeActual finds or installs the current
 * connection and adds an InnerDisposable to its subscriber array, or replays the end signal if the
 * connection has already terminated. withCurrent finds the connection, or replaces a disposed one,
 * and hands it to a consumer. Only the caller that first flips the connection's connectStarted
 * flag then subscribes the source to it. clearIfDisposed removes a disposed connection so the next
 * call creates a new one.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CachedPublisher extends Observable
{
    public final Source source;
    /**
     * Holds the live connection or null, and changes only by compare-and-set, so concurrent
     * callers all end up with the same instance.
     */
    public final AtomicReference<PublishConnection> current;
    
    public CachedPublisher(final Source source) {
        this.source = source;
        this.current = new AtomicReference<PublishConnection>();
    }
    
    @Override
    public final void subscribeActual(final DownstreamObserver observer) {
        PublishConnection connection;
        outer:
        while (true) {
            final AtomicReference<PublishConnection> current = this.current;
            if ((connection = current.get()) != null) {
                break;
            }
            final PublishConnection created = new PublishConnection(current);
            // The swap is retried only while the reference still holds the value read; if another
            // thread installed a connection meanwhile, the outer loop rereads and uses that one.
            do {
                if (current.compareAndSet(connection, created)) {
                    connection = created;
                    break outer;
                }
            } while (current.get() == connection);
        }
        final InnerDisposable inner = new InnerDisposable(observer, connection);
        // onSubscribe runs before the inner joins the array, so the observer may dispose it early;
        // the isDisposed check after the add covers that case.
        observer.onSubscribe(inner);
        while (true) {
            // Copy-on-write: a new array one slot longer is built and swapped in, and a failed
            // swap rebuilds from the fresh array.
            final InnerDisposable[] existing = (InnerDisposable[]) connection.get();
            // A terminated connection takes no new subscribers; the observer gets the stored
            // error, or completion when the error is null.
            if (existing == PublishConnection.TERMINATED) {
                final Throwable error = connection.error;
                if (error != null) {
                    observer.onError(error);
                }
                else {
                    observer.onComplete();
                }
                return;
            }
            final int length = existing.length;
            final InnerDisposable[] updated = new InnerDisposable[length + 1];
            System.arraycopy(existing, 0, updated, 0, length);
            updated[length] = inner;
            if (connection.compareAndSet(existing, updated)) {
                break;
            }
        }
        // If disposal came before the add, the inner is passed to connection.remove so it does not
        // stay in the array.
        if (inner.isDisposed()) {
            connection.remove(inner);
        }
    }
    
    @Override
    public final void withCurrent(final ConnectionConsumer consumer) {
        PublishConnection connection;
        outer:
        while (true) {
            final AtomicReference<PublishConnection> current = this.current;
            connection = current.get();
            // Unlike subscribeActual, a disposed connection is replaced here, so a connect after
            // an earlier run has ended starts a new connection.
            if (connection != null && !connection.isDisposed()) {
                break;
            }
            final PublishConnection created = new PublishConnection(current);
            do {
                if (current.compareAndSet(connection, created)) {
                    connection = created;
                    break outer;
                }
            } while (current.get() == connection);
        }
        final AtomicBoolean connectFlag = connection.connectStarted;
        boolean doConnect = false;
        // The plain read skips the compare-and-set once connecting has begun; only the thread
        // whose compare-and-set wins gets doConnect true, so the source is subscribed at most once
        // per connection.
        if (!connectFlag.get()) {
            doConnect = connectFlag.compareAndSet(false, true);
        }
        try {
            consumer.accept(connection);
        }
        catch (final Throwable cause) {
            // Fatal errors propagate as they are and others go through wrapOrThrow; either way the
            // source is not subscribed.
            ErrorUtils.throwIfFatal(cause);
            throw ThrowableUtils.wrapOrThrow(cause);
        }
        if (doConnect) {
            // The consumer has already received the connection before this subscribe call runs.
            this.source.subscribe(connection);
        }
    }
    
    @Override
    public final void clearIfDisposed() {
        final AtomicReference<PublishConnection> atomicReference = this.current;
        final PublishConnection connection = atomicReference.get();
        while (connection != null) {
            // Only a disposed connection is cleared; if the compare-and-set fails but the same
            // connection is still stored, the loop tries again, and if a different one replaced
            // it, that one is left in place.
            if (!connection.isDisposed() || atomicReference.compareAndSet(connection, null)) {
                break;
            }
            if (atomicReference.get() == connection) {
                continue;
            }
            break;
        }
    }
}

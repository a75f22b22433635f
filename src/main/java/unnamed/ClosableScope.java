/*
 * Coroutine scope whose context is built lazily and which can be closed only once. close uses an
 * atomic compare-and-set on the closed field, so just the first call goes on. That call looks up
 * the job element in the context and completes it if it is a CompletableTask; otherwise it does
 * nothing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.jetbrains.annotations.NotNull;

public abstract class ClosableScope implements CoroutineCloseable {
    private volatile int closed = 0;
    /**
     * The updater must name the volatile int field exactly; if closed is renamed, newUpdater
     * throws when the class loads.
     */
    public static final AtomicIntegerFieldUpdater CLOSED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(ClosableScope.class, "closed");
    @NotNull
    public final EngineDispatcher dispatcherHolder = DispatcherHolder.instance;
    @NotNull
    public final LazyValue contextLazy = Preconditions.lazy(new IndexedLambda(this, 25));

    @Override
    public void close() {
        // A second call, or a losing concurrent call, fails the 0-to-1 swap and returns at once.
        if (!CLOSED_UPDATER.compareAndSet(this, 0, 1)) {
            return;
        }
        ContextElement element = this.getCoroutineContext().get(ContextKeys.job);
        CompletableTask task;
        if (element instanceof CompletableTask) {
            task = (CompletableTask)element;
        } else {
            task = null;
        }
        if (task == null) {
            return;
        }
        ((TaskImpl) task).complete();
    }

    @Override
    @NotNull
    public CoroutineContextMap getCoroutineContext() {
        return (CoroutineContextMap)this.contextLazy.getValue();
    }

}

/*
 * Completes a pending future with the value of another listenable result once this task runs.
 */
package unnamed;

public final class ValueCompletionTask implements Runnable
{
    public final PendingFuture target;
    public final ListenableResult producer;
    
    public ValueCompletionTask(final PendingFuture target, final ListenableResult producer) {
        this.target = target;
        this.producer = producer;
    }
    
    @Override
    public final void run() {
        // Acts only while the target's value is still this task; the compare-and-set then swaps in
        // the producer's value, so only the path that wins the swap calls complete.
        if (this.target.value == this) {
            final Object value = BaseFuture.getFutureValue(this.producer);
            if (BaseFuture.HELPER.casValue(this.target, this, value)) {
                BaseFuture.complete(this.target);
            }
        }
    }
}

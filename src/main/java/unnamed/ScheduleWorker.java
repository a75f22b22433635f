/*
 * Hands out one pooled thread worker per instance and returns that worker to the pool's expiring
 * queue when disposed. The constructor reuses a queued expiring worker or creates and registers a
 * new one, and uses the shutdown worker once the pool's worker set is disposed. Scheduled tasks
 * are tracked in disposables so that dispose cancels them together. The worker is released once,
 * either inline or by scheduling run on the worker itself.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScheduleWorker extends TaskWorker implements Runnable {
   public final AtomicBoolean disposed = new AtomicBoolean();
   public final WorkerPool parent;
   public final DisposableSet disposables;
   public final PooledWorker scheduledRunnable;

   public ScheduleWorker(WorkerPool parent) {
      this.parent = parent;
      disposables = new DisposableSet(0);
      PooledWorker worker;
      if (!parent.allWorkers.disposed) {
         // Reuse an expiring worker if one is queued, else create a new one
         do {
            if (parent.expiringWorkerQueue.isEmpty()) {
               worker = new PooledWorker(parent.threadFactory);
               parent.allWorkers.add(worker);
               break;
            }
            // poll can return null if another thread emptied the queue after the isEmpty check, so
            // the loop retries.
            worker = (PooledWorker) parent.expiringWorkerQueue.poll();
         } while (worker == null);
      } else {
         worker = PoolScheduler.SHUTDOWN_WORKER;
      }
      scheduledRunnable = worker;
   }

   @Override
   public final DisposableHandle schedule(Runnable runnable, long delay, TimeUnit unit) {
      // After disposal, new tasks are refused with an empty handle.
      if (disposables.disposed) {
         return EmptyHandle.INSTANCE;
      }
      return scheduledRunnable.scheduleActual(runnable, delay, unit, disposables);
   }

   @Override
   public final void dispose() {
      // compareAndSet makes the release happen once, even under repeated or concurrent dispose.
      if (disposed.compareAndSet(false, true)) {
         disposables.dispose();
         if (PoolScheduler.SCHEDULED_RELEASE) {
            TimeUnit unit = TimeUnit.NANOSECONDS;
            this.scheduledRunnable.scheduleActual(this, 0L, unit, null);
         } else {
            WorkerPool pool = this.parent;
            long expiration = System.nanoTime() + pool.keepAliveTime;
            PooledWorker worker = this.scheduledRunnable;
            worker.expirationTime = expiration;
            pool.expiringWorkerQueue.offer(worker);
         }
      }
   }

   @Override
   public final boolean isDisposed() {
      return disposed.get();
   }

   @Override
   public final void run() {
      WorkerPool pool = this.parent;
      long expiration = System.nanoTime() + pool.keepAliveTime;
      PooledWorker worker = this.scheduledRunnable;
      worker.expirationTime = expiration;
      pool.expiringWorkerQueue.offer(worker);
   }
}

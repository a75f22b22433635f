/*
 * Coroutine dispatcher that runs tasks posted to an Android Handler, in step with Choreographer
 * frames. dispatch appends a task to a lock-guarded queue. When no drain is pending, it posts the
 * shared callback to the handler and, once, as a frame callback. drainQueue takes tasks one at a
 * time under the lock and runs each one outside it. It loops until it finds the queue empty while
 * holding the lock, and only then clears the scheduled flag.
 */
package unnamed;

import android.os.Handler;
import android.view.Choreographer;

import java.util.ArrayList;

public final class ChoreographerDispatcher extends CoroutineDispatcherBase {
   public static final LazyValue DEFAULT_SCHEDULER = Preconditions.lazy(SingletonLambdas.dispatcherFactory);
   public static final DispatcherCompanion FACTORY = new DispatcherCompanion(0);
   /**
    * True from the moment dispatch posts a drain until drainQueue sees an empty queue under the
    * lock; while it is true, dispatch only enqueues.
    */
   public boolean scheduled;
   /**
    * Set by dispatch just before it posts the frame callback; while it is true, dispatch skips
    * that post.
    */
   public boolean frameScheduled;
   public final Choreographer choreographer;
   public final Handler handler;
   public final Object lock;
   public final ArrayQueue queue;
   public ArrayList pendingTasks;
   public ArrayList pendingFrameTasks;
   public final DispatchCallback frameCallback;
   public final ChoreographerClock runnableCallback;

   public ChoreographerDispatcher(Choreographer choreographer, Handler handler) {
      this.choreographer = choreographer;
      this.handler = handler;
      this.lock = new Object();
      this.queue = new ArrayQueue();
      this.pendingTasks = new ArrayList();
      this.pendingFrameTasks = new ArrayList();
      this.frameCallback = new DispatchCallback(this);
      this.runnableCallback = new ChoreographerClock(choreographer, this);
   }

   // Runs queued tasks until the queue is found empty under the lock.
   public static final void drainQueue(ChoreographerDispatcher dispatcher) {
      boolean hasMore;
      do {
         // Each task runs without the lock held, so other threads can keep enqueueing while it
         // runs.
         for (Runnable runnable = dispatcher.nextRunnable(); runnable != null; runnable = dispatcher.nextRunnable()) {
            runnable.run();
         }
         // The emptiness check and the clearing of scheduled share the lock that dispatch uses. A
         // task added after the inner loop ends is therefore either seen here, which repeats the
         // loop, or sees scheduled as false in dispatch and causes a new post.
         synchronized (dispatcher.lock) {
            if (dispatcher.queue.isEmpty()) {
               hasMore = false;
               dispatcher.scheduled = false;
            } else {
               hasMore = true;
            }
         }
      } while (hasMore);
   }

   public final Runnable nextRunnable() {
      Runnable runnable;
      synchronized (this.lock) {
         ArrayQueue queue = this.queue;
         // Returns null on an empty queue, and that null ends the inner loop in drainQueue.
         runnable = (Runnable) (queue.isEmpty() ? null : queue.removeFirst());
      }
      return runnable;
   }

   public final void dispatch(CoroutineContextMap context, Runnable block) {
      synchronized (this.lock) {
         this.queue.addLast(block);
         // Only the first dispatch after a drain finishes posts the callback; later calls just add
         // to the queue.
         if (!this.scheduled) {
            this.scheduled = true;
            this.handler.post((Runnable)this.frameCallback);
            if (!this.frameScheduled) {
               this.frameScheduled = true;
               this.choreographer.postFrameCallback((Choreographer.FrameCallback)this.frameCallback);
            }
         }
      }
   }
}

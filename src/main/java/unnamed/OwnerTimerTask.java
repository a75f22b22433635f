/*
 * TimerTask that invokes its owner's callback each time the timer runs it. It reads owner.callback
 * at run time, not at construction.
 */
package unnamed;

import java.util.TimerTask;

public final class OwnerTimerTask extends TimerTask {
   public final TimerOwner owner;

   public OwnerTimerTask(TimerOwner owner) {
      super();
      this.owner = owner;
   }

   public final void run() {
      this.owner.callback.invoke();
   }
}

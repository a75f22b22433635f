/*
 * One class implements many callback interfaces and picks its behaviour from the kind given at
 * construction, forwarding each call to a static handler. A kind number means something only for
 * the interface it is called through: kind 3 reaches StartPageActivity through onResult but
 * TitleManagerImpl through accept. A kind that is not listed still runs each method's default
 * branch instead of failing. Arguments are cast without checks, so a wrong type throws
 * ClassCastException.
 */
package unnamed;

import com.google.firebase.datatransport.TransportRegistrar;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.appupdatemanager.SyneniaUpgradeManager;
import se.synenia.media.reader.billing.model.PurchaseResult;
import se.synenia.media.reader.thread.JobComparator;
import se.synenia.media.reader.thread.WorkerThread;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.utils.IndefiniteAnimator;
import se.synenia.media.reader.utils.TwoArgFunction;
import se.synenia.media.reader.utils.ZoomTracker;
import se.synenia.media.reader.widget.ZoomView;

public final class DispatchFunction implements ConsumerCallback, CheckCallback, ResultCallback, TwoArgFunction, FailureCallback, TransformCallback, SubscribeCallback, PairCallback, FactoryCallback, JobComparator, PredicateCallback {
   /**
    * Chooses the branch in every switch below and stays fixed for the object's life.
    */
   public final int kind;

   public DispatchFunction(int kind) {
      this.kind = kind;
   }

   public void onResult(Object p) {
      int kind = this.kind;
      ActivityResult result = (ActivityResult)p;
      // Kind 3 goes to StartPageActivity; every other kind goes to SyneniaUpgradeManager.
      switch (kind) {
         case 3:
            StartPageActivity.onActivityResultReceived(result);
            return;
         default:
            SyneniaUpgradeManager.onUpdateResult(result);
      }
   }

   /**
    * Kinds 0, 1, 4 and 7 go to their own StartPageActivity handlers and return. Every other kind,
    * listed or not, breaks out and passes the argument to TitleManagerImpl.onTitlesError as a
    * Throwable. Kind 4 is the only kind whose argument is a PurchaseResult.
    */
   public void accept(Object p) {
      switch (this.kind) {
         case 0:
            StartPageActivity.onLoadFailed((Throwable)p);
            return;
         case 1:
            StartPageActivity.onUpdateFailed((Throwable)p);
            return;
         case 2:
         case 3:
         case 5:
         case 6:
         case 8:
         case 9:
         default:
            break;
         case 4:
            StartPageActivity.onPurchaseResult((PurchaseResult)p);
            return;
         case 7:
            StartPageActivity.onRefreshFailed((Throwable)p);
            return;
      }

      TitleManagerImpl.onTitlesError((Throwable)p);
   }

   /**
    * Kinds 10 to 12 pick a Set or List handler; any other kind takes the convertList path, so its
    * argument must be a List.
    */
   public Object applyTransform(Object t) {
      switch(this.kind) {
      case 10:
         return TitleManagerImpl.processSet((Set)t);
      case 11:
         return TitleManagerImpl.processList((List)t);
      case 12:
         return TitleManagerImpl.convertSet((Set)t);
      default:
         return TitleManagerImpl.convertList((List)t);
      }
   }

   /**
    * Does nothing for every kind.
    */
   public void onFailure(Exception e) {
   }

   /**
    * Kind 2 checks a count and every other kind checks a position; the argument must be an
    * Integer.
    */
   public boolean check(Serializable p) {
      int kind = this.kind;
      Integer value = (Integer)p;
      switch (kind) {
         case 2:
            return StartPageActivity.acceptsCount(value);
         default:
            return StartPageActivity.acceptsPosition(value);
      }
   }

   /**
    * This overloads equals with two Runnable parameters for JobComparator. It does not override
    * Object.equals, and it ignores kind.
    */
   public boolean equals(Runnable runnable, Runnable t) {
      return WorkerThread.compareJobs(runnable, t);
   }

   public void subscribe(SourceEmitter emitter) {
      TitleManagerImpl.subscribeTitles((SourceEmitterImpl)emitter);
   }

   /**
    * Kinds 22 and 23 choose TransportRegistrar.c and b; every other kind uses a.
    */
   public Object create(DependencyContainer input) {
      switch (this.kind) {
         case 22:
            return TransportRegistrar.c(input);
         case 23:
            return TransportRegistrar.b(input);
         default:
            return TransportRegistrar.a(input);
      }
   }

   public void apply(Object first, Object second) {
      StartPageActivity.mergeLists((List)first, (List)second);
   }

   /**
    * Kind 27 tests the value with ZoomTracker; every other kind tests it with ZoomView.
    */
   public boolean apply(Object p) {
      int kind = this.kind;
      IndefiniteAnimator.Value value = (IndefiniteAnimator.Value)p;
      switch (kind) {
         case 27:
            return ZoomTracker.matchesValue(value);
         default:
            return ZoomView.acceptsValue(value);
      }
   }

   /**
    * Shared instances for kinds 16 to 20. None of these kinds has its own case in any switch
    * above, so each one always takes the default branches.
    */
   public static final DispatchFunction KIND_16 = new DispatchFunction(16);
   public static final DispatchFunction KIND_17 = new DispatchFunction(17);
   public static final DispatchFunction KIND_18 = new DispatchFunction(18);
   public static final DispatchFunction KIND_19 = new DispatchFunction(19);
   public static final DispatchFunction KIND_20 = new DispatchFunction(20);
}

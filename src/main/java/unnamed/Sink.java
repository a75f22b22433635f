/*
 * Single-method callback that takes one SinkItem per call.
 */
package unnamed;

public interface Sink {
   void accept(SinkItem item);
}

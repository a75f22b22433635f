/*
 * Declares two operation entry points, each taking a context, input and continuation handle.
 */
package unnamed;

public interface SuspendableOperation extends BaseOperation {
   Object execute(OperationContext context, InputData input, ContinuationHandle continuation);

   Object executeFrom(OperationContext context, InputData input, ContinuationHandle continuation);
}

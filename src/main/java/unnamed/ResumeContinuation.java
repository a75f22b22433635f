/*
 * Continuation for a suspending call on the owner. When resumed, it stores the incoming value,
 * flags label and re-enters owner.execute with itself. That lets execute continue from the saved
 * label.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public Object result0;
    public Object result1;
    public Object result2;
    public Object invokeResult;
    public int label;
    public final ResumeOwner owner;
    public FrameData frame;
    public StateHolder state;

    public ResumeContinuation(ResumeOwner owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.invokeResult = result;
        // Marks the call as a resumption of the state machine.
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}

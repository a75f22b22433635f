/*
 * Lazily builds an error message naming the owner's expected value and the character actually
 * found; the text is assembled only when invoke is called.
 */
package unnamed;

public final class ExpectedCharMessage extends LambdaBase implements Producer
{
    public final char found;
    public final CharExpectation owner;
    
    public ExpectedCharMessage(final CharExpectation owner, final char found) {
        super(0);
        this.owner = owner;
        this.found = found;
    }
    
    @Override
    public final Object invoke() {
        return "Expected " + this.owner.expected + " but got " + this.found;
    }
}

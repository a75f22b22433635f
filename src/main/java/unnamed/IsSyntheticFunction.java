/*
 * Function-reference object for Member.isSynthetic: one shared arity-1 INSTANCE reports the name,
 * JVM signature and owning class (from ReflectionSupport.factory), and invoke casts its argument
 * to Member, null-checks it under the name "p0" and returns the boxed boolean.
 */
package unnamed;

import java.lang.reflect.Member;

public final class IsSyntheticFunction extends FunctionReferenceBase implements UnaryFunction {
    public static final IsSyntheticFunction INSTANCE;

    public IsSyntheticFunction(int arity) {
        super(arity);
    }

    @Override
    public final String getName() {
        return "isSynthetic";
    }

    @Override
    public final DeclarationContainer getOwner() {
        return ReflectionSupport.factory.getKotlinClass(Member.class);
    }

    @Override
    public final String getSignature() {
        // JVM method descriptor: empty parentheses mean no parameters, and Z means a boolean
        // return.
        return "isSynthetic()Z";
    }

    @Override  // UnaryFunction
    public final Object invoke(Object argument) {
        Member member = (Member)argument;
        Preconditions.checkNotNullParameter(member, "p0");
        return member.isSynthetic();
    }

    static {
        INSTANCE = new IsSyntheticFunction(1);
    }
}

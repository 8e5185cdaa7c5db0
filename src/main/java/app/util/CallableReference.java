/*
 * Subclasses FunctionReference with three constructors that pass arity, owner class, name,
 * signature, receiver and flags to the superclass, using NO_RECEIVER where no receiver is given.
 */
package app.util;

public class CallableReference
        extends  FunctionReference {
    public CallableReference(int arity, DeclarationContainer container, String name, String signature) {
        // The container must also be a ClassBasedDeclarationContainer or the cast throws; flags is
        // 0 for a ClassDeclaration and 1 for any other container.
        super(arity, AbstractCallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) container).getJavaClass(), name, signature, !(container instanceof ClassDeclaration) ? 1 : 0);
    }

    public CallableReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, AbstractCallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    public CallableReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}

/*
 * Holds one shared descriptor, built over a LockingStorageManager labelled "FallbackBuiltIns" and
 * initialised with true in the static initialiser before it is published; its declaration filter
 * is always DeclarationFilters.DEFAULT.
 */
package unnamed;

public final class FallbackModuleDescriptor extends BuiltInsBase {
    public static final FallbackModuleDescriptor fallback;

    static {
        FallbackModuleDescriptor descriptor = new FallbackModuleDescriptor(new LockingStorageManager("FallbackBuiltIns"));
        descriptor.initialize(true);
        fallback = descriptor;
    }

    @Override
    public final DeclarationFilter getDeclarationFilter() {
        return DeclarationFilters.DEFAULT;
    }

    public FallbackModuleDescriptor(LockingStorageManager storageManager) {
        super(storageManager);
    }
}

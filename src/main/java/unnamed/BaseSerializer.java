/*
 * Abstract base that fixes the IndexedBase constructor argument at 0 for every serializer
 * subclass.
 */
package unnamed;

public abstract class BaseSerializer extends IndexedBase {
    protected BaseSerializer() {
        super(0);
    }
}

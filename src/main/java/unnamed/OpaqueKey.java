/*
 * Value wrapper around one string key; two instances are equal and hash alike exactly when their
 * keys match.
 */
package unnamed;

public final /* data */ class OpaqueKey {
    public final String key;

    public OpaqueKey(String key) {

        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OpaqueKey)) return false;
        OpaqueKey other = (OpaqueKey)o;
        if (!Preconditions.areEqual(this.key, other.key)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null key makes this throw NullPointerException.
        return key.hashCode();
    }

    @Override
    public final String toString() {
        return StringFormatting.appendAndClose(new StringBuilder("OpaqueKey(key="), key, ')');
    }
}

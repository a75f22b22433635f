/*
 * Serializer factory whose createSerializer never returns: throw null raises a
 * NullPointerException on every call, whatever the list holds.
 */
package unnamed;

import java.util.List;

import kotlinx.serialization.KSerializer;

public final class GenericSerializerFactory extends SerializerFactory
{
    @Override
    public final KSerializer createSerializer(final List list) {
        throw null;
    }
}

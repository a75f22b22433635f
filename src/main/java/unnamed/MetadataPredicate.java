/*
 * Predicate whose test casts the value to AnnotatedAndMetadata and returns the result of
 * StdKeyDeserializers.a. The and, negate and or methods forward to the j$ companion helpers that
 * supply Predicate's default methods. Because of this, composition works the same way as with the
 * default interface methods.
 */
package unnamed;

import com.fasterxml.jackson.databind.deser.std.StdKeyDeserializers;
import com.fasterxml.jackson.databind.introspect.AnnotatedAndMetadata;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final class MetadataPredicate implements Predicate {
   public boolean test(final Object value) {
      return StdKeyDeserializers.a((AnnotatedAndMetadata)value);
   }

   public Predicate and(final Predicate other) {
      return Predicate$_CC.$default$and(this, other);
   }

   public Predicate negate() {
      return Predicate$_CC.$default$negate(this);
   }

   public Predicate or(final Predicate other) {
      return Predicate$_CC.$default$or(this, other);
   }
}

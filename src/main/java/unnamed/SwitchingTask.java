/*
 * A Producer that runs one of three unrelated jobs chosen by kind, with first and second as
 * untyped inputs cast per case. Kind 0 builds a simple type from a class descriptor's type
 * constructor, with a lazily computed scope. Kind 1 substitutes every item of a source into a
 * result set. Any other kind reads HTTP/2 frames until the reader stops, then closes the session
 * with codes that reflect how reading ended.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SwitchingTask implements Producer
{
    public final Object first;
    public final Object second;
    public final int kind;
    
    public SwitchingTask(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                final TypeAttributeSet attributes = TypeAttributeSet.EMPTY;
                final TypeConstructorInfo constructor = ((ClassDescriptorBase) this.first).getTypeConstructor();
                final List arguments = Collections.emptyList();
                // The scope callback is given this task, so the member scope is produced later by
                // the callback rather than while the type is built here.
                final ScopeCallback scopeCallback = new ScopeCallback(this, 0);
                final StorageManager noLocks = LockBasedStorage.NO_LOCKS;
                return TypeFactory.simpleType(new LazyScope(noLocks, scopeCallback), attributes, constructor, arguments, false);
            }
            case 1: {
                final ResultSet results = new ResultSet();
                // The casts are unchecked: first must be a SubstitutableSource and second a
                // TypeSubstitutor, otherwise a ClassCastException is thrown.
                for (final Substitutable item : (Collection<Substitutable>) ((SubstitutableSource) this.first).getSubstitutables()) {
                    results.add(item.substitute((TypeSubstitutor) this.second));
                }
                return results;
            }
            default: {
                final Http2Session session = (Http2Session) this.first;
                final FrameReader reader = (FrameReader) this.second;
                // Both codes stay INTERNAL_ERROR only when something other than an IOException
                // escapes the try, and the finally block still closes with them.
                Http2ErrorCode connectionCode = Http2ErrorCode.INTERNAL_ERROR;
                Http2ErrorCode streamCode = Http2ErrorCode.INTERNAL_ERROR;
                IOException error = null;
                try {
                    // The first frame must be the SETTINGS preface; if nextFrame returns false, an
                    // IOException is thrown and handled as a protocol error.
                    if (!reader.nextFrame(true, this)) {
                        throw new IOException("Required SETTINGS preface not received");
                    }
                    // After the preface, frames are read with this task passed to nextFrame until
                    // it returns false.
                    while (reader.nextFrame(false, this)) {}
                    // Reaching this point means reading ended without an exception, so the
                    // connection closes with NO_ERROR and the streams with CANCEL.
                    connectionCode = Http2ErrorCode.NO_ERROR;
                    streamCode = Http2ErrorCode.CANCEL;
                }
                catch (final IOException e) {
                    error = e;
                    connectionCode = Http2ErrorCode.PROTOCOL_ERROR;
                    streamCode = Http2ErrorCode.PROTOCOL_ERROR;
                }
                finally {
                    // Runs on success, on IOException and on any other exception, closing the
                    // session before the reader.
                    session.close(connectionCode, streamCode, error);
                    IoUtils.closeQuietly(reader);
                }
                return UnitValue.INSTANCE;
            }
        }
    }
}

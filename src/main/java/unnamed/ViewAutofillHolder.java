/*
 * Keeps a View alongside a session object, which is either a ContentCaptureSession or a lazily
 * created value, and makes autofill ids for virtual children of that view.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.Choreographer;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;
import android.view.inputmethod.CursorAnchorInfo;

import androidx.compose.ui.platform.AndroidComposeView;

import j$.util.Objects;

import java.util.ArrayList;

public final class ViewAutofillHolder
{
    public final Object session;
    public final View view;
    
    public ViewAutofillHolder(final ContentCaptureSession session, final View view) {
        this.session = session;
        this.view = view;
    }
    
    public final AutofillId autofillId(final long n) {
        // ContentCaptureSession exists only from API 29, so older devices get null.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        // This cast holds only for holders built with the session constructor, since the other
        // constructor stores a lazy value in this field.
        final ContentCaptureSession session = (ContentCaptureSession)this.session;
        final AutofillIdWrapper wrapper = ViewAutofill.getAutofillId(this.view);
        // Throws NullPointerException when the view yields no autofill id wrapper, rather than
        // passing null on.
        Objects.requireNonNull(wrapper);
        return ContentCaptureApi29.newAutofillId(session, (AutofillId)wrapper.wrapped, n);
    }
    
    public ViewAutofillHolder(final View view, final AndroidComposeView androidComposeView) {
        new InputMethodManagerWrapper(view);
        Choreographer.getInstance();
        this.view = view;
        final long range = TextRanges.ZERO;
        final RichText text = new RichText("", null, null, null);
        new FieldValue(text, range, null);
        new ArrayList();
        // session holds a lazy value whose initializer receives this holder, so it is not computed
        // while the constructor runs.
        this.session = KtUtils.lazy(LazyMode.NONE, new IndexedCallback(this, 18));
        new CursorAnchorInfo.Builder();
        MatrixValues.create();
        new Matrix();
    }
}

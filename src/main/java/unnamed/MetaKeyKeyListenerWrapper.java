/*
 * Wraps another KeyListener and intercepts only key-down for delete and forward delete; every
 * other callback, and any key-down that is not consumed, goes unchanged to the delegate. On
 * key-down, KeyEventHelper.delete is tried first, with true for forward delete and false for
 * backward delete. If it reports a deletion, the meta state is adjusted and the delegate is
 * skipped.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class MetaKeyKeyListenerWrapper implements KeyListener {
    public final KeyListener delegate;
    public final ComposeConverter metaState;

    public MetaKeyKeyListenerWrapper(KeyListener keyListener) {
        ComposeConverter composeConverter = new ComposeConverter(3);
        this.delegate = keyListener;
        this.metaState = composeConverter;
    }

    @Override  // android.text.method.KeyListener
    public void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    @Override  // android.text.method.KeyListener
    public int getInputType() {
        return this.delegate.getInputType();
    }

    @Override  // android.text.method.KeyListener
    public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {
        boolean deleted;
        this.metaState.getClass();
        boolean handled = false;
        // Only keycodes 112 and 0x43 (67) try a deletion; every other key leaves deleted false.
        switch(keyCode) {
            case 112: {
                // forward delete
                deleted = KeyEventHelper.delete(editable, event, true);
                break;
            }
            case 0x43: {
                // delete
                deleted = KeyEventHelper.delete(editable, event, false);
                break;
            }
            default: {
                deleted = false;
            }
        }
        if(deleted) {
            // The standard Android call that resets meta states that are no longer held down, run
            // once this listener has handled the press itself.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
            handled = true;
        }
        // The || short-circuits, so the delegate sees the key only when neither delete path
        // consumed it.
        return handled || this.delegate.onKeyDown(view, editable, keyCode, event);
    }

    @Override  // android.text.method.KeyListener
    public boolean onKeyOther(View view, Editable editable, KeyEvent event) {
        return this.delegate.onKeyOther(view, editable, event);
    }

    @Override  // android.text.method.KeyListener
    public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
        return this.delegate.onKeyUp(view, editable, keyCode, event);
    }
}

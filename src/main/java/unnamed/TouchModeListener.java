/*
 * Listens for touch-mode changes and writes a new InputModeValue into the inputMode of a holder
 * taken from the Compose view. It stores 1 while in touch mode and 2 otherwise, creating a fresh
 * value object on every change.
 */
package unnamed;

import android.view.ViewTreeObserver;

import androidx.compose.ui.platform.AndroidComposeView;

public final class TouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
   public final AndroidComposeView view;

   public TouchModeListener(AndroidComposeView view) {
      this.view = view;
   }

   public final void onTouchModeChanged(boolean isInTouchMode) {
      InputModeHolder holder = this.view.q0;
      int mode = isInTouchMode ? 1 : 2;
      InputModeValue value = new InputModeValue(mode);
      holder.inputMode.setValue(value);
   }
}

/*
 * Three states; declaration order gives their ordinals 0, 1 and 2.
 */
package unnamed;

public enum TransitionState {
    PreEnter,
    Visible,
    PostExit
}

/*
 * Names the touchpad's gesture phases, which the view and its delayed actions compare and set.
 */
package motion;

/** Where a touch on the touchpad stands, from the first finger down to the last finger up. */
public enum GestureState {
    IDLE,
    PENDING,
    HOLD,
    DRAG,
    SINGLE_MOVE,
    SCROLL,
    PINCH,
    ROTATE,
    THREE_PENDING,
    THREE_DRAG
}

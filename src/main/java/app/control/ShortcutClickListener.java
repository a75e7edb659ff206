/*
 * Sends one fixed key or key combination to the host through HidController on each click, chosen
 * by the action number given at construction. Named combos take both their modifier and keycode
 * from HidKeycodes. Single keys pass modifier 0 with a keycode constant, and two cases pass bare
 * numbers. Any action outside 0 to 19 falls out of the switch to the undo combination.
 */
package app.control;

import android.view.View;

import com.milarix.phonemouse.hid.HidController;
import com.milarix.phonemouse.hid.HidKeycodes;

/** 按编号向电脑发送对应的按键或组合键。 */
public final class ShortcutClickListener implements View.OnClickListener {
    /**
     * Fixed per listener and matched against the switch on every click, so a new shortcut needs
     * its own case number.
     */
    public final int action;

    public ShortcutClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Each case returns right after its tapCombo call, so exactly one combo is sent per click.
        switch (this.action) {
            case 0: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getSAVE().getModifier(), HidKeycodes.INSTANCE.getSAVE().getKeycode());
                return;
            }
            case 1: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getALT_TAB().getModifier(), HidKeycodes.INSTANCE.getALT_TAB().getKeycode());
                return;
            }
            case 2: {
                HidController.INSTANCE.tapCombo(8, 0);
                return;
            }
            case 3: {
                // From here through case 12 the modifier is 0, so each of these sends a lone key.
                HidController.INSTANCE.tapCombo(0, HidKeycodes.UP);
                return;
            }
            case 4: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.DOWN);
                return;
            }
            case 5: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.LEFT);
                return;
            }
            case 6: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.RIGHT);
                return;
            }
            case 7: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.SPACE);
                return;
            }
            case 8: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.ENTER);
                return;
            }
            case 9: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.TAB);
                return;
            }
            case 10: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.ESC);
                return;
            }
            case 11: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.BACKSPACE);
                return;
            }
            case 12: {
                HidController.INSTANCE.tapCombo(0, HidKeycodes.DELETE);
                return;
            }
            case 13: {
                // Cases 13 to 17, like 0 and 1, read the modifier and keycode from the same
                // HidKeycodes getter, which keeps each pair consistent.
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getPASTE().getModifier(), HidKeycodes.INSTANCE.getPASTE().getKeycode());
                return;
            }
            case 14: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getCOPY().getModifier(), HidKeycodes.INSTANCE.getCOPY().getKeycode());
                return;
            }
            case 15: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getCUT().getModifier(), HidKeycodes.INSTANCE.getCUT().getKeycode());
                return;
            }
            case 16: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getSELECT_ALL().getModifier(), HidKeycodes.INSTANCE.getSELECT_ALL().getKeycode());
                return;
            }
            case 17: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getPRESENT_BLACK_SCREEN().getModifier(), HidKeycodes.INSTANCE.getPRESENT_BLACK_SCREEN().getKeycode());
                return;
            }
            case 18: {
                HidController.INSTANCE.tapCombo(0, 26);
                return;
            }
            case 19: {
                HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getALT_TAB().getModifier(), HidKeycodes.INSTANCE.getALT_TAB().getKeycode());
                return;
            }
        }
        // Default for negative actions and anything above 19. For example, action 25 sends the
        // undo combination.
        HidController.INSTANCE.tapCombo(HidKeycodes.INSTANCE.getUNDO().getModifier(), HidKeycodes.INSTANCE.getUNDO().getKeycode());
    }
}

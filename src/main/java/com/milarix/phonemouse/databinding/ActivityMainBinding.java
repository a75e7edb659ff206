/*
 * Wraps the activity_main layout and holds each view it needs as a typed public final field, so
 * callers reach views without their own lookups or casts. inflate builds the view tree from
 * R.layout.activity_main and hands its root to bind. bind searches that tree for every required id
 * in turn and calls the private constructor only when all of them resolve, so a finished instance
 * never holds a null view. The first id that cannot be found stops the search with a
 * NullPointerException naming that id. The root itself must be a LinearLayout, because bind casts
 * it to one before building the instance.
 */
package com.milarix.phonemouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.milarix.phonemouse.R;
import com.milarix.phonemouse.ui.TouchpadView;

public final class ActivityMainBinding {
  /**
   * The top view handed to bind, stored after a cast to LinearLayout; it is exposed only through
   * getRoot and is not looked up by id like the other fields.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the view whose R.id entry has the same name, found by bind under
   * the root view; the constructor runs only after every lookup returned non-null, so none of them
   * can be null on a built instance.
   */
  @NonNull
  public final TextView btnConnect;

  @NonNull
  public final TextView btnLeft;

  @NonNull
  public final TextView btnMiddle;

  @NonNull
  public final TextView btnRecenter;

  @NonNull
  public final TextView btnRight;

  @NonNull
  public final TextView btnSendText;

  @NonNull
  public final TextView gyroInfo;

  @NonNull
  public final TextView gyroLeft;

  @NonNull
  public final TextView gyroRight;

  /**
   * The only EditText among the fields, so it is the only one typed for text entry without a
   * further cast.
   */
  @NonNull
  public final EditText kbInput;

  @NonNull
  public final TextView kbPreview;

  @NonNull
  public final TextView keyAltTab;

  @NonNull
  public final TextView keyBackspace;

  @NonNull
  public final TextView keyCopy;

  @NonNull
  public final TextView keyCut;

  @NonNull
  public final TextView keyDelete;

  @NonNull
  public final TextView keyDown;

  @NonNull
  public final TextView keyEnter;

  @NonNull
  public final TextView keyEsc;

  @NonNull
  public final TextView keyLeft;

  @NonNull
  public final TextView keyPaste;

  @NonNull
  public final TextView keyRight;

  @NonNull
  public final TextView keySave;

  @NonNull
  public final TextView keySelectAll;

  @NonNull
  public final TextView keySpace;

  @NonNull
  public final TextView keyTab;

  @NonNull
  public final TextView keyUndo;

  @NonNull
  public final TextView keyUp;

  @NonNull
  public final TextView keyWin;

  @NonNull
  public final TextView labelSensitivity;

  /**
   * The four panel fields are not all one type: three are LinearLayout but panelKeyboard is a
   * ScrollView, and the layout must declare each id with a matching class or the assignment in
   * bind fails.
   */
  @NonNull
  public final LinearLayout panelGyro;

  @NonNull
  public final ScrollView panelKeyboard;

  @NonNull
  public final LinearLayout panelPresent;

  @NonNull
  public final LinearLayout panelTouchpad;

  @NonNull
  public final TextView presentBlack;

  @NonNull
  public final TextView presentEnd;

  @NonNull
  public final TextView presentExit;

  /**
   * Typed as a FrameLayout, unlike the TextView and LinearLayout fields around it.
   */
  @NonNull
  public final FrameLayout presentGesture;

  @NonNull
  public final TextView presentStart;

  @NonNull
  public final TextView presentWhite;

  /**
   * Both seek bars are plain SeekBar widgets, so their ranges and progress values come from the
   * layout or from whoever configures them, not from this class.
   */
  @NonNull
  public final SeekBar seekGyro;

  @NonNull
  public final SeekBar seekSensitivity;

  @NonNull
  public final LinearLayout statusBar;

  /**
   * Typed only as View, so callers get the base View methods on it and need their own cast for
   * anything more specific.
   */
  @NonNull
  public final View statusDot;

  @NonNull
  public final TextView statusHint;

  @NonNull
  public final TextView statusText;

  /**
   * The four switches are SwitchCompat from AppCompat rather than the platform Switch, and the
   * layout must use that class under these ids.
   */
  @NonNull
  public final SwitchCompat switchEnterAfter;

  @NonNull
  public final SwitchCompat switchGyro;

  @NonNull
  public final SwitchCompat switchInvertX;

  @NonNull
  public final SwitchCompat switchInvertY;

  @NonNull
  public final LinearLayout tabGyro;

  @NonNull
  public final LinearLayout tabKeyboard;

  @NonNull
  public final LinearLayout tabPresent;

  @NonNull
  public final LinearLayout tabRow;

  @NonNull
  public final LinearLayout tabTouchpad;

  /**
   * The app's own TouchpadView class; findChildViewById returns whatever view has the id, and the
   * assignment to this type fails with a ClassCastException if the layout puts another class
   * there.
   */
  @NonNull
  public final TouchpadView touchpad;

  @NonNull
  public final TextView valueGyro;

  @NonNull
  public final TextView valueSensitivity;

  /**
   * Private, so bind is the only way to get an instance; it takes every view already found and
   * checked, and does no lookups or checks of its own.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConnect,
      @NonNull TextView btnLeft, @NonNull TextView btnMiddle, @NonNull TextView btnRecenter,
      @NonNull TextView btnRight, @NonNull TextView btnSendText, @NonNull TextView gyroInfo,
      @NonNull TextView gyroLeft, @NonNull TextView gyroRight, @NonNull EditText kbInput,
      @NonNull TextView kbPreview, @NonNull TextView keyAltTab, @NonNull TextView keyBackspace,
      @NonNull TextView keyCopy, @NonNull TextView keyCut, @NonNull TextView keyDelete,
      @NonNull TextView keyDown, @NonNull TextView keyEnter, @NonNull TextView keyEsc,
      @NonNull TextView keyLeft, @NonNull TextView keyPaste, @NonNull TextView keyRight,
      @NonNull TextView keySave, @NonNull TextView keySelectAll, @NonNull TextView keySpace,
      @NonNull TextView keyTab, @NonNull TextView keyUndo, @NonNull TextView keyUp,
      @NonNull TextView keyWin, @NonNull TextView labelSensitivity,
      @NonNull LinearLayout panelGyro, @NonNull ScrollView panelKeyboard,
      @NonNull LinearLayout panelPresent, @NonNull LinearLayout panelTouchpad,
      @NonNull TextView presentBlack, @NonNull TextView presentEnd, @NonNull TextView presentExit,
      @NonNull FrameLayout presentGesture, @NonNull TextView presentStart,
      @NonNull TextView presentWhite, @NonNull SeekBar seekGyro, @NonNull SeekBar seekSensitivity,
      @NonNull LinearLayout statusBar, @NonNull View statusDot, @NonNull TextView statusHint,
      @NonNull TextView statusText, @NonNull SwitchCompat switchEnterAfter,
      @NonNull SwitchCompat switchGyro, @NonNull SwitchCompat switchInvertX,
      @NonNull SwitchCompat switchInvertY, @NonNull LinearLayout tabGyro,
      @NonNull LinearLayout tabKeyboard, @NonNull LinearLayout tabPresent,
      @NonNull LinearLayout tabRow, @NonNull LinearLayout tabTouchpad,
      @NonNull TouchpadView touchpad, @NonNull TextView valueGyro,
      @NonNull TextView valueSensitivity) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnLeft = btnLeft;
    this.btnMiddle = btnMiddle;
    this.btnRecenter = btnRecenter;
    this.btnRight = btnRight;
    this.btnSendText = btnSendText;
    this.gyroInfo = gyroInfo;
    this.gyroLeft = gyroLeft;
    this.gyroRight = gyroRight;
    this.kbInput = kbInput;
    this.kbPreview = kbPreview;
    this.keyAltTab = keyAltTab;
    this.keyBackspace = keyBackspace;
    this.keyCopy = keyCopy;
    this.keyCut = keyCut;
    this.keyDelete = keyDelete;
    this.keyDown = keyDown;
    this.keyEnter = keyEnter;
    this.keyEsc = keyEsc;
    this.keyLeft = keyLeft;
    this.keyPaste = keyPaste;
    this.keyRight = keyRight;
    this.keySave = keySave;
    this.keySelectAll = keySelectAll;
    this.keySpace = keySpace;
    this.keyTab = keyTab;
    this.keyUndo = keyUndo;
    this.keyUp = keyUp;
    this.keyWin = keyWin;
    this.labelSensitivity = labelSensitivity;
    this.panelGyro = panelGyro;
    this.panelKeyboard = panelKeyboard;
    this.panelPresent = panelPresent;
    this.panelTouchpad = panelTouchpad;
    this.presentBlack = presentBlack;
    this.presentEnd = presentEnd;
    this.presentExit = presentExit;
    this.presentGesture = presentGesture;
    this.presentStart = presentStart;
    this.presentWhite = presentWhite;
    this.seekGyro = seekGyro;
    this.seekSensitivity = seekSensitivity;
    this.statusBar = statusBar;
    this.statusDot = statusDot;
    this.statusHint = statusHint;
    this.statusText = statusText;
    this.switchEnterAfter = switchEnterAfter;
    this.switchGyro = switchGyro;
    this.switchInvertX = switchInvertX;
    this.switchInvertY = switchInvertY;
    this.tabGyro = tabGyro;
    this.tabKeyboard = tabKeyboard;
    this.tabPresent = tabPresent;
    this.tabRow = tabRow;
    this.tabTouchpad = tabTouchpad;
    this.touchpad = touchpad;
    this.valueGyro = valueGyro;
    this.valueSensitivity = valueSensitivity;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, the top of the tree to hand to a window
   * or parent; it does not inflate anything again.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attachment; with a null parent the inflater has no container to
   * build layout parameters from, so the root's layout_ attributes are not turned into
   * LayoutParams until the caller adds the view somewhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and optionally adds it to parent; when attachToParent is true, parent must
   * be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachment is wanted, so the inflater
    // returns the layout's own root rather than parent and bind receives the view it expects;
    // parent is still passed so the root gets LayoutParams of parent's type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Adding the view here, after inflation, gives the same result as attaching inside inflate
      // while keeping the returned root pointing at the layout.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required view under rootView with ViewBindings.findChildViewById, which returns
   * null when no descendant has the id. Lookups run in the same order as the fields, and the first
   * null stops the search, so only one missing id is ever reported even if several are absent.
   * Nothing is assigned to a field until all lookups succeed.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // A labeled block lets each failed lookup jump straight past the constructor call to the throw
    // at the end; the only way to reach the code after the block is one of these breaks, since a
    // full pass returns from inside it.
    missingId: {
      // Worked case: if btnConnect and btnLeft are found but btnMiddle is not, the break at the
      // third check leaves id equal to R.id.btnMiddle, and that id is the one named in the
      // exception.
      id = R.id.btnConnect;
      TextView btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      TextView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnMiddle;
      TextView btnMiddle = ViewBindings.findChildViewById(rootView, id);
      if (btnMiddle == null) {
        break missingId;
      }

      id = R.id.btnRecenter;
      TextView btnRecenter = ViewBindings.findChildViewById(rootView, id);
      if (btnRecenter == null) {
        break missingId;
      }

      id = R.id.btnRight;
      TextView btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnSendText;
      TextView btnSendText = ViewBindings.findChildViewById(rootView, id);
      if (btnSendText == null) {
        break missingId;
      }

      id = R.id.gyroInfo;
      TextView gyroInfo = ViewBindings.findChildViewById(rootView, id);
      if (gyroInfo == null) {
        break missingId;
      }

      id = R.id.gyroLeft;
      TextView gyroLeft = ViewBindings.findChildViewById(rootView, id);
      if (gyroLeft == null) {
        break missingId;
      }

      id = R.id.gyroRight;
      TextView gyroRight = ViewBindings.findChildViewById(rootView, id);
      if (gyroRight == null) {
        break missingId;
      }

      id = R.id.kbInput;
      // Assigning the result to an EditText local is where the type is checked, because the lookup
      // returns whatever view carries the id; a TextView under this id would fail with a
      // ClassCastException, not with the missing-view exception.
      EditText kbInput = ViewBindings.findChildViewById(rootView, id);
      if (kbInput == null) {
        break missingId;
      }

      id = R.id.kbPreview;
      TextView kbPreview = ViewBindings.findChildViewById(rootView, id);
      if (kbPreview == null) {
        break missingId;
      }

      id = R.id.keyAltTab;
      TextView keyAltTab = ViewBindings.findChildViewById(rootView, id);
      if (keyAltTab == null) {
        break missingId;
      }

      id = R.id.keyBackspace;
      TextView keyBackspace = ViewBindings.findChildViewById(rootView, id);
      if (keyBackspace == null) {
        break missingId;
      }

      id = R.id.keyCopy;
      TextView keyCopy = ViewBindings.findChildViewById(rootView, id);
      if (keyCopy == null) {
        break missingId;
      }

      id = R.id.keyCut;
      TextView keyCut = ViewBindings.findChildViewById(rootView, id);
      if (keyCut == null) {
        break missingId;
      }

      id = R.id.keyDelete;
      TextView keyDelete = ViewBindings.findChildViewById(rootView, id);
      if (keyDelete == null) {
        break missingId;
      }

      id = R.id.keyDown;
      TextView keyDown = ViewBindings.findChildViewById(rootView, id);
      if (keyDown == null) {
        break missingId;
      }

      id = R.id.keyEnter;
      TextView keyEnter = ViewBindings.findChildViewById(rootView, id);
      if (keyEnter == null) {
        break missingId;
      }

      id = R.id.keyEsc;
      TextView keyEsc = ViewBindings.findChildViewById(rootView, id);
      if (keyEsc == null) {
        break missingId;
      }

      id = R.id.keyLeft;
      TextView keyLeft = ViewBindings.findChildViewById(rootView, id);
      if (keyLeft == null) {
        break missingId;
      }

      id = R.id.keyPaste;
      TextView keyPaste = ViewBindings.findChildViewById(rootView, id);
      if (keyPaste == null) {
        break missingId;
      }

      id = R.id.keyRight;
      TextView keyRight = ViewBindings.findChildViewById(rootView, id);
      if (keyRight == null) {
        break missingId;
      }

      id = R.id.keySave;
      TextView keySave = ViewBindings.findChildViewById(rootView, id);
      if (keySave == null) {
        break missingId;
      }

      id = R.id.keySelectAll;
      TextView keySelectAll = ViewBindings.findChildViewById(rootView, id);
      if (keySelectAll == null) {
        break missingId;
      }

      id = R.id.keySpace;
      TextView keySpace = ViewBindings.findChildViewById(rootView, id);
      if (keySpace == null) {
        break missingId;
      }

      id = R.id.keyTab;
      TextView keyTab = ViewBindings.findChildViewById(rootView, id);
      if (keyTab == null) {
        break missingId;
      }

      id = R.id.keyUndo;
      TextView keyUndo = ViewBindings.findChildViewById(rootView, id);
      if (keyUndo == null) {
        break missingId;
      }

      id = R.id.keyUp;
      TextView keyUp = ViewBindings.findChildViewById(rootView, id);
      if (keyUp == null) {
        break missingId;
      }

      id = R.id.keyWin;
      TextView keyWin = ViewBindings.findChildViewById(rootView, id);
      if (keyWin == null) {
        break missingId;
      }

      id = R.id.labelSensitivity;
      TextView labelSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (labelSensitivity == null) {
        break missingId;
      }

      // From here the panel, status, switch and tab lookups follow the same pattern; a view of the
      // wrong class under any of these ids fails at its assignment rather than at the null check.
      id = R.id.panelGyro;
      LinearLayout panelGyro = ViewBindings.findChildViewById(rootView, id);
      if (panelGyro == null) {
        break missingId;
      }

      id = R.id.panelKeyboard;
      ScrollView panelKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (panelKeyboard == null) {
        break missingId;
      }

      id = R.id.panelPresent;
      LinearLayout panelPresent = ViewBindings.findChildViewById(rootView, id);
      if (panelPresent == null) {
        break missingId;
      }

      id = R.id.panelTouchpad;
      LinearLayout panelTouchpad = ViewBindings.findChildViewById(rootView, id);
      if (panelTouchpad == null) {
        break missingId;
      }

      id = R.id.presentBlack;
      TextView presentBlack = ViewBindings.findChildViewById(rootView, id);
      if (presentBlack == null) {
        break missingId;
      }

      id = R.id.presentEnd;
      TextView presentEnd = ViewBindings.findChildViewById(rootView, id);
      if (presentEnd == null) {
        break missingId;
      }

      id = R.id.presentExit;
      TextView presentExit = ViewBindings.findChildViewById(rootView, id);
      if (presentExit == null) {
        break missingId;
      }

      id = R.id.presentGesture;
      FrameLayout presentGesture = ViewBindings.findChildViewById(rootView, id);
      if (presentGesture == null) {
        break missingId;
      }

      id = R.id.presentStart;
      TextView presentStart = ViewBindings.findChildViewById(rootView, id);
      if (presentStart == null) {
        break missingId;
      }

      id = R.id.presentWhite;
      TextView presentWhite = ViewBindings.findChildViewById(rootView, id);
      if (presentWhite == null) {
        break missingId;
      }

      id = R.id.seekGyro;
      SeekBar seekGyro = ViewBindings.findChildViewById(rootView, id);
      if (seekGyro == null) {
        break missingId;
      }

      id = R.id.seekSensitivity;
      SeekBar seekSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (seekSensitivity == null) {
        break missingId;
      }

      id = R.id.statusBar;
      LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.statusDot;
      // Declared as View, so any view class under this id is accepted here and only its presence
      // is checked.
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusHint;
      TextView statusHint = ViewBindings.findChildViewById(rootView, id);
      if (statusHint == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.switchEnterAfter;
      SwitchCompat switchEnterAfter = ViewBindings.findChildViewById(rootView, id);
      if (switchEnterAfter == null) {
        break missingId;
      }

      id = R.id.switchGyro;
      SwitchCompat switchGyro = ViewBindings.findChildViewById(rootView, id);
      if (switchGyro == null) {
        break missingId;
      }

      id = R.id.switchInvertX;
      SwitchCompat switchInvertX = ViewBindings.findChildViewById(rootView, id);
      if (switchInvertX == null) {
        break missingId;
      }

      id = R.id.switchInvertY;
      SwitchCompat switchInvertY = ViewBindings.findChildViewById(rootView, id);
      if (switchInvertY == null) {
        break missingId;
      }

      id = R.id.tabGyro;
      LinearLayout tabGyro = ViewBindings.findChildViewById(rootView, id);
      if (tabGyro == null) {
        break missingId;
      }

      id = R.id.tabKeyboard;
      LinearLayout tabKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (tabKeyboard == null) {
        break missingId;
      }

      id = R.id.tabPresent;
      LinearLayout tabPresent = ViewBindings.findChildViewById(rootView, id);
      if (tabPresent == null) {
        break missingId;
      }

      id = R.id.tabRow;
      LinearLayout tabRow = ViewBindings.findChildViewById(rootView, id);
      if (tabRow == null) {
        break missingId;
      }

      id = R.id.tabTouchpad;
      LinearLayout tabTouchpad = ViewBindings.findChildViewById(rootView, id);
      if (tabTouchpad == null) {
        break missingId;
      }

      id = R.id.touchpad;
      // This lookup expects the app's TouchpadView class; any other class declared under this id
      // fails at this assignment even though a view was found.
      TouchpadView touchpad = ViewBindings.findChildViewById(rootView, id);
      if (touchpad == null) {
        break missingId;
      }

      id = R.id.valueGyro;
      TextView valueGyro = ViewBindings.findChildViewById(rootView, id);
      if (valueGyro == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local in the block is non-null and the constructor call
      // below can run.
      id = R.id.valueSensitivity;
      TextView valueSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (valueSensitivity == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all child lookups pass, so a root of another
      // type fails here with a ClassCastException instead of a missing-id message.
      return new ActivityMainBinding((LinearLayout) rootView, btnConnect, btnLeft, btnMiddle,
          btnRecenter, btnRight, btnSendText, gyroInfo, gyroLeft, gyroRight, kbInput, kbPreview,
          keyAltTab, keyBackspace, keyCopy, keyCut, keyDelete, keyDown, keyEnter, keyEsc, keyLeft,
          keyPaste, keyRight, keySave, keySelectAll, keySpace, keyTab, keyUndo, keyUp, keyWin,
          labelSensitivity, panelGyro, panelKeyboard, panelPresent, panelTouchpad, presentBlack,
          presentEnd, presentExit, presentGesture, presentStart, presentWhite, seekGyro,
          seekSensitivity, statusBar, statusDot, statusHint, statusText, switchEnterAfter,
          switchGyro, switchInvertX, switchInvertY, tabGyro, tabKeyboard, tabPresent, tabRow,
          tabTouchpad, touchpad, valueGyro, valueSensitivity);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // such as com.milarix.phonemouse:id/btnMiddle, so the message shows a readable id rather than
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to that name, for example "Missing required view with
    // ID: com.milarix.phonemouse:id/btnMiddle"; no partial binding is returned, so callers either
    // get every view or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

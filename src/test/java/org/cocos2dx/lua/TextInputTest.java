/*
 * Robolectric tests that drive AppActivityHandler's text-input entry points against a freshly
 * set-up AppActivity: a chat bar, a dialog with one edit box, and edit boxes addressed by integer
 * tag. Handler calls that post UI work take effect only after idle() runs the main looper, so each
 * check of a view comes after an idle. Lua callbacks are read from the static calls list as
 * "funcId:payload", in the order they were made.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valvinor.texas.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
	private AppActivity a;

	@Before
	public void start() {
		// calls is static and shared by every test, so it is emptied before each one to keep
		// order-based assertions from seeing earlier entries.
		calls.clear();
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean keyboard() {
		// Reads the soft-input state that Robolectric records in its InputMethodManager shadow.
		return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void chatBar() {
		AppActivityHandler.show_edit_text(100, 1, 2, 3);
		idle();
		ViewGroup c = a.findViewById(android.R.id.content);
		// The bar is taken as the content view's last child, so this relies on show_edit_text
		// having added it after anything else.
		ViewGroup bar = (ViewGroup) c.getChildAt(c.getChildCount() - 1);
		EditText e = (EditText) bar.getChildAt(0);
		assertTrue(e.hasFocus());
		assertEquals(100, ((FrameLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
		assertTrue(keyboard());
		e.setText("hello");
		// Child 1 is clicked as the send button: the text must be cleared and "2:hello" recorded,
		// so function 2 receives what was sent.
		bar.getChildAt(1).performClick();
		assertEquals("", e.getText().toString());
		AppActivityHandler.set_online_name("player7");
		AppActivityHandler.reHeightEditText(0);
		idle();
		assertEquals("@player7 ", e.getText().toString());
		// "@player7 " is 9 characters (one @, seven for player7, one space), so the cursor must
		// sit after the trailing space.
		assertEquals(9, e.getSelectionEnd());
		assertEquals(0, ((FrameLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
		AppActivityHandler.close_soft_input();
		assertFalse(keyboard());
		// hide_edit_text returns the current text at once, but the GONE state is only visible
		// after the looper idles.
		assertEquals("@player7 ", AppActivityHandler.hide_edit_text());
		idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(Arrays.asList("1:", "2:hello", "3:"), calls);
	}

	private Dialog dialog(String text, int func) {
		AppActivityHandler.new_show_edit_text(text, func);
		idle();
		// getLatestDialog is the most recently shown dialog, so each call hands back the one just
		// opened.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void inputDialog() {
		Dialog d = dialog("hi", 5);
		EditText e = d.findViewById(R.id.editText1);
		assertEquals("hi", e.getText().toString());
		// 2 is the length of "hi", so the cursor starts at the end of the given text.
		assertEquals(2, e.getSelectionEnd());
		e.setText("yo");
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());
		d = dialog("a", 6);
		d.findViewById(R.id.editText1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		d = dialog("b", 7);
		// A touch-up at x 10, y 400 must dismiss the dialog and report isclose "yes", unlike the
		// button and Enter paths, which report "no".
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		assertFalse(d.isShowing());
		d = dialog("c", 8);
		// Closing this way dismisses dialog 8 without a callback: the expected list has no "8:"
		// entry.
		AppActivityHandler.new_close_soft_input();
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("5:{\"msg\":\"yo\",\"isclose\":\"no\"}", "6:{\"msg\":\"a\",\"isclose\":\"no\"}",
				"7:{\"msg\":\"b\",\"isclose\":\"yes\"}"), calls);
	}

	@Test
	public void editBoxes() {
		AppActivityHandler.init_editTextManager();
		AppActivityHandler.addEditText(1);
		AppActivityHandler.addEditText(2);
		AppActivityHandler.setTextContentByTag(1, "abc");
		AppActivityHandler.setHintContentByTag(2, "name");
		idle();
		View root = a.getWindow().getDecorView();
		// findViewWithTag matches by equals, so the boxes must carry Integer tags equal to 1 and
		// 2.
		EditText e1 = root.findViewWithTag(1), e2 = root.findViewWithTag(2);
		assertEquals("abc", AppActivityHandler.getTextContentByTag(1));
		assertEquals("name", e2.getHint().toString());
		AppActivityHandler.clearTextContentByTag(1);
		AppActivityHandler.requestFocus(2);
		AppActivityHandler.setEditTextInvisible(1);
		idle();
		assertEquals("", e1.getText().toString());
		assertTrue(e2.hasFocus());
		assertEquals(View.INVISIBLE, e1.getVisibility());
		AppActivityHandler.setEditTextVisible(1);
		idle();
		assertEquals(View.VISIBLE, e1.getVisibility());
		AppActivityHandler.setTextContentByTag(2, "x");
		// Removing box 1 must leave box 2 and its text "x" in place.
		AppActivityHandler.removeEditText(1);
		idle();
		assertNull(root.findViewWithTag(1));
		assertEquals("x", AppActivityHandler.getTextContentByTag(2));
		AppActivityHandler.removeAllEditText();
		idle();
		assertNull(root.findViewWithTag(2));
		// Tag 9 was never added, and an unknown tag reads as an empty string, not null.
		assertEquals("", AppActivityHandler.getTextContentByTag(9));
	}
}

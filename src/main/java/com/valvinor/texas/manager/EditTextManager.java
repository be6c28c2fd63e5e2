/*
 * Each notify method maps to an action code and posts one Runnable. ADD and REMOVE_ALL need no
 * lookup; every other action first finds its box by tag. init must have run on the UI thread
 * before the first posted Runnable runs; otherwise that action is only logged and dropped.
 */
package com.valvinor.texas.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edit boxes that Lua adds over the game, each found by its tag. Lua calls from the GL thread, so
 * every change is posted to the UI thread; getTextContentByTag answers at once.
 */
public class EditTextManager {
	/**
	 * Action codes, read only inside post's Runnable.
	 */
	private final static int ADD = 0, REMOVE = 1, REMOVE_ALL = 2, VISIBLE = 3, INVISIBLE = 4, CLEAR = 5, FOCUS = 6, CONTENT = 7, HINT = 8;
	private Activity context;
	private LinearLayout layout = null;
	private Handler handler = new Handler(Looper.getMainLooper());

	public EditTextManager(Activity context) {
		this.context = context;
	}

	public void init() {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The layout is added over the activity's content, full width, and the boxes stack
		// downward from the top.
		context.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void post(final int action, final int tag, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (layout == null) {
					Log.e("EditTextManager", "init_editTextManager not called");
					return;
				}
				if (action == ADD) {
					EditText edit = new EditText(context);
					// The tag is a boxed Integer. With duplicate tags, later lookups find the
					// first box added.
					edit.setTag(tag);
					layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return;
				}
				if (action == REMOVE_ALL) {
					layout.removeAllViews();
					return;
				}
				// An unknown tag is logged and the action skipped; nothing is thrown.
				EditText edit = (EditText) layout.findViewWithTag(tag);
				if (edit == null) {
					Log.e("EditTextManager", "no edit text with tag " + tag);
					return;
				}
				switch (action) {
					case REMOVE: layout.removeView(edit); break;
					case VISIBLE: edit.setVisibility(View.VISIBLE); break;
					case INVISIBLE: edit.setVisibility(View.INVISIBLE); break;
					case CLEAR: edit.setText(""); break;
					case FOCUS: edit.requestFocus(); break;
					case CONTENT: edit.setText(text); break;
					case HINT: edit.setHint(text); break;
				}
			}
		});
	}

	/**
	 * type becomes the new box's tag.
	 */
	public void notifyShowEditText(int type) { post(ADD, type, null); }
	public void notifyRemoveEditText(int tag) { post(REMOVE, tag, null); }
	public void notifyRemoveAll() { post(REMOVE_ALL, 0, null); }
	public void notifySetVisible(int tag) { post(VISIBLE, tag, null); }
	public void notifySetInvisible(int tag) { post(INVISIBLE, tag, null); }
	public void notifyClearTextContent(int tag) { post(CLEAR, tag, null); }
	public void notifyRequestFocus(int tag) { post(FOCUS, tag, null); }
	public void notifySetContentByTag(int tag, String text) { post(CONTENT, tag, text); }
	public void notifySetHintContentByTag(int tag, String text) { post(HINT, tag, text); }

	public String getTextContentByTag(int tag) {
		// Reads the view directly without posting, so a change posted just before may not have
		// been applied yet. Before init this returns an empty string.
		EditText edit = layout == null ? null : (EditText) layout.findViewWithTag(tag);
		return edit == null ? "" : edit.getText().toString();
	}
}

package com.valvinor.texas.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.vo.ShowChatDataObject;

/**
 * The chat input bar over AppActivity.context: an EditText and a send Button on the bottom of the
 * window. Lua shows it with show_edit_text and hides it with hide_edit_text.
 */
public class ChatEditTextHelper {
    private static LinearLayout layout = null;
    private static EditText edit = null;
    private static ShowChatDataObject chatData = null;

    // Makes the bar (hidden) once for the current activity.
    private static void createBar() {
        Activity context = AppActivity.context;
        if (layout != null && layout.getContext() == context) {
            return;
        }
        layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setVisibility(View.GONE);
        edit = new EditText(context);
        edit.setTextColor(Color.BLACK);
        edit.setSingleLine(true);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                edit.setText("");
                AppActivity.callPoketcTexas(text, chatData.sendMessage);
            }
        });
        layout.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(send);
        context.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static void setBottom(int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        lp.bottomMargin = bottom;
        layout.setLayoutParams(lp);
    }

    // msg.obj is a ShowChatDataObject; its type is the bar's height in pixels above the bottom.
    public static void showEditText(Message msg) {
        chatData = (ShowChatDataObject) msg.obj;
        createBar();
        setBottom(chatData.type);
        layout.setVisibility(View.VISIBLE);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        AppActivity.callPoketcTexas("", chatData.showFunc);
    }

    // Also called from Lua's GL thread (msg null): the bar is hidden on the UI thread.
    public static String hideEditText(Message msg) {
        if (layout == null) {
            return "";
        }
        final View bar = layout;
        String text = edit.getText().toString();
        Log.e("DEBUG", "hide edit text " + text);
        AppActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.GONE);
            }
        });
        closeSoftInput();
        if (chatData != null) {
            AppActivity.callPoketcTexas("", chatData.closeFunc);
        }
        return text;
    }

    // Sets the bar back on the bottom of the window's visible frame, above the keyboard.
    public static void reheightEditText() {
        if (layout == null) {
            return;
        }
        View root = AppActivity.context.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        setBottom(Math.max(0, root.getHeight() - frame.bottom));
    }

    public static void setOnlineUserName(Message msg) {
        createBar();
        edit.setText("@" + msg.obj + " ");
        edit.setSelection(edit.getText().length());
    }

    public static void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(AppActivity.context.getWindow().getDecorView().getWindowToken(), 0);
    }
}

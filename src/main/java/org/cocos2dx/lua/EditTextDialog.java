/*
 * A full-screen translucent dialog lets the user edit a string and sends the result to a Lua
 * callback. The constructor stores the initial text and the Lua function handle, and it records
 * itself in a static field, so closeSoftInput always acts on the most recently built dialog.
 * onCreate wires the Enter and Back keys and the button to sendText, and a touch-up on the dialog
 * to sendTextWithCloseFlag. Both send paths clear the field, post a JSON payload with "msg" and
 * "isclose" to the GL thread, hide the keyboard and dismiss the dialog.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valvinor.texas.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class EditTextDialog extends Dialog
{
	private Button _button;
	/**
	 * Static and shared by all instances; it is null until some dialog's onCreate runs, and it is
	 * what closeSoftInput hides the keyboard for.
	 */
	private static EditText _editText;
	private static EditTextDialog _EditTextDialog;
	private String _text;
	/**
	 * Lua function handle passed to Cocos2dxLuaJavaBridge when text is sent.
	 */
	private int _callback;

	public EditTextDialog(Context context, String text,int callback)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		_text = text;
		_callback = callback;
		_EditTextDialog = this;
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_view);

		_editText = (EditText) findViewById(R.id.editText1);
		int oldImeOptions = _editText.getImeOptions();
		//禁止全屏幕输入
		_editText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

 		_editText.setText(_text);
 		_editText.setFocusable(true);
 		_editText.setFocusableInTouchMode(true);

		// 光标移到尾部
 		_editText.setSelection(_text.length());
		
 		_editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键和返回键都提交输入
				if(KeyEvent.KEYCODE_ENTER == keyCode){
					sendText();
				}
				
				if(KeyEvent.KEYCODE_BACK == keyCode){
					sendText();
				}
			
				// Returning false leaves the key to normal EditText handling; onKey fires for both
				// down and up events, so one press can call sendText twice, and the second call
				// sees an already cleared field.
				return false;
			}
		});

		_button = (Button) findViewById(R.id.button1);
		_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					sendText();
			}
		});


		// 显示软键盘
		InputMethodManager imm = (InputMethodManager)AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void btnOnClick(View view)
	{
		_editText.setText("Click button");
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		Log.e("EditText", "Touch dialog "+event.getAction());
		boolean ret = super.onTouchEvent( event);
		
		// Dialog.onTouchEvent only receives touches no child view handled, so tapping outside the
		// input controls sends the text with isclose "yes".
		if(event.getAction() == MotionEvent.ACTION_UP){
  			sendTextWithCloseFlag();
			
		}
		return ret;
		
	}
	
	
	// 发送字符串到Lua，对话框不关闭标记
	private void sendText(){
		// The text is copied into a final local before the field is cleared, so the runnable sends
		// the typed value and not "".
		final String text = _editText.getText().toString();
		_editText.setText("");
		Log.e("EditText", "ret text "+text);
		
		((Cocos2dxActivity) AppActivity.context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Payload example: typing abc gives {"msg":"abc","isclose":"no"}.
				JSONObject jsonParam = new JSONObject();
				try {
					jsonParam.put("msg", text);
					jsonParam.put("isclose","no");
				} catch (Exception e) {
					Log.v("Error", e.getMessage());
				}
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, jsonParam.toString());
			}
		});
		
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
		this.dismiss();
	}
	// 发送字符串到Lua，带关闭标记
	private void sendTextWithCloseFlag(){
		final String text = _editText.getText().toString();
		_editText.setText("");
		Log.e("EditText", "ret text "+text);
		
		((Cocos2dxActivity) AppActivity.context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonParam = new JSONObject();
				try {
					jsonParam.put("msg", text);
					jsonParam.put("isclose","yes");
				} catch (Exception e) {
					Log.v("Error", e.getMessage());
				}
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, jsonParam.toString());
			}
		});
		
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager)AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
		this.dismiss();
	}
	
	public static void closeSoftInput() {
		
		
		// Nothing happens until a dialog has been created, and then only the last constructed
		// dialog is dismissed.
		if(_editText != null){
			Log.e("_editText", "_editText====");
			
			
			InputMethodManager imm = (InputMethodManager)AppActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
			
			_EditTextDialog.dismiss();
			
		}
		
	}
}

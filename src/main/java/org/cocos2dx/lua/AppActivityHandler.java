/*
 * Bridges the Lua game layer to the Android activity: most public entry points pack their
 * arguments into an android.os.Message (a what code plus arg1 and/or obj) and post it to one
 * static Handler, whose handleMessage switch runs the matching UI action on the thread that
 * created it. createHandler must run first, because it stores the activity and builds the
 * EditTextManager and the Handler that the posting methods use; destoryHandler clears all three.
 * Some methods skip the queue and act at once on the caller's thread, such as the tag-based
 * edit-text calls, hide_edit_text and Translate_Text. The update download is the one
 * multi-threaded path: downFile shows a progress dialog, streams the file on a new thread, then
 * posts down or downFail back through the handler to close the dialog and either start the
 * installer or show a toast.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvinor.texas.R;
import com.valvinor.texas.component.webview.WebViewActivity;
import com.valvinor.texas.interfaces.TranslatePocker;
import com.valvinor.texas.manager.EditTextManager;
import com.valvinor.texas.manager.WebViewManager;
import com.valvinor.texas.utils.BeanUtils;
import com.valvinor.texas.utils.ChatEditTextHelper;
import com.valvinor.texas.utils.ImagePickerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lua.vo.ShowChatDataObject;
import org.cocos2dx.lua.vo.WebViewHandlerObject;

public class AppActivityHandler {
    /**
     * The activity passed to createHandler; it is the UI context for dialogs, toasts and intents,
     * and several cases cast it to AppActivity, so those cases need it to be that class.
     */
    private static Activity context = null;
    private final static int HANDLER_HIDE_HTML = -1; //关闭正常webview
    /**
     * Message what codes read by the switch in handleMessage; Java rejects duplicate constant case
     * labels at compile time, so a new code must differ from every value listed here.
     */
    private final static int HANDLER_SHOW_BANNER_WEB_VIEW = 2;
    private final static int HANDLER_PICK_IMG = 3;
    private final static int HANDLER_CAPTURE = 4;

    private final static int HANDLER_PLAY_VIBRATE = 5;
    private final static int HANDLER_FEEDBACK_CONTROLLER = 6;

    private final static int HANDLER_SHOW_EDIT_TEXT = 30;
    private final static int HANDLER_HIDE_EDIT_TEXT = 31;
    private final static int HANDLER_REHEIGHT_EDIT_TEXT = 32;

    private final static int HANDLER_SET_ONLINE_NAME = 33;
    private final static int HANDLER_GO_BACK = -10;
    private final static int HANDLER_COPY_UID = 1107;

    private final static int HANDLER_MACK_A_CALL = 50;

    private final static int HANDLER_ROTATE_SCENE = 51;
    private final static int HANDLER_NEW_SHOW_EDIT_TEXT = 52;
    private final static int HANDLER_HIDE_BOTTOM_UI_MENU = 53;
    private final static int HANDLE_GET_APP_STATE = 55;
    private final static int HANDLER_OPEN_WEB_PAGE = 112;
    private final static int HANDLER_NORMAL_WEB_VIEW_VISIBLE = 44;
    private final static int HANDLER_GEOGRAPHICAL_POSITION = 54;


    private final static int HANDLER_INIT_EXTMANAGER = 43;


    private final static int HANDLER_LOGIN_BTN = 1101;
    private final static int HANDLER_LOGIN_FAIL = 1102;
    private final static int HANDLER_LOGIN_SUCCESS = 1103;
    private final static int HANDLER_POKER_PAY = 1104;
    private final static int HANDLER_IN_HALL = 1105;
    private final static int HANDLER_LOGOUT = 1106;
    private final static int HANDLER_DOWNLOAD_FILE = 45;
    private final static int HANDLER_SHOW_HTML = 1;
    private final static int HANDLER_CLOSE_BANNER_WEB_VIEW = -2; //关闭banner webview
    private final static int HANDLER_GOBACK = 113;

    private static LinearLayout layout = null;
    private static EditText edit = null;
    private static EditTextManager editTextManager;

    /**
     * Null until createHandler runs and again after destoryHandler; the senders call sendMessage
     * on it without a null check, so calling them outside that window throws NullPointerException.
     */
    public static Handler handler = null;

    public static void createHandler(Activity cont) {

        // Stored before the Handler is built because the handler's cases read this static field
        // when each message is processed, not when it is sent.
        context = cont;

        editTextManager = new EditTextManager(cont);

        // Set up before the Handler exists, so the pick, capture and feedback cases find the
        // helper ready.
        ImagePickerHelper.init();
        // The no-argument Handler constructor binds to the Looper of the current thread, so
        // createHandler must be called on a thread that has one, normally the main thread, for the
        // view work below to run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_HIDE_HTML:
                        WebViewManager.removeNormalWebView();
                        break;
                    case HANDLER_CLOSE_BANNER_WEB_VIEW:
                        WebViewManager.removeBannerWebView();
                        break;
                    case HANDLER_SHOW_HTML:
                        WebViewManager.showNormalWebView(context, (WebViewHandlerObject) msg.obj);
                        break;
                    case HANDLER_SHOW_BANNER_WEB_VIEW:
                        WebViewManager.showBannerWebView(context, (WebViewHandlerObject) msg.obj);
                        break;

                    case HANDLER_PICK_IMG:
                        ImagePickerHelper.pickImg(null);
                        break;

                    case HANDLER_CAPTURE:

                        // On builds where is_google_play_app reports "1", capture goes through the
                        // runtime camera-permission check first; other builds capture at once.
                        if (DeviceInfo.is_google_play_app().equals("1")) {

                            setPermission_capture();

                        } else {
                            ImagePickerHelper.capture(null);
                        }

                        break;

                    case HANDLER_PLAY_VIBRATE:
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 milliseconds.
                        vibrator.vibrate(500);
                        break;

                    case HANDLER_COPY_UID:
                        // The caller must put a non-null obj in the message, since toString is
                        // called on it.
                        copy_uid(msg.obj.toString());
                        break;

                    case HANDLER_FEEDBACK_CONTROLLER:
                        ImagePickerHelper.feedback_controller(null);
                        break;

                    case HANDLER_SHOW_EDIT_TEXT:
                        ChatEditTextHelper.showEditText(msg);
                        break;

                    case HANDLER_HIDE_EDIT_TEXT:
                        ChatEditTextHelper.hideEditText(msg);
                        break;

                    case HANDLER_REHEIGHT_EDIT_TEXT:
                        ChatEditTextHelper.reheightEditText();
                        break;

                    case HANDLER_SET_ONLINE_NAME:
                        ChatEditTextHelper.setOnlineUserName(msg);
                        break;

                    case HANDLER_INIT_EXTMANAGER:
                        editTextManager.init();
                        break;

                    case HANDLER_MACK_A_CALL:
                        Log.e("devtrace", "iii");
                        String number = (String) msg.obj;
                        // An empty IMSI string is taken as "no SIM card": the user gets a toast
                        // and no call is placed.
                        if (DeviceInfo.get_IMSI().equals("")) {
                            Log.e("devtrace", "iiaaaaai");
                            Toast.makeText(context, " 检测不到 Sim 卡", Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("devtrace", "iiccccci");
                            // ACTION_CALL places the call directly instead of only opening the
                            // dialer, so the app needs the CALL_PHONE permission; msg.obj is used
                            // as the number after "tel:".
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + number);
                            callIntent.setData(data);
                            context.startActivity(callIntent);
                        }
                        break;

                    case HANDLER_ROTATE_SCENE:
                        String screen = (String) msg.obj;
                        ((AppActivity)context).setscreen(screen);
                        break;

                    case HANDLER_OPEN_WEB_PAGE:
                        Log.e("HANDLER_OPEN_WEB_PAGE","HANDLER_OPEN_WEB_PAGE");
                        // Only the url of the packed object is read here; the page opens in a
                        // separate WebViewActivity started for result, so the activity's
                        // onActivityResult receives it under request code 1010.
                        WebViewHandlerObject obj = (WebViewHandlerObject)msg.obj;
                        String url = obj.url;
                        Intent intent = new Intent(context, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", url);
                        intent.putExtras(bundle);
                        context.startActivityForResult(intent,1010);
                        break;

                    case  HANDLER_NORMAL_WEB_VIEW_VISIBLE:
                        WebViewManager.setNormalWebViewVisible(msg.arg1);
                        break;

                    case HANDLE_GET_APP_STATE:
                        int func = msg.arg1;
                        ((AppActivity) context).get_app_state(func);
                        break;

                    case HANDLER_NEW_SHOW_EDIT_TEXT:

                        String dialogText = (String) msg.obj;
                        int callback = msg.arg1;
                        // A new dialog is built for each message, with the prompt text from obj
                        // and the Lua callback id from arg1.
                        EditTextDialog dialog = new EditTextDialog(context, dialogText, callback);
                        dialog.show();
                        break;

                    case HANDLER_HIDE_BOTTOM_UI_MENU:
                        ((AppActivity)context).hideBottomUIMenu();
                        break;

                    case HANDLER_GEOGRAPHICAL_POSITION:
                        int back_call = msg.arg1;
                        break;
                    case HANDLER_DOWNLOAD_FILE:
                        String downloadurl = (String) msg.obj;
                        // Runs on the handler thread, so the progress dialog shown inside downFile
                        // is created there; the network transfer itself runs on a thread of its
                        // own.
                        downFile(downloadurl);
                        break;
                }

            }
        };
    }

    public static void get_app_state(int func) {
        Log.e("devtrace", "安卓里头了哦");
        Message msg = new Message();
        msg.arg1 = func;
        msg.what = HANDLE_GET_APP_STATE;
        handler.sendMessage(msg);
    }

    public static void Translate_Text(String msg, String from, String to, int func) {
        // Called directly on the caller's thread, with no message queued.
        TranslatePocker.getInstance().Translate_Text(msg, from, to, func);
    }

    public static void geographical_position(String text, int callback) {
        Message msg = new Message();
        msg.arg1 = callback;
        msg.what = HANDLER_GEOGRAPHICAL_POSITION;
        handler.sendMessage(msg);
    }

    public static void hide_ui_menu() {
        Message msg = new Message();
        msg.what = HANDLER_HIDE_BOTTOM_UI_MENU;
        handler.sendMessage(msg);
    }

    public static String get_app_goods_file() {
        // Always returns the same fixed goods-file name.
        return "channel_9_goods";
    }

    /**
     * After this runs, every posting method throws NullPointerException until createHandler is
     * called again with a new activity.
     */
    public static void destoryHandler() {
        handler = null;
        context = null;
        editTextManager = null;

    }

    /**
     * Opens the url as a separate activity (see HANDLER_OPEN_WEB_PAGE); the type and callback ids
     * are packed as well, though that case reads only the url.
     */
    public static void open_web_page(int type, String url, int showLuaFunc, int closeLuaFunc) {
        Message msg = new Message();
        msg.what = HANDLER_OPEN_WEB_PAGE;
        WebViewHandlerObject obj = new WebViewHandlerObject();
        obj.webViewType = type;
        obj.url = url;
        obj.handleShowLuaFunc = showLuaFunc;
        obj.handleCloseLuaFunc = closeLuaFunc;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    //显示正常html
    public static void showNormalWebView(int type, String url, int showLuaFunc, int closeLuaFunc, int isback) {
        Log.e("process","showNormalWebView");
        // Same payload as open_web_page but under HANDLER_SHOW_HTML, so WebViewManager shows the
        // page inside the current activity; no position or size fields are set in this overload.
        Message msg = new Message();
        msg.what = HANDLER_SHOW_HTML;
        WebViewHandlerObject obj = new WebViewHandlerObject();
        obj.webViewType = type;
        obj.url = url;
        obj.handleShowLuaFunc = showLuaFunc;
        obj.handleCloseLuaFunc = closeLuaFunc;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Overload that also passes the view's offset and size through the payload for WebViewManager
     * to lay it out.
     */
    public static void showNormalWebView(int type, String url, int showLuaFunc, int closeLuaFunc, int isback, int paddX, int paddY, int Width, int Height) {
        Log.e("process", "showNormalWebView");
        Log.e("process", "paddX=" + paddX);
        Log.e("process", "paddX=" + paddY);
        Log.e("process", "paddX=" + Width);
        Log.e("process", "paddX=" + Height);
        Message msg = new Message();
        msg.what = HANDLER_SHOW_HTML;
        WebViewHandlerObject obj = new WebViewHandlerObject();
        obj.webViewType = type;
        obj.url = url;
        obj.handleShowLuaFunc = showLuaFunc;
        obj.handleCloseLuaFunc = closeLuaFunc;
        obj.paddX = paddX;
        obj.paddY = paddY;
        obj.Width = Width;
        obj.Height = Height;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public static void showBannerWebView(int type, String url, int showLuaFunc, int closeLuaFunc, int isback, int paddX, int paddY, int Width, int Height) {

        Message msg = new Message();
        msg.what = HANDLER_SHOW_BANNER_WEB_VIEW;
        WebViewHandlerObject obj = new WebViewHandlerObject();
        obj.webViewType = 6;
        // isGoBack is written straight into WebViewManager on the caller's thread, before the show
        // message is handled.
        WebViewManager.isGoBack = isback;

        Log.e("process", "showBannerWebView");

        Log.e("process", "paddX=" + paddX);
        Log.e("process", "paddX=" + paddY);
        Log.e("process", "paddX=" + Width);
        Log.e("process", "paddX=" + Height);

        // Replaces the 6 set above, so in this overload the caller's type is what reaches
        // WebViewManager.
        obj.webViewType = type;
        obj.url = url;
        obj.handleShowLuaFunc = showLuaFunc;
        obj.handleCloseLuaFunc = closeLuaFunc;

        obj.paddX = paddX;
        obj.paddY = paddY;
        obj.Width = Width;
        obj.Height = Height;

        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public static void goBack(int functionGo) {
        // Forwarded directly to WebViewManager, not through the handler queue.
        WebViewManager.goBack(functionGo);
    }

    public static void closeNormalWebView() {
        // The hide case needs no payload, so an empty message carrying only the what code is
        // enough.
        handler.sendEmptyMessage(HANDLER_HIDE_HTML);


    }

    public static void setWebViewVisible(float visible) {
        Message msg = new Message();
        msg.what = HANDLER_NORMAL_WEB_VIEW_VISIBLE;
        // The float is truncated toward zero, so 0.9 becomes 0 and 1.0 becomes 1 before
        // WebViewManager sees it.
        msg.arg1 = (int) visible;
        handler.sendMessage(msg);
    }

    public static void showBannerWebView(int type, String url, int showLuaFunc, int closeLuaFunc, int isback) {

        Message msg = new Message();
        msg.what = HANDLER_SHOW_BANNER_WEB_VIEW;
        WebViewHandlerObject obj = new WebViewHandlerObject();
        // This overload ignores the type argument and always sends webViewType 6, unlike the sized
        // overload above.
        obj.webViewType = 6;

        obj.url = url;
        obj.handleShowLuaFunc = showLuaFunc;
        obj.handleCloseLuaFunc = closeLuaFunc;


        msg.obj = obj;
        // Set before sending so the flag is already in place when the handler shows the banner.
        WebViewManager.isGoBack = isback;
        handler.sendMessage(msg);
    }

    public static void closeBannerWebView() {
        handler.sendEmptyMessage(HANDLER_CLOSE_BANNER_WEB_VIEW);
    }

    /*
     * user_id:     uid
     * file_path:   合成图片保存路径
     * big_file_path:   大图保存路径
     * upload_url:  头像上传页面地址
     * func:        回调Lua函数
     */
    public static void capture_img(String user_id, String file_path, String big_file_path, String upload_url, float photoIndex, int func) {

        // The request is kept in ImagePickerHelper's static fields, which the helper reads when
        // HANDLER_CAPTURE is processed; a second call made before then overwrites the first
        // request's values.
        ImagePickerHelper._file_name = file_path;
        ImagePickerHelper._big_file_name = big_file_path;
        ImagePickerHelper._user_id = user_id;
        ImagePickerHelper._upload_url = upload_url;
        // The index is truncated toward zero, so 2.7 becomes 2.
        ImagePickerHelper._photo_index = (int) photoIndex;
        ImagePickerHelper.upload_callback_func = func;

        Log.v("logdemo", "capture image " + user_id + ", file_path=" + file_path);
        // Without an activity the fields are still set, but no capture is started.
        if (context != null) {
            Message msg = new Message();
            msg.what = HANDLER_CAPTURE;
            handler.sendMessage(msg);
        }
    }

    public static void setPermission_capture() {

        // Runtime permission checks exist only from Android 6.0 (API 23); on older versions the
        // camera permission is granted at install, so capture starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.CAMERA)) {

                    // When the permission is missing this only asks for it under request code 101
                    // and does not start a capture in this call.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.CAMERA},
                            101);
                } else {
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.CAMERA},
                            101);
                }

            } else {

                ImagePickerHelper.capture(null);
            }

        } else {

            ImagePickerHelper.capture(null);
        }
    }

    /*
     * user_id:     uid
     * file_path:   合成图片保存路径
     * big_file_path:   大图保存路径
     * upload_url:  头像上传页面地址
     * func:        回调Lua函数
     */
    public static void pick_img(String user_id, String file_path, String big_file_path, String upload_url, float photoIndex, int func) {
        // Same static hand-off as capture_img, but the queued message opens the image picker
        // instead of the camera.
        ImagePickerHelper._file_name = file_path;
        ImagePickerHelper._big_file_name = big_file_path;
        ImagePickerHelper._user_id = user_id;
        ImagePickerHelper._upload_url = upload_url;
        ImagePickerHelper._photo_index = (int) photoIndex;
        ImagePickerHelper.upload_callback_func = func;

        Log.v("logdemo", "pick image " + user_id + ", file_path=" + file_path);
        if (context != null) {
            Message msg = new Message();
            msg.what = HANDLER_PICK_IMG;
            handler.sendMessage(msg);
        }

    }

    //用户反馈界面入口函数
    public static void controller(String uid, String fbMessage, String gv, String appid, String img_path, String url, int func) {
        // Only the feedback fields are set here; _big_file_name and _photo_index keep whatever an
        // earlier pick or capture call left in them.
        ImagePickerHelper._file_name = img_path;
        ImagePickerHelper._user_id = uid;
        ImagePickerHelper._upload_url = url;
        ImagePickerHelper._fb_msg = fbMessage;
        ImagePickerHelper._game_gv = gv;
        ImagePickerHelper._appid = appid;
        ImagePickerHelper.upload_callback_func = func;

        if (context != null) {
            Message msg = new Message();
            msg.what = HANDLER_FEEDBACK_CONTROLLER;
            handler.sendMessage(msg);
        }
    }

    public static void show_edit_text(float height, int show_func, int send_func, int close_func) {
        Log.e("DEBUG", "show_edit_text .......");
        Message msg = new Message();
        // The truncated height goes both into arg1 and into the chat object's type, and
        // ChatEditTextHelper receives the whole message.
        msg.arg1 = (int) height;
        msg.what = HANDLER_SHOW_EDIT_TEXT;

        ShowChatDataObject chatData = new ShowChatDataObject();
        chatData.type = (int) height;
        chatData.showFunc = show_func;
        chatData.sendMessage = send_func;
        chatData.closeFunc = close_func;

        msg.obj = chatData;
        handler.sendMessage(msg);
    }

    public static void new_show_edit_text(String str, int callback) {
        Log.e("new_show_edit_text", "-----new_show_edit_text");
        Message msg = new Message();
        // The prompt text rides in obj and the Lua callback id in arg1; the dialog is built on the
        // handler thread.
        msg.obj = str;
        msg.arg1 = callback;
        msg.what = HANDLER_NEW_SHOW_EDIT_TEXT;
        handler.sendMessage(msg);
    }

    public static String hide_edit_text() {
        Log.e("DEBUG", "hide_edit_text .......");
        // Runs immediately on the caller's thread and returns the helper's string, whereas the
        // queued HANDLER_HIDE_EDIT_TEXT case passes the message in place of null.
        return ChatEditTextHelper.hideEditText(null);
    }

    public static void close_soft_input() {
        ChatEditTextHelper.closeSoftInput();
    }

    public static void new_close_soft_input() {
        Log.e("procees", "new_close_soft_input");
        // Acts directly on EditTextDialog, not on the chat helper used by close_soft_input.
        EditTextDialog.closeSoftInput();
    }

    public static void reHeightEditText(float height) {
        Log.e("DEBUG", "reHeight_edit_text .......");
        Message msg = new Message();
        msg.what = HANDLER_REHEIGHT_EDIT_TEXT;
        msg.arg1 = (int) height;
        handler.sendMessage(msg);
    }

    public static void set_online_name(String name) {
        Message msg = new Message();
        msg.what = HANDLER_SET_ONLINE_NAME;
        msg.obj = name;
        handler.sendMessage(msg);
    }

    public static void play_vibrate() {
        Message msg = new Message();
        msg.what = HANDLER_PLAY_VIBRATE;
        handler.sendMessage(msg);
    }

    public static void init_editTextManager() {
        Message msg = new Message();
        // Queued so that init runs on the handler thread; the tag-based methods below need
        // createHandler to have run first, because they use editTextManager directly.
        msg.what = HANDLER_INIT_EXTMANAGER;
        handler.sendMessage(msg);
    }

    public static void addEditText(float edit_type) {
        // Each tag-based call truncates the float argument to an int tag (3.0 becomes 3) and calls
        // the manager directly, with no message queued.
        editTextManager.notifyShowEditText((int) edit_type);
    }

    public static void removeEditText(float edit_tag) {
        editTextManager.notifyRemoveEditText((int) edit_tag);
    }

    public static String getTextContentByTag(float edit_tag) {
        // Returns synchronously, giving the caller the manager's current text for that tag.
        return editTextManager.getTextContentByTag((int) edit_tag);
    }

    public static void clearTextContentByTag(float edit_tag) {
        editTextManager.notifyClearTextContent((int) edit_tag);
    }

    public static void requestFocus(float edit_tag) {
        editTextManager.notifyRequestFocus((int) edit_tag);
    }

    public static void removeAllEditText() {
        editTextManager.notifyRemoveAll();
    }

    public static void setEditTextVisible(float edit_tag) {
        editTextManager.notifySetVisible((int) edit_tag);

    }

    public static void setEditTextInvisible(float edit_tag) {
        editTextManager.notifySetInvisible((int) edit_tag);
    }

    public static void setTextContentByTag(float edit_tag, String content) {
        editTextManager.notifySetContentByTag((int) edit_tag, content);
    }

    public static void setHintContentByTag(float edit_tag, String content) {
        editTextManager.notifySetHintContentByTag((int) edit_tag, content);
    }

    public static void CopyId_Linke(String uid) {
        Message msg = new Message();
        msg.what = HANDLER_COPY_UID;
        msg.obj = uid;
        // Only queues the copy; copy_uid runs later on the handler thread.
        handler.sendMessage(msg);
    }

    public static void copy_uid(String uid) {
        android.content.ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with a plain-text clip labelled "text".
        ClipData myClip = ClipData.newPlainText("text", uid);
        myClipboard.setPrimaryClip(myClip);
    }

    public static void download_new_version(String url) {
        Message msg = new Message();
        msg.what = HANDLER_DOWNLOAD_FILE;
        // The url is downloaded and installed by downFile once the handler processes this message.
        msg.obj = url;
        handler.sendMessage(msg);
    }

    public static void mack_a_call_official(String url) {
        Message msg = new Message();
        msg.what = HANDLER_MACK_A_CALL;
        // Despite the parameter name, the string is used as the phone number in the "tel:" URI.
        msg.obj = url;
        Log.e("devtrace", "123" + url);
        handler.sendMessage(msg);
    }

    public static void setScreen(String screen) {
        Message msg = new Message();
        msg.what = HANDLER_ROTATE_SCENE;
        msg.obj = screen;
        Log.e("devtrace", "数值  " + screen);
        handler.sendMessage(msg);
    }

    public static String get_push_client_id() {
        // Always returns "0".
        return "0";
    }
	
	public static String push_client_id = "";
	/**
	 * Shared by showDownloadDialog, the download thread, and down/downFail; showDownloadDialog
	 * must run before the thread starts so both are set when the thread and the callbacks use
	 * them.
	 */
	private static Dialog download_dialog = null;
	private static ProgressBar progressBar = null;
	
	private static void showDownloadDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		String downloading = context.getResources().getString(R.string.downloading);
		builder.setTitle(downloading);
		
		progressBar = new ProgressBar(context);

		// Clears the bar's private indeterminate-only flag by reflection, so that
		// setIndeterminate(false) below can switch this default-styled bar to a determinate bar.
		BeanUtils.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
		progressBar.setMax(100); // 设置进度条最大值是100
		progressBar.setIndeterminate(false);
		progressBar.setMinimumHeight(5);
		progressBar.setDrawingCacheBackgroundColor(210);
		Drawable drawable = context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal);
		
		// The horizontal drawable draws a bar that fills as setProgress moves from 0 to the
		// maximum of 100.
		progressBar.setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(drawable);
		LinearLayout layout = new LinearLayout(context);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The height is in raw pixels, not density-independent units.
		lp.height=40;
		layout.addView(progressBar, lp);
		layout.setMinimumHeight(5);
		
		
		builder.setView(layout);
		download_dialog = builder.create();
			
		// Shown on the calling thread, which is the handler thread when downFile is reached
		// through HANDLER_DOWNLOAD_FILE.
		download_dialog.show();
	}
	
	public static void downFile(final String url)
	{	
		showDownloadDialog();
		// The blocking HTTP request runs on its own thread, because network calls on the main
		// thread throw NetworkOnMainThreadException on Android 3.0 and later.
		new Thread(){
			public void run()
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try
				{
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// Used only to turn the running byte count into a percentage.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if(is != null)
					{
						// The file is written to the root of external storage under a fixed name,
						// replacing any earlier download; update opens the same path, so both
						// names must stay in step.
						File file = new File(Environment.getExternalStorageDirectory(),"texas_lastest.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// Percent done from bytes read: with a length of 2048, after the first
							// 1024-byte read count is 1024 and progress is (1024/2048)*100 = 50.
							int progress = (int) ((((float)count) / length) * 100);
							progressBar.setProgress(progress);
						}
					}
					// The stream is null when the entity gave no content; in that case nothing is
					// written and down still runs.
					if(fileOutputStream != null)
					{
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Reached only after the whole body is written; a ClientProtocolException or
					// IOException anywhere above goes to downFail instead.
					down();
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					downFail();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
					downFail();
				}
			}
		}.start();
	}
	
	static void down()
	{
		// Posted back to the handler so that cancelling the dialog and starting the installer run
		// on the handler's thread, not on the download thread.
		handler.post(new Runnable()
		{
			public void run()
			{
				download_dialog.cancel();
				update();
			}
		});
	}
	
	static void downFail()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				download_dialog.cancel();
				// The dialog is closed first, then a long toast reports the failure; nothing is
				// retried.
				Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private static void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive MIME type asks the system to open its package
		// installer on the downloaded file.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "texas_lastest.apk")), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	
}

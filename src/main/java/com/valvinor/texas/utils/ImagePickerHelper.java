/*
 * Lets the Cocos2d-x Lua side take a photo or pick one from the gallery, crop it square, upload it
 * as a multipart POST, and then receive a Lua callback. init must run first to set the temp file.
 * capture (request 2) or pickImg (request 1) then starts an activity, whose result reaches this
 * class only when the host activity forwards it to onActivityResult. That method copies a picked
 * image into the temp file, launches CropImage (request 3), and on its result uploads from a
 * background thread. The upload URL, file paths, user id and Lua callback handle are public static
 * fields that the caller sets beforehand. feedback_controller separately uploads an existing file
 * with extra query parameters.
 */
package com.valvinor.texas.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.vo.ImageDataObject;

public class ImagePickerHelper
{
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Shared by every step: the camera is told to write here, a picked image is copied here, the
     * cropper is handed this path, and the crop result is decoded from it. It stays null until
     * init runs.
     */
    private static File sTempFile = null;
    public static String _upload_url = "";
    /**
     * Path where uploadFile writes the 640x640 JPEG and reads it back for upload;
     * feedback_controller uploads whatever file this names.
     */
    public static String _file_name = "";
    public static String _big_file_name = "";
    public static Bitmap bitmap = null;
    public static String _user_id = "0";
    public static int _photo_index = 1;
    public static String _app_url = "";
    /**
     * Lua function handle; 0 means no callback is made after an upload.
     */
    public static int upload_callback_func = 0;
    public static String _fb_msg = "";
    public static String _game_gv = "";
    public static String _appid = "";

    public static void init() {
        sTempFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
    }

    public static void capture(ImageDataObject imageDataObject) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            // When external storage is mounted, the camera writes the full photo into the temp
            // file; otherwise a content URI under the app's authority is passed as the output.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(sTempFile);
            } else {
                mImageCaptureUri = Uri.parse("content://com.valvinor.texas/");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // For request 2, onActivityResult ignores the result intent and goes straight to
            // cropping the temp file.
            intent.putExtra("return-data", true);
            AppActivity.context.startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Log.v("TakePhoto", "cannot take picture" + e.getMessage());
        }
    }

    public static void pickImg(ImageDataObject imageDataObject) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 1 routes the result to the gallery case, where the picked content URI
        // arrives as the result intent's data.
        AppActivity.context.startActivityForResult(photoPickerIntent, 1);
    }

    public static void feedback_controller(ImageDataObject imageDataObject) {

        // The network work runs on a new thread, and the Lua callback is posted back to the GL
        // thread, where Cocos2d-x runs Lua.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // With boundary Pocket, the body is CRLF, --Pocket, CRLF, the part headers, a
                    // blank line, the file bytes, and finally CRLF --Pocket-- CRLF, which closes
                    // the multipart body; end and twoHyphens hold these whole delimiter lines, not
                    // just the dashes.
                    String end = "\r\n" + "--" + "Pocket" + "--" + "\r\n";
                    String twoHyphens = "\r\n" + "--" + "Pocket" + "\r\n";
                    String boundary = "Pocket";

                    String picName = "controller" + _user_id + ".jpg";

                    // Every field except the file goes on the query string; only the file goes in
                    // the body.
                    String send_url = _upload_url + "?uid=" + _user_id + "&content=" + _fb_msg + "&appid=" + _appid + "&gv=" + _game_gv + "&type=" + "4" + "&isapi=1&chat=1";

                    Log.v("feedback",send_url);
                    Log.v("feedback",_file_name);
                    URL url = new URL(send_url);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                    ds.writeBytes(twoHyphens);

                    ds.writeBytes("Content-Disposition: form-data; name=\"controller\"; filename=\"" + picName + "\"" + "\r\n" + "Content-Type: application/octet-stream" + "\r\n" + "\r\n");

                    FileInputStream fStream = new FileInputStream(_file_name);
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;

                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                    }
                    ds.writeBytes(end);
                    fStream.close();
                    ds.flush();
                    // getInputStream completes the request and waits for the response, which is
                    // read one byte at a time, each byte becoming one char, and is only logged.
                    InputStream is = con.getInputStream();
                    int ch;
                    StringBuffer b = new StringBuffer();
                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    Log.v("feedback", "上传成功" + b.toString().trim());
                    ds.close();

                    ((Cocos2dxActivity)AppActivity.context).runOnGLThread(new Runnable (){
                        @Override
                        public void run() {
                            Log.v("feedback", "返回Lua");
                            if(upload_callback_func != 0) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(upload_callback_func, "");
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.v("feedback", "上传失败" + e);
                    e.printStackTrace();

                }

            }

        }).start();

    }

    /**
     * Results other than RESULT_OK, such as a cancel, do nothing, so Lua gets no callback. The
     * request codes match pickImg (1), capture (2) and startCropImage (3).
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        // The gallery returns a content URI; copying its bytes into the temp file
                        // gives the cropper a plain file path to work on.
                        InputStream inputStream = AppActivity.context.getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(sTempFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();
                    } catch (Exception e) {
                        Log.e("TakePhoto", "Error while creating temp file", e);
                    }
                    break;
                case 2:
                    startCropImage();
                    break;
                case 3:
                    // A null image-path means the cropper produced no result, so nothing is
                    // uploaded and no callback runs.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        break;
                    }
                    // Decodes the temp file path that was handed to the cropper, not the returned
                    // path string.
                    bitmap = BitmapFactory.decodeFile(sTempFile.getPath());
                    // Because uploadFile catches its own exceptions, the callback below is posted
                    // whether the upload succeeded or failed.
                    new Thread() {
                        @Override
                        public void run() {
                            uploadFile(bitmap);
                            ((Cocos2dxActivity)AppActivity.context).runOnGLThread(new Runnable (){
                                @Override
                                public void run() {
                                    if(upload_callback_func != 0) {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(upload_callback_func, "");
                                    }
                                }
                            });
                        }
                    }.start();
                    break;
            }
        }
    }

    private static void startCropImage() {
        // aspectX and aspectY of 1 request a square crop, matching the 640x640 target in
        // uploadFile, so resizing then keeps proportions.
        Intent intent = new Intent(AppActivity.context, CropImage.class);
        intent.putExtra("image-path", sTempFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        AppActivity.context.startActivityForResult(intent, 3);
    }

    /**
     * Copies in 1 KB chunks until end of stream; neither stream is closed here, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * A 1280x960 input comes back as a new 640x640 bitmap, while a 640x640 input is returned as
     * the same object.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        // Anything not already width x height is scaled to exactly that, stretching input of another shape.
        if (originWidth == width && originHeight == height) {
            Log.v("Test", "bitmap width" + originWidth + "height " + originHeight);
        } else {
            Log.v("Test", "not 640 bitmap width" + originWidth + "height " + originHeight);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Writes the resized image as a JPEG into both _file_name and _big_file_name, then posts the
     * _file_name copy as form field userfile, named with the user id plus .jpg, to _upload_url. A
     * failure while writing the files is only logged, and the upload is still attempted with
     * whatever _file_name then holds.
     */
    private static void uploadFile(Bitmap btp) {
        Bitmap mBitmap= resizeBitmap(btp, 640, 640);
        String end = "\r\n" + "--" + "Pocket" + "--" + "\r\n";
        String twoHyphens = "\r\n" + "--" + "Pocket" + "\r\n";
        String boundary = "Pocket";

        String picName = _user_id + ".jpg";

        java.io.File file= new File(_file_name);
        Log.v("logdemo","upload file:" + _file_name + ", picName = " + picName + " _upload_url = " + _upload_url );
        Log.v("logdemo","big_file_name = " + _big_file_name );
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 30 out of 100 trades detail for a smaller upload.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();

            // The same bitmap is written again at the same quality, so both files hold identical
            // bytes.
            file = new File(_big_file_name);
            out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.flush();
            out.close();

            if(new File(_file_name).exists()) {
                Log.e("File", "File "+_file_name+" exists");
            }

        } catch (Exception e) {
            Log.e("File", e.getMessage());
        }

        try {

            // Unlike feedback_controller, no query parameters are added; _upload_url is used
            // exactly as set.
            URL url = new URL(_upload_url);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens);

            ds.writeBytes("Content-Disposition: form-data; name=\"userfile\"; filename=\"" + picName + "\"" + "\r\n" + "Content-Type: application/octet-stream" + "\r\n" + "\r\n");

            FileInputStream fStream = new FileInputStream(_file_name);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);

            fStream.close();
            ds.flush();

            // The server reply is only logged; the caller learns of completion solely through the
            // Lua callback posted afterwards.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            Log.v("logdemo", "上传成功" + b.toString().trim());
            ds.close();
        } catch (Exception e) {
            Log.v("logdemo", "上传失败" + e);
            e.printStackTrace();

        }
    }



}

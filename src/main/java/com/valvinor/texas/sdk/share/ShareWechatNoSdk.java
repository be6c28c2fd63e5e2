/*
 * Shares text or a picture to another app through Android intents, and opens other apps or web
 * pages, all through the one stored activity. The static wrappers at the bottom forward to the
 * shared instance. When a package name is given, each share first checks that the package is
 * installed, shows a toast and returns if it is not, then sends the intent straight to the named
 * activity. With an empty package name it shows the system chooser instead. Picture shares take a
 * bitmap from a local path or asset (getFilePath) or from a blocking HTTP download (returnBitMap),
 * insert it into the MediaStore and attach the resulting content URI.
 */
package com.valvinor.texas.sdk.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Every instance method uses the static activity stored by initValvinorHelpImpl, so that call must
 * come first or the first share or open throws a NullPointerException. There is one shared
 * instance, created lazily under a class lock.
 */
public class ShareWechatNoSdk {
	/**
	 * Holds a strong reference to the activity until it is replaced, and every share and open
	 * method reads it; being static, the same activity serves every caller of getInstance.
	 */
	static private Activity texasActivity = null;
	
	
	static private ShareWechatNoSdk instance = null;
	static public ShareWechatNoSdk getInstance()
	{
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each creating an instance.
		if(instance == null){
			synchronized(ShareWechatNoSdk.class){  
				if(instance == null){  
					instance = new ShareWechatNoSdk();     
				}  
			}  
		}
		
		
		return instance;
	}

	/**
	 * Replaces the activity for all later calls; nothing in this class ever clears it.
	 */
	public void initValvinorHelpImpl(Activity activity){
		texasActivity = activity;
	}
	
	public void shareMsgText(String packageName, String activityName, String appname,String msgTitle, String msgText)
	{
		// An empty package name skips the install check and leads to the chooser branch below; a
		// null package name throws a NullPointerException here at isEmpty.
		if (packageName.isEmpty() == false && isAvailable(texasActivity, packageName) == false) {
			Toast.makeText(texasActivity, "请先安装" + appname, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);    
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With a package name, the intent goes directly to activityName inside that package, and
		// startActivity throws ActivityNotFoundException if no such activity can be started.
		// Nothing here catches that exception.
		if (packageName.isEmpty() == false) {
			intent.setComponent(new ComponentName(packageName, activityName));
			texasActivity.startActivity(intent);
		} else {
			texasActivity.startActivity(Intent.createChooser(intent, msgTitle));
		}

	}
	
	public void shareMsgPig(String packageName, String activityName, String appname, String sharePhotoName,String msgTitle, String msgText)
	{
		if (packageName.isEmpty() == false && isAvailable(texasActivity, packageName) == false) {
			Toast.makeText(texasActivity, "请先安装" + appname, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The path is either sharePhotoName unchanged, when it names an existing file, or the
		// cache copy of the asset with that name; decodeFile returns null when the file cannot be
		// decoded.
		String path = getFilePath(texasActivity, sharePhotoName);
		Bitmap bitmap = BitmapFactory.decodeFile( path );
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		
		// insertImage writes the bitmap into the shared image store and returns a content URI
		// string, which the receiving app reads the picture from; each picture share adds a new
		// entry to the user's images.
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(texasActivity.getContentResolver(),  
				bitmap, null,null));
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		if (packageName.isEmpty() == false) {
			intent.setComponent(new ComponentName(packageName, activityName));
			texasActivity.startActivity(intent);
		} else {
			texasActivity.startActivity(Intent.createChooser(intent, ""));
		}

	}
	
	public void shareMsgPigForUrl(String packageName, String activityName, String appname,String msgTitle, String msgText,String url)
	{
		// The download runs first, on the calling thread, even when the install check below then
		// returns early.
		Bitmap btm =returnBitMap(url);

		if (packageName.isEmpty() == false && isAvailable(texasActivity, packageName) == false) {
			Toast.makeText(texasActivity, "请先安装" + appname, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A failed download leaves btm null, and the call ends with no toast and no intent.
		if(btm != null)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
			intent.putExtra(Intent.EXTRA_TEXT, msgText);	
			Uri uri =  Uri.parse(MediaStore.Images.Media.insertImage(texasActivity.getContentResolver(),  
					btm, null,null));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			if (packageName.isEmpty() == false) {
				intent.setComponent(new ComponentName(packageName, activityName));
				texasActivity.startActivity(intent);
			} else {
				texasActivity.startActivity(Intent.createChooser(intent, ""));
			}
		}
	}
	
	/**
	 * Returns null for a malformed URL, for any IOException, or when the response body does not
	 * decode as an image; the stack trace is printed and the exception is not rethrown. The call
	 * blocks until the whole body has been read.
	 */
	public Bitmap returnBitMap(String url){
		URL myFileUrl = null; 
		Bitmap bitmap = null;   

		try { 
			myFileUrl = new URL(url); 
		} catch (MalformedURLException e) { 
			e.printStackTrace(); 
			return bitmap;
		}   
		try { 
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();    
			conn.setDoInput(true);    
			conn.connect();    
			InputStream is = conn.getInputStream();    
			bitmap   = BitmapFactory.decodeStream(is);    
			is.close();         
		} catch (IOException e) { 
			e.printStackTrace(); 
		}  

		return bitmap; 
	}

	/**
	 * Resolves the path in this order: an existing filesystem path is returned as is; otherwise
	 * sharePhotoName is opened as an asset, copied to cache/shareIcon.png, and that cache path is
	 * returned. Every asset share overwrites the same cache file. A missing asset surfaces as a
	 * RuntimeException.
	 */
	private String getFilePath( Context context,String sharePhotoName )
	{
		Log.e("buyaoa",context.getFilesDir().getAbsolutePath()+"      $$$$$"+sharePhotoName);
		File cacheIcon = new File(context.getCacheDir() + "/shareIcon.png");
		File photoFile = new File(sharePhotoName);
		Log.e("buyaoa",""+photoFile.exists());
		if (photoFile.exists())
			Log.v("buyaoa", sharePhotoName + "  " + photoFile.getPath());
		else {
			if (cacheIcon.exists() == false) {
				cacheIcon.delete();
				cacheIcon = new File(context.getCacheDir() + "/shareIcon.png");
			}
			try {
				InputStream is = context.getAssets().open(sharePhotoName);
				int size = is.available();

				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				// Write the buffer to the cached icon file.
				FileOutputStream fos = new FileOutputStream(cacheIcon);
				fos.write(buffer);
				fos.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			sharePhotoName = cacheIcon.getPath();
		}
		return sharePhotoName;	
	}
	
	/**
	 * Compares every installed package name with packageName, ignoring case, and returns true at
	 * the first match or false if none matches; the cost grows with the number of installed
	 * packages.
	 */
	public  boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	
	//[Java +]打开其他第三方应用
	//package_name 应用标识符
	public static void ShareWechatNoSdk_OpenApp(String package_name){
		ShareWechatNoSdk.getInstance().openAPP(package_name);
	}
	
	/**
	 * getLaunchIntentForPackage gives the package's launcher entry, the same one the home screen
	 * starts; for an app with no such entry it returns null, which is passed on to startActivity
	 * as is.
	 */
	public void openAPP(String name){
		Log.e("ShareWechatNoSdk","name ==="+name);
		PackageManager packageManager = texasActivity.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(name);
		texasActivity.startActivity(intent);
	}
	
	//[Java +]打开对应网页
	//url 需打开的网页地址
	public static void ShareWechatNoSdk_OpenWeb(String url){
		ShareWechatNoSdk.getInstance().openWeb(url);
	}
	/**
	 * Any app registered to VIEW the URI's scheme may handle this; an http or https URL normally
	 * opens in a browser.
	 */
	public void openWeb(String url){
		Intent intent=new Intent();
		intent.setAction("android.intent.action.VIEW");//这里android.intent.action.VIEW是要执行的动作
		Uri content_url=Uri.parse(url);//转为Uri地址
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk url="+content_url);
		intent.setData(content_url);
		texasActivity.startActivity(intent);//打开用intent.setData转换之后的地址
	}
	
	//[ Java + ] Send a message to wechat or other application
	//activity_name_Str target activity class name
	//appname_Str application name shown when it is not installed
	//msgTitle_Str title
	//msgText_Str text
	//packageName_Str target package name, empty to show a chooser
	public static void ShareWechatNoSdk_shareMsgText(String activity_name_Str, String appname_Str, String msgText_Str, String msgTitle_Str, String packageName_Str)
	{
		// The parameter order here differs from shareMsgText: text comes before title and the
		// package name comes last, so the forwarding call below reorders them.
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk activityName=="+activity_name_Str);
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk appname ==" + appname_Str);
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk msgText ==" + msgText_Str);
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk msgTitle ==" + msgTitle_Str);
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk packageName ==" + packageName_Str);


		ShareWechatNoSdk.getInstance().shareMsgText(packageName_Str,activity_name_Str,appname_Str,msgTitle_Str,msgText_Str);
	}

	//[ Java + ] Send a picture message to wechat or other application sharePhotoName: picture address msgText is the text
	public static void ShareWechatNoSdk_shareMsgPig(String packageName,String activityName,String appname,String sharePhotoName,String msgTitle,String msgText){
		ShareWechatNoSdk.getInstance().shareMsgPig(packageName,activityName,appname,sharePhotoName,msgTitle,msgText);
	}

	//send a picture message to wechat or other application url: the address of the picture msgText for the text
	public static void ShareWechatNoSdk_shareMsgPigForUrl(String packageName,String activityName,String appname,String msgTitle,String msgText,String url){
		Log.e("ShareWechatNoSdk","ShareWechatNoSdk ShareWechatNoSdk_shareMsgPigForUrl");
		ShareWechatNoSdk.getInstance().shareMsgPigForUrl(packageName,activityName,appname,msgTitle,msgText,url);
	}
}

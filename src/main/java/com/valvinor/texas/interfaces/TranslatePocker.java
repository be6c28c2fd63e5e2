/*
 * Wraps the Youdao translation SDK in a lazily created singleton so a caller can translate a
 * string and receive the result through AppActivity.callPoketcTexas together with the int func it
 * passed in. init_sdk registers the SDK with an activity and app key, and Translate_Text starts an
 * asynchronous lookup whose single-result and error callbacks each report one string back.
 */
package com.valvinor.texas.interfaces;

import android.app.Activity;
import android.util.Log;

import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.LanguageUtils;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydonlinetranslate.Translator;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class TranslatePocker {
	public static TranslatePocker instance = null;
	public static TranslatePocker getInstance(){
		if(instance == null){
			instance = new TranslatePocker(); 
		}
		return instance;
	}
	
	//初始化翻译sdk
	public void init_sdk(final Activity context){
		
		Log.e("TranslatePocker", "init_sdk = ");
		// Binds the SDK to the given activity and the app key string.
		YouDaoApplication.init(context,"YOUDAO_APP_KEY");
		
		
	}
	public void Translate_Text(String msg, String from_type, String to_type, final int func){
		
		Log.e("TranslatePocker", "msg = " + msg);
		// Both languages are resolved from name strings supplied by the caller, so from_type and
		// to_type must be names that LanguageUtils recognises.
		Language langFrom = LanguageUtils.getLangByName(from_type);
		Language langTo = LanguageUtils.getLangByName(to_type);
		TranslateParameters tps = new TranslateParameters.Builder()
		   .source("ydtranslate-demo")
		   .from(langFrom)
		   .to(langTo)
		   .build();
		Translator translator = Translator.getInstance(tps);
		// The lookup is asynchronous; Translate_Text returns at once and the answer arrives later
		// in one of the listener callbacks below.
		translator.lookup(msg, "requestId", new TranslateListener() {
			
			@Override
			public void onResult(List<Translate> results, List<String> translations,
					List<TranslateErrorCode> errorCodes, String requestId) {
				
			}
			
			@Override
			public void onResult(Translate translate, String query, String requestId) {

				Log.e("TranslatePocker", "translate getTranslations = " + translate.getTranslations());
				List<String> translations = translate.getTranslations();
				// A null or empty translation list is sent as an empty string, so the receiver
				// always gets a string; only the first of several translations is passed on.
				AppActivity.callPoketcTexas(translations == null || translations.isEmpty() ? "" : translations.get(0), func);
			}
			
			@Override
			public void onError(TranslateErrorCode translateErrorCode, String requestId) {

				Log.e("TranslatePocker TranslateErrorCode", "s = " + requestId +"TranslateErrorCode = " + translateErrorCode);
				// Errors are also reported as an empty string, so the receiver sees the same value
				// for a failure as for an empty translation.
				AppActivity.callPoketcTexas("", func);
			}
			
		});
}
}

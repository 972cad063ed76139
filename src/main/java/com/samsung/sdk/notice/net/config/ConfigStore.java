/*
 * Caches public-key settings read from a private preferences file and keeps them in step by
 * listening for changes to that file, falling back to built-in defaults for any key that is
 * absent. The constructor reads the file through NoticeContext, so NoticeContext.init must have
 * run before the first getInstance call.
 */
package com.samsung.sdk.notice.net.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.sdk.notice.NoticeContext;

public class ConfigStore implements SharedPreferences.OnSharedPreferenceChangeListener{

	
	public static String PREF_FILE_NAME = "PUBLIC_KEY_FILE";
	public static String MODULUS_KEY = "PUBLIC_MODULUS"; //模
	public static String EXPONENT_KEY = "PUBLIC_EXPONENT"; //指数
	public static String PWD_KEY = "PwdPublicKey"; //密码公钥
	public static String KEY_SEQ = "KeySeq"; //公钥版本号

	private static ConfigStore instance = null;
	
	/**
	 * 模
	 */
	private volatile String modulus = "";
	
	/**
	 * 指数
	 */
	private volatile String exponent = "";
	
	/**
	 * 密码公钥
	 */
	private volatile String pwdPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQO7t4PPuu984gJ55Pm11Bh3+4iC+S/QqZJmXhCvRGVq9IYWzD4MCwKhHn/Qdx9i2z5YqPNqeGXLHsXUirkZ7YDeZItOSt80HjqOkYcuphUnpX5kQkOauj5O38oBTVO4PO5UjakCDuGdem9DqMUBBQND0aDrfvuqWrXaj05b0ggQIDAQAB";
	
	/**
	 * 公钥版本号
	 */
	private volatile String keySeq = "3";
	
	/**
	 * 当前的数据协议版本号
	 */
	private int version = 1;
	
	private ConfigStore (){
		// getContext returns null until NoticeContext.init has run, so building this store earlier
		// throws here.
		SharedPreferences pref = NoticeContext.getInstance().getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// After registration, later writes to this file in the process update the volatile fields
		// without rebuilding the singleton.
		pref.registerOnSharedPreferenceChangeListener(this);
		modulus = pref.getString(MODULUS_KEY, modulus);
		exponent = pref.getString(EXPONENT_KEY, exponent);
		pwdPublicKey = pref.getString(PWD_KEY, pwdPublicKey);
		keySeq = pref.getString(KEY_SEQ, keySeq);
	}
	
	public static ConfigStore getInstance(){
		if(instance == null
				){
			instance = new ConfigStore();
		}
		return instance;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are matched case-insensitively, and keys not listed here change nothing. A removed
		// key keeps the current value, because that value is passed as the default.
		if(key.equalsIgnoreCase(MODULUS_KEY)){
			modulus = sharedPreferences.getString(key, modulus);
		}else if(key.equalsIgnoreCase(EXPONENT_KEY)){
			exponent = sharedPreferences.getString(EXPONENT_KEY, exponent);
		}else if(key.equalsIgnoreCase(KEY_SEQ)){
			keySeq = sharedPreferences.getString(KEY_SEQ, keySeq);
		} else if(key.equalsIgnoreCase(PWD_KEY)){
			pwdPublicKey = sharedPreferences.getString(PWD_KEY, pwdPublicKey);
		}
	}
	
	/**
	 * @return the version
	 */
	public int getVersion() {
		// Always 1, since only the field initializer assigns it. NoticeApi uses it as its retry
		// count.
		return version;
	}
	
	
}

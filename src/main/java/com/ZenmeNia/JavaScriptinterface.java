/*
 * Exposes two methods to page scripts in a WebView; infoDone with the message "info" asks
 * FaqWebActivity to report user info, and every other call is only logged.
 */
package com.ZenmeNia;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.example.andy.ibeacondiaper.FaqWebActivity;

//对 Javascript 开放的接口
public class JavaScriptinterface 
{
  // 供JavaScript调用的方法
   @JavascriptInterface
    public void infoDone(String msg)
    {
    	Log.e("Alex", "************** js 调用了 android 方法:" + msg);
        if (msg.equals("info")) {
			//需要上传资料
			 FaqWebActivity.userInfoReport();
		}
    }


	@JavascriptInterface
	public void  pullInfoDone(String msg) {
		Log.e("Alex", "************** js 调用了 android 方法:" + msg);
	}

}

/*
 * Handles the page's file-input requests and progress reports for BaseWebView. When the page asks
 * for a file, its callback is stored and a picker is started through the host fragment with
 * request code INTENT_PHOTO. The result must come back through onActivityResult, which answers the
 * stored callback and then clears it. API 21 and later use the Uri[] callback, and older levels
 * use the single-Uri one; progress changes go to the optional listener.
 */
package com.DalreRio.sdk.ui.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class BnWebChromeClient extends WebChromeClient {
	private Activity activity; 
    private Fragment fragment; 
    /**
     * Request code for the picker; onActivityResult ignores any other code.
     */
    private final int INTENT_PHOTO = 1001; 
    private BaseWebView.OnProgressListener onProgressListener; 
    /**
     * Pending page callbacks waiting for a picker result; each is set back to null once answered.
     */
    private ValueCallback<Uri> valueCallback; 
    private ValueCallback<Uri[]> valueCallbackList; 
   

    public BnWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logs the call, then starts the picker; a null intent is ignored.
     */
    public static void safedk_Fragment_startActivityForResult_217cff818a3a1b3aacc309b44c0675e4(Fragment fragment,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * On API 21+, several picks come from ClipData and a single pick from the data string; when
     * both exist the data string wins because it is assigned last. For example, a ClipData of 2
     * items with no data string gives a 2-element array. A null intent throws, and the catch turns
     * that into a cancelled answer.
     */
    private void selectH5File(Intent intent){

		Uri[] results = null;
		Uri result = null;
		try {
			String dataString;
			ClipData clipData;				
			if (Build.VERSION.SDK_INT < 21) {					
				if (valueCallback == null) {return;}
				result = intent.getData();
				valueCallback.onReceiveValue(result);					
			}else {
				if (valueCallbackList == null) {return;}
				dataString = intent.getDataString();
				clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];					
					for (int i = 0; i < clipData.getItemCount(); i++) {						
						ClipData.Item item = clipData.getItemAt(i);						
						results[i] = item.getUri();
					}
				}					
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
				valueCallbackList.onReceiveValue(results);
			}
		} catch (Throwable tr) {	
			// Answer the page with no file, as for a cancelled pick.
			onActivityResult(INTENT_PHOTO, Activity.RESULT_CANCELED, null);
		}
		// Clearing both callbacks stops a later result from answering the same request again.
		valueCallback = null;
		valueCallbackList = null;
	}
    
    private void showFile(String type){
    	if (TextUtils.isEmpty(type)) {type = "*/*";}			
		try {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT < 19) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType(type);
			}else {
				intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
			}
			if (fragment != null) {
				safedk_Fragment_startActivityForResult_217cff818a3a1b3aacc309b44c0675e4(fragment, intent, INTENT_PHOTO);
			}
		}catch(Throwable tr){
			// No picker started: answer the page with no file, as for a cancelled pick.
			onActivityResult(INTENT_PHOTO, Activity.RESULT_CANCELED, null);
		}	    
    }
    
    /**
     * RESULT_OK parses the returned data; any other result answers the pending callback with null,
     * or below API 21 with the intent's data if an intent came back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 		if (requestCode == INTENT_PHOTO) {
 			
 			if (resultCode == Activity.RESULT_OK) {
 				selectH5File(data);
 		    }else {
 		    	if (Build.VERSION.SDK_INT < 21) {	        	    	
 		            if(valueCallback != null){	 	            	
 		            	valueCallback.onReceiveValue(data != null ? data.getData() : null);
 		            	valueCallback = null;
 		            	return;
 		            }
 		        }	 		        
 		        if (Build.VERSION.SDK_INT >= 21) {	        	    	
 		            if(valueCallbackList != null){	 	            	
 		            	valueCallbackList.onReceiveValue(null);
 		            	valueCallbackList = null;	 	            	
 		            }
 		        }
 		    }
 			
 		}
     }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.onProgressListener != null) {
            this.onProgressListener.onProgressChanged(view, newProgress);
        }
    }
    
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        valueCallbackList = filePathCallback;
        	if (Build.VERSION.SDK_INT >= 21) {
        		if ((fileChooserParams != null
        	     && fileChooserParams.getAcceptTypes().length > 0)) {
        			this.showFile(fileChooserParams.getAcceptTypes()[0]);  	     	       
        		}else{
        			this.showFile("*/*");
        		}
             }        
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,String captureType) {    	
    	this.valueCallback = uploadFile;    	
    	showFile(acceptType);
    }    

	/**
	 * Same as the three-argument form; the empty check here duplicates the fallback in showFile.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        
		this.valueCallback = uploadFile;
         
        if (!TextUtils.isEmpty(acceptType)) {
        	
            this.showFile(acceptType);
        
        }else {
            
        	this.showFile("*/*");
        
        }
    
	}

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnProgressListener(BaseWebView.OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }
    
}

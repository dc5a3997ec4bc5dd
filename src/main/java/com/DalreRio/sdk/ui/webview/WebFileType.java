/*
 * Keeps a fixed list of file extensions as keys of a shared JSONObject and answers membership by
 * key lookup. init must run first, because the object starts empty and every query returns false
 * until then. Matching is case-sensitive and expects the extension without its dot.
 */
package com.DalreRio.sdk.ui.webview;

import org.json.JSONObject;

public class WebFileType {
    private String fileType[] = {"exe","pdf","swf","apk",
            "gz","tgz","tbz","zip","rar","tar","7z",
            "mp3","ogg","mp4a","wav","wma","mp4","avi","flv","mkv"};
    public JSONObject object = new JSONObject();
    private final static WebFileType instance = new WebFileType();

    public static WebFileType getInstance(){
        return instance;
    }

    public void init(){
        try{
            for(int i = 0;i<fileType.length;i++){
                object.put(fileType[i],fileType[i]);
            }
        }catch (Throwable th){}
    }

    public boolean isWebFileType(String type){
        if(object != null){
            return object.has(type);
        }
        return false;
    }
}

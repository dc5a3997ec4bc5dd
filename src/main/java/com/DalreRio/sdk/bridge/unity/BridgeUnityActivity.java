/*
 * Hosts the Unity player. It loads a native library before Unity sets itself up, then passes the
 * activity's lifecycle, result, permission and focus events to the DalrerioPlatform singleton with
 * itself as the activity argument. Viewloge.c is called with the same arguments from both onCreate
 * and onStart.
 */
package com.DalreRio.sdk.bridge.unity;

import android.content.Intent;
import android.os.Bundle;

import com.DalreRio.sdk.DalrerioPlatform;
import com.DalreRio.sdk.api.DalrerioDefCallback;
import com.android.app.Activity.Viewloge;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

/**
 * Unity host activity. Each lifecycle, result and permission callback is handed to DalrerioPlatform
 * only after the superclass has run it.
 */
public class BridgeUnityActivity extends UnityPlayerActivity {

    // Loads the native library and runs its initialisation
    public boolean Start() {
        // The library must be loaded before mimiminit runs, or the native call throws
        // UnsatisfiedLinkError.
        System.loadLibrary("gvradio");
        mimiminit();
        return true;
    }

    /**
     * The implementation comes from the "gvradio" library loaded in Start, so this must not be
     * called before Start.
     */
    private native void mimiminit();

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DalrerioPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Native setup runs before super.onCreate, so it finishes before the Unity player is
        // created. DalrerioPlatform is only told after the superclass has run. Start always
        // returns true, and the result is ignored here.
        Start();
        super.onCreate(savedInstanceState);
        DalrerioPlatform.getInstance().onCreate(this);
         // The same call with the same value runs again in onStart, so a fresh launch makes it
         // twice: once in onCreate, then once in onStart.
         Viewloge.c(this, 60079);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DalrerioPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DalrerioPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DalrerioPlatform.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DalrerioPlatform.getInstance().onRequestPermissionsResult(this,
                requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DalrerioPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback given to the platform has an empty body, so any result the platform reports
        // on resume is dropped.
        DalrerioPlatform.getInstance().onResume(this, new DalrerioDefCallback() {

            @Override
            public void onFinished(int i, JSONObject jsonObject) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        DalrerioPlatform.getInstance().onStart(this);

       Viewloge.c(this, 60079);

    }

    @Override
    protected void onStop() {
        super.onStop();
        DalrerioPlatform.getInstance().onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DalrerioPlatform.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}

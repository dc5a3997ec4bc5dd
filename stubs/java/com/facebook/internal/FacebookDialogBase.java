/* Stand-in for the Facebook SDK's dialog base (share service, not rebuilt here): a dialog can show when an installed
   app handles its intent; it starts that app for a result that comes back through the CallbackManager
   (RESULT_OK = success, RESULT_CANCELED = cancel, anything else = error). */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private final String appPackage;

    protected FacebookDialogBase(Activity activity, int requestCode, String appPackage) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.appPackage = appPackage;
    }

    protected abstract RESULT result(Intent data);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerHandler(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(result(data));
            else if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
            else callback.onError(new FacebookException("dialog failed, result " + resultCode));
        });
    }

    private Intent intent(CONTENT content) {
        return new Intent(Intent.ACTION_SEND).setPackage(appPackage).setType("text/plain").putExtra(Intent.EXTRA_TEXT, String.valueOf(content));
    }

    public boolean canShow(CONTENT content) {
        return activity.getPackageManager().resolveActivity(intent(content), 0) != null;
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(intent(content), requestCode);
    }
}

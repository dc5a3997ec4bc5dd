/* Stand-in for the Facebook SDK's ShareDialog (share service, not rebuilt here): shares through the Facebook app. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

public class ShareDialog extends FacebookDialogBase<Object, Sharer.Result> {
    public enum Mode { AUTOMATIC }

    public ShareDialog(Activity activity) {
        super(activity, 64207, "com.facebook.katana");
    }

    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }

    public boolean canShow(Object content, Mode mode) {
        return canShow(content);
    }

    public void show(Object content, Mode mode) {
        show(content);
    }
}

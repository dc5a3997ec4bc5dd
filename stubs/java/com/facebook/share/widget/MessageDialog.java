/* Stand-in for the Facebook SDK's MessageDialog (share service, not rebuilt here): sends through the Messenger app. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;

public class MessageDialog extends FacebookDialogBase<Object, Sharer.Result> {
    public MessageDialog(Activity activity) {
        super(activity, 64208, "com.facebook.orca");
    }

    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}

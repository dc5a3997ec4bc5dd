/* Stand-in for the Facebook SDK's GameRequestDialog (gaming service, not rebuilt here): asks through the Facebook app. */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 64209, "com.facebook.katana");
    }

    protected Result result(Intent data) {
        return new Result();
    }

    public static class Result {
    }
}

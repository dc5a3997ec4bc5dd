/* Stand-in for Google Play Games' GamesClient (games service, not rebuilt here): keeps the view for popups. */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private View popupView;

    public Task<Void> setViewForPopups(View view) {
        popupView = view;
        return Tasks.forResult(null);
    }
}

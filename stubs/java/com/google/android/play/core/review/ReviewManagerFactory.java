/* Stand-in for Play In-App Review's ReviewManagerFactory (review service, not rebuilt here): without a Play Store no
   review card is shown; like the real flow, launching it completes without telling whether the user reviewed. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo(), null);
            }

            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(null, null);
            }
        };
    }
}

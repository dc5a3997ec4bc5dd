/* Stand-in for Play In-App Review's ReviewInfo (review service, not rebuilt here). */
package com.google.android.play.core.review;

public class ReviewInfo {
    public int describeContents() {
        return 0;
    }
}

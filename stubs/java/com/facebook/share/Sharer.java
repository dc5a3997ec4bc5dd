/* Stand-in for the Facebook SDK's Sharer (share service, not rebuilt here). */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}

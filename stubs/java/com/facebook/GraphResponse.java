/* Stand-in for the Facebook SDK's GraphResponse (social service, not rebuilt here): the answer body or error. */
package com.facebook;

public class GraphResponse {
    private final String body;
    private final String error;

    GraphResponse(String body, String error) {
        this.body = body;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: body=" + body + ", error=" + error + "}";
    }
}

/* Stand-in for the Facebook SDK's GameRequestContent (gaming service, not rebuilt here): the request message. */
package com.facebook.share.model;

public class GameRequestContent {
    private String message;

    @Override
    public String toString() {
        return message;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}

/* Stand-in for Firebase Authentication's AuthCredential (sign-in service, not rebuilt here): a provider
   account (id and name as the provider reported them). */
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String accountId;
    final String name;

    AuthCredential(String provider, String accountId, String name) {
        if (accountId == null || accountId.isEmpty()) throw new IllegalArgumentException("empty credential");
        this.provider = provider;
        this.accountId = accountId;
        this.name = name == null ? "" : name;
    }

    String key() {
        return provider + ":" + accountId;
    }
}

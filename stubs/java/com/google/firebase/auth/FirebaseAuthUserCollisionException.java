/* Stand-in for Firebase Authentication's collision error (sign-in service, not rebuilt here): the credential
   already belongs to another user. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}

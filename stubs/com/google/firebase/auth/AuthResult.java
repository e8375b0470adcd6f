// Stand-in for Firebase Authentication's sign-in result (a sign-in service that can't be had here).
package com.google.firebase.auth;

public interface AuthResult {
}

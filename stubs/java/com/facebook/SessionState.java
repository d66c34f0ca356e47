// Stand-in for the Facebook Android SDK 3 (com.facebook.SessionState), written for this project;
// not the vendor's code.
package com.facebook;

/**
 * The SDK also has OPENING, CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED,
    CLOSED_LOGIN_FAILED
}

// Stand-in for the Facebook Android SDK 3 (com.facebook.Response), written for this project; not
// the vendor's code.
package com.facebook;

public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}

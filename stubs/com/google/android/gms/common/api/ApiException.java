// Stand-in for com.google.android.gms.common.api.ApiException (play-services-basement, which comes
// only with play-services-auth): a failed call with its status code, written from the app's callers.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

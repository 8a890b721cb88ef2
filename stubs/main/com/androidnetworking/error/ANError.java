/*
 * Stand-in for Fast Android Networking's error (see AndroidNetworking): the reply body of a failed
 * request, or what went wrong when there was none.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;

    public ANError(String errorBody) {
        super(errorBody);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}

// Stand-in for the Facebook SDK 3.x FacebookRequestError: the error a Graph request of the stand-in answers with.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(int errorCode, int subErrorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The HTTP status is always 400 here, whereas the SDK reports the request's actual status
        // code.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }
}

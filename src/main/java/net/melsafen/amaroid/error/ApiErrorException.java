/*
 * Checked exception carrying a numeric error code for ApiClient to report.
 */
package net.melsafen.amaroid.error;

public final class ApiErrorException extends Exception {

    public Integer errorCode;

    public ApiErrorException(Integer code) {
        errorCode = code;
    }
}

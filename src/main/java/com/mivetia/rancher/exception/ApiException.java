/*
 * Checked exception that carries a response code, a message (also passed to Exception) and the raw
 * response text.
 */
package com.mivetia.rancher.exception;

public class ApiException extends Exception {
    public String code;

    public String message;

    public String responseData;

    public ApiException(String code, String message, String responseData) {
        super(message);
        this.message = message;
        this.responseData = responseData;
        this.code = code;
    }
}

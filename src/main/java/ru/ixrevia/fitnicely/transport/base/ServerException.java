/*
 * A server-reported failure with an error code; the exception message is cut to 64 characters plus
 * "...", so 100 characters of text give a 67-character message, while expandedErrorMessage keeps
 * the full text.
 */
package ru.ixrevia.fitnicely.transport.base;

import java.io.IOException;

public class ServerException extends IOException {

    public final int errorCode;

    public final String expandedErrorMessage;

    public ServerException(int errorCode, String expandedErrorMessage) {
        super(
            expandedErrorMessage.length() <= 64 ?
            expandedErrorMessage : expandedErrorMessage.substring(0, 64) + "...");
        this.errorCode = errorCode;
        this.expandedErrorMessage = expandedErrorMessage;
    }
}

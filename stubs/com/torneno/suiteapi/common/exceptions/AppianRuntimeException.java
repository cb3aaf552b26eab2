// Stand-in for the host platform's class: an unchecked failure that carries an error code.
package com.torneno.suiteapi.common.exceptions;

public class AppianRuntimeException extends RuntimeException {

    private final ErrorCode errorCode;

    public AppianRuntimeException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public AppianRuntimeException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.name() + ": " + cause, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

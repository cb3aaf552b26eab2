// Stand-in for the host platform's class: an unchecked failure of an evaluation.
package com.torneno.core.expr.exceptions;

public class AppianScriptException extends RuntimeException {

    public AppianScriptException(String message) {
        super(message);
    }

    public AppianScriptException(Throwable cause) {
        super(cause);
    }
}

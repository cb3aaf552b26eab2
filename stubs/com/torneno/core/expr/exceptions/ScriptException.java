// Stand-in for the host platform's class: a checked failure of an evaluation.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {

    public ScriptException(String message) {
        super(message);
    }
}

// Stand-in for the host platform's class: a call with the wrong number of arguments.
package com.torneno.core.expr.exceptions;

import com.torneno.core.expr.portable.Value;

public class ParameterCountException extends AppianScriptException {

    public ParameterCountException(String message) {
        super(message);
    }

    public static void check(Value[] values, int min, int max) {
        int count = values == null ? 0 : values.length;
        if (count < min || count > max) {
            String wanted = min == max ? String.valueOf(min) : min + " to " + max;
            throw new ParameterCountException("Expected " + wanted + " parameters but got " + count);
        }
    }
}

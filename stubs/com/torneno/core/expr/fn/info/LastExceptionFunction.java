// Stand-in for the host platform's class: an exception as a map value that an expression can show.
package com.torneno.core.expr.fn.info;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.Locale;

public final class LastExceptionFunction {

    private LastExceptionFunction() {}

    public static Value buildException(Locale locale, Exception exception) {
        Value errorCode = exception instanceof AppianRuntimeException
                ? Type.STRING.valueOf(((AppianRuntimeException) exception).getErrorCode().name())
                : Type.NULL.nullValue();
        return Type.MAP.valueOf(new ImmutableDictionary(new String[]{"message", "errorCode"},
                new Value[]{Type.STRING.valueOf(String.valueOf(exception.getMessage())), errorCode}));
    }
}

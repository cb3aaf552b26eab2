// Stand-in for the host platform's class: shorthands for typed values.
package com.torneno.type.util;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

public final class TypedValues {

    private TypedValues() {}

    public static TypedValue tv(Long type, Object value) {
        return new TypedValue(type, value);
    }

    public static TypedValue tvInteger(Long value) {
        return new TypedValue(AppianTypeLong.INTEGER, value);
    }

    public static TypedValue tvString(String value) {
        return new TypedValue(AppianTypeLong.STRING, value);
    }
}

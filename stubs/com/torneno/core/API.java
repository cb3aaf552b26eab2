// Stand-in for the host platform's class: conversions between expression values and typed values.
package com.torneno.core;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.torneno.type.util.TypedValues.tvString;

public final class API {

    private API() {}

    public static TypedValue valueToTypedValue(Value value) {
        Type type = value.getType();
        Object storage = value.getValue();
        if (type == Type.MAP || type == Type.DICTIONARY) {
            if (storage == null) {
                return new TypedValue(AppianTypeLong.DICTIONARY, null);
            }
            Dictionary dictionary = (Dictionary) storage;
            Map<TypedValue, TypedValue> map = new LinkedHashMap<>();
            for (String key : dictionary.getKeys()) {
                Value field = dictionary.get(key);
                map.put(tvString(key), field == null ? new TypedValue(AppianTypeLong.NULL, null) : valueToTypedValue(field));
            }
            return new TypedValue(AppianTypeLong.DICTIONARY, map);
        }
        if (type == Type.LIST_OF_MAP || type == Type.LIST_OF_VARIANT) {
            if (storage == null) {
                return new TypedValue(AppianTypeLong.LIST_OF_VARIANT, null);
            }
            Value[] elements = type == Type.LIST_OF_MAP
                    ? Arrays.stream((ImmutableDictionary[]) storage).map(Type.MAP::valueOf).toArray(Value[]::new)
                    : (Value[]) storage;
            return new TypedValue(AppianTypeLong.LIST_OF_VARIANT,
                    Arrays.stream(elements).map(API::valueToTypedValue).toArray(TypedValue[]::new));
        }
        if (type == Type.INTEGER) {
            return new TypedValue(AppianTypeLong.INTEGER, storage == null ? null : ((Integer) storage).longValue());
        }
        if (type == Type.DOUBLE) {
            return new TypedValue(AppianTypeLong.DOUBLE, storage);
        }
        if (type == Type.STRING) {
            return new TypedValue(AppianTypeLong.STRING, storage);
        }
        if (type == Type.BOOLEAN) {
            return new TypedValue(AppianTypeLong.BOOLEAN, storage);
        }
        return new TypedValue(AppianTypeLong.NULL, null);
    }

    public static Value typedValueToValue(TypedValue typedValue) {
        Long type = typedValue.getInstanceType();
        Object storage = typedValue.getValue();
        if (AppianTypeLong.DICTIONARY.equals(type)) {
            if (storage == null) {
                return Type.MAP.nullValue();
            }
            Map<TypedValue, TypedValue> map = (Map<TypedValue, TypedValue>) storage;
            String[] keys = new String[map.size()];
            Value[] values = new Value[map.size()];
            int i = 0;
            for (Map.Entry<TypedValue, TypedValue> entry : map.entrySet()) {
                keys[i] = String.valueOf(entry.getKey().getValue());
                values[i++] = typedValueToValue(entry.getValue());
            }
            return Type.MAP.valueOf(new ImmutableDictionary(keys, values));
        }
        if (AppianTypeLong.LIST_OF_VARIANT.equals(type)) {
            if (storage == null) {
                return Type.LIST_OF_VARIANT.nullValue();
            }
            return listValueOf(Arrays.stream((TypedValue[]) storage).map(API::typedValueToValue).toArray(Value[]::new));
        }
        if (AppianTypeLong.INTEGER.equals(type)) {
            return storage == null ? Type.INTEGER.nullValue() : Type.INTEGER.valueOf(((Number) storage).intValue());
        }
        if (AppianTypeLong.DOUBLE.equals(type)) {
            return storage == null ? Type.DOUBLE.nullValue() : Type.DOUBLE.valueOf(((Number) storage).doubleValue());
        }
        if (AppianTypeLong.STRING.equals(type)) {
            return Type.STRING.valueOf((String) storage);
        }
        if (AppianTypeLong.BOOLEAN.equals(type)) {
            return storage == null ? Type.BOOLEAN.nullValue() : Type.BOOLEAN.valueOf(((Number) storage).intValue());
        }
        return Type.NULL.nullValue();
    }

    /** A list of maps (an empty list too) is a LIST_OF_MAP; any other list keeps each element's own type. */
    public static Value listValueOf(Value[] elements) {
        if (Arrays.stream(elements).allMatch(element -> element.getType() == Type.MAP && !element.isNull())) {
            return Type.LIST_OF_MAP.valueOf(Arrays.stream(elements).map(element -> (ImmutableDictionary) element.getValue())
                    .toArray(ImmutableDictionary[]::new));
        }
        return Type.LIST_OF_VARIANT.valueOf(elements);
    }
}

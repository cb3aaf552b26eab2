// Stand-in for the host platform's class: a typed expression value, its type and its storage.
package com.torneno.core.expr.portable;

import com.torneno.core.API;
import com.torneno.suiteapi.type.TypedValue;

import java.util.Arrays;
import java.util.Objects;

public final class Value<T> {

    public static final Value<Integer> TRUE = Type.BOOLEAN.valueOf(1);

    private final Type<T> type;
    private final T storage;

    Value(Type<T> type, T storage) {
        this.type = type;
        this.storage = storage;
    }

    public Type<T> getType() {
        return type;
    }

    public T getValue() {
        return storage;
    }

    public boolean isNull() {
        return storage == null;
    }

    public static boolean isNull(Value value) {
        return value == null || value.isNull();
    }

    public long longValue() {
        return ((Number) storage).longValue();
    }

    public int intValue() {
        return ((Number) storage).intValue();
    }

    public TypedValue toTypedValue() {
        return API.valueToTypedValue(this);
    }

    @Override
    public String toString() {
        if (storage == null) {
            return "";
        }
        return storage instanceof Object[] ? Arrays.toString((Object[]) storage) : storage.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Value)) {
            return false;
        }
        Value<?> that = (Value<?>) o;
        return type == that.type && Objects.deepEquals(storage, that.storage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, Arrays.deepHashCode(new Object[]{storage}));
    }
}

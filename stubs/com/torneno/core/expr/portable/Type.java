// Stand-in for the host platform's class: the expression types this module uses, each with its storage class.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.common.Session;

public final class Type<T> {

    public static final Type<Object> NULL = new Type<>("Null", Object.class);
    public static final Type<Integer> INTEGER = new Type<>("Integer", Integer.class);
    public static final Type<Double> DOUBLE = new Type<>("Double", Double.class);
    public static final Type<String> STRING = new Type<>("String", String.class);
    /** Stored as Integer 1 or 0, see Constants. */
    public static final Type<Integer> BOOLEAN = new Type<>("Boolean", Integer.class);
    public static final Type<ImmutableDictionary> MAP = new Type<>("Map", ImmutableDictionary.class);
    public static final Type<Dictionary> DICTIONARY = new Type<>("Dictionary", Dictionary.class);
    public static final Type<ImmutableDictionary[]> LIST_OF_MAP = new Type<>("List of Map", ImmutableDictionary[].class);
    /** Any other list: each element keeps its own type. */
    public static final Type<Value[]> LIST_OF_VARIANT = new Type<>("List of Variant", Value[].class);

    private final String name;
    private final Class<T> storageClass;

    private Type(String name, Class<T> storageClass) {
        this.name = name;
        this.storageClass = storageClass;
    }

    public Value<T> valueOf(T storage) {
        return new Value<>(this, storageClass.cast(storage));
    }

    public Value<T> nullValue() {
        return new Value<>(this, null);
    }

    /**
     * Returns the value's storage as this type's storage. A null value gives an empty dictionary for
     * DICTIONARY and null otherwise; storage of another class fails with ClassCastException.
     */
    public T castStorage(Value value, Session session) {
        if (Value.isNull(value)) {
            return this == DICTIONARY ? storageClass.cast(new ImmutableDictionary(new String[0], new Value[0])) : null;
        }
        return storageClass.cast(value.getValue());
    }

    @Override
    public String toString() {
        return name;
    }
}

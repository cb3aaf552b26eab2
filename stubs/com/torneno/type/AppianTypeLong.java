// Stand-in for the host platform's class: the type ids of typed values.
package com.torneno.type;

public final class AppianTypeLong {

    public static final Long NULL = 0L;
    public static final Long INTEGER = 1L;
    public static final Long DOUBLE = 2L;
    public static final Long STRING = 3L;
    public static final Long BOOLEAN = 4L;
    /** Its value is a Map of TypedValue keys to TypedValue values. */
    public static final Long DICTIONARY = 5L;
    /** Its value is a TypedValue[]. */
    public static final Long LIST_OF_VARIANT = 6L;

    private AppianTypeLong() {}
}

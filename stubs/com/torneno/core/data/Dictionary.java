// Stand-in for the host platform's class: a read-only map from field names to values.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public interface Dictionary {

    int size();

    boolean isEmpty();

    String[] getKeys();

    /** The value of that key, or null when the key is absent. */
    Value get(String key);
}

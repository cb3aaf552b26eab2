// Stand-in for the host platform's class: a reaction that the host activates by its key.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {

    String getKey();

    Value activate(Value[] parameters);
}

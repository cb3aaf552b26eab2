// Stand-in for the host platform's class: the namespace of a function's name.
package com.torneno.core.expr;

public enum Domain {
    SYS
}

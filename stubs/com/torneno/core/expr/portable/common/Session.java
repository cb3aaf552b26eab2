// Stand-in for the host platform's class: what an evaluation knows of its caller.
package com.torneno.core.expr.portable.common;

import java.util.Locale;

public interface Session {

    Locale getLocale();
}

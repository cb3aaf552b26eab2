// Stand-in for the host platform's class: the evaluation context that the host builds for a caller.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.common.Session;

import java.util.Locale;

public class AppianScriptContext implements Session {

    private final Locale locale;

    public AppianScriptContext(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}

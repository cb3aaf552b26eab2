// Stand-in for the host platform's class: an expression function that the host evaluates.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] keywords = new String[0];

    protected void setKeywords(String[] keywords) {
        this.keywords = keywords.clone();
    }

    public String[] getKeywords() {
        return keywords.clone();
    }

    protected void check(Value[] values, int min, int max) {
        ParameterCountException.check(values, min, max);
    }

    public abstract Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException;
}

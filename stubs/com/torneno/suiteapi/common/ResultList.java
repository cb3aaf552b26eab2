// Stand-in for the host platform's class: the results of a look-up.
package com.torneno.suiteapi.common;

public class ResultList {

    private final Object results;

    public ResultList(Object results) {
        this.results = results;
    }

    public Object getResults() {
        return results;
    }
}

// Stand-in for the host platform's class: the sort info data type.
package com.torneno.type.cdt;

public class SortInfo {

    private final String field;
    private final boolean ascending;

    public SortInfo(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    public String getField() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }
}

// Stand-in for the host platform's class: one page of typed rows with the total and the rows' identifiers.
package com.torneno.suiteapi.common.paging;

import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public class TypedValueDataSubset {

    private final PagingInfo pagingInfo;
    private final int totalCount;
    private final List<TypedValue> data;
    private final List<TypedValue> identifiers;

    public TypedValueDataSubset(PagingInfo pagingInfo, int totalCount, List<TypedValue> data, List<TypedValue> identifiers) {
        this.pagingInfo = pagingInfo;
        this.totalCount = totalCount;
        this.data = data;
        this.identifiers = identifiers;
    }

    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<TypedValue> getData() {
        return data;
    }

    public List<TypedValue> getIdentifiers() {
        return identifiers;
    }
}

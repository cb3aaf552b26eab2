// Stand-in for the host platform's class: a data subset as the map value that expressions read.
package com.torneno.common.paging;

import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.TypedValue;

import java.util.List;

public final class DataSubsetImpl {

    private DataSubsetImpl() {}

    public static Value toCoreValue(TypedValueDataSubset subset) {
        PagingInfo pagingInfo = subset.getPagingInfo();
        ImmutableDictionary[] sort = pagingInfo.getSort().stream()
                .map(sortInfo -> new ImmutableDictionary(new String[]{"field", "ascending"},
                        new Value[]{Type.STRING.valueOf(sortInfo.getField()), Type.BOOLEAN.valueOf(sortInfo.isAscending() ? 1 : 0)}))
                .toArray(ImmutableDictionary[]::new);
        return Type.MAP.valueOf(new ImmutableDictionary(
                new String[]{"startIndex", "batchSize", "sort", "totalCount", "data", "identifiers"},
                new Value[]{
                        Type.INTEGER.valueOf(pagingInfo.getStartIndex()),
                        Type.INTEGER.valueOf(pagingInfo.getBatchSize()),
                        Type.LIST_OF_MAP.valueOf(sort),
                        Type.INTEGER.valueOf(subset.getTotalCount()),
                        listOf(subset.getData()),
                        listOf(subset.getIdentifiers())}));
    }

    private static Value listOf(List<TypedValue> typedValues) {
        return API.listValueOf(typedValues.stream().map(API::typedValueToValue).toArray(Value[]::new));
    }
}

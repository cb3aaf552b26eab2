// Stand-in for the host platform's class: the paging info data type, read from and written to the
// dictionary {startIndex, batchSize, sort: [{field, ascending}]}.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torneno.type.util.TypedValues.tvInteger;
import static com.torneno.type.util.TypedValues.tvString;

public class PagingInfo {

    private final int startIndex;
    private final int batchSize;
    private final List<SortInfo> sort = new ArrayList<>();

    /** Throws IllegalArgumentException when the value is not such a dictionary. */
    public PagingInfo(TypedValue typedValue, TypeService typeService) {
        Map<TypedValue, TypedValue> map = dictionary(typedValue);
        startIndex = number(map, "startIndex");
        batchSize = number(map, "batchSize");
        TypedValue sortList = map.get(tvString("sort"));
        if (sortList != null && sortList.getValue() != null) {
            if (!(sortList.getValue() instanceof TypedValue[])) {
                throw new IllegalArgumentException("sort is not a list");
            }
            for (TypedValue sortInfo : (TypedValue[]) sortList.getValue()) {
                Map<TypedValue, TypedValue> sortMap = dictionary(sortInfo);
                TypedValue field = sortMap.get(tvString("field"));
                TypedValue ascending = sortMap.get(tvString("ascending"));
                if (field == null || !(field.getValue() instanceof String)) {
                    throw new IllegalArgumentException("sort field is not a text");
                }
                sort.add(new SortInfo((String) field.getValue(),
                        ascending == null || !(ascending.getValue() instanceof Number) || ((Number) ascending.getValue()).intValue() != 0));
            }
        }
    }

    private static Map<TypedValue, TypedValue> dictionary(TypedValue typedValue) {
        if (typedValue == null || !AppianTypeLong.DICTIONARY.equals(typedValue.getInstanceType()) || typedValue.getValue() == null) {
            throw new IllegalArgumentException("paging info is not a dictionary");
        }
        return (Map<TypedValue, TypedValue>) typedValue.getValue();
    }

    private static int number(Map<TypedValue, TypedValue> map, String key) {
        TypedValue field = map.get(tvString(key));
        if (field == null || !(field.getValue() instanceof Number)) {
            throw new IllegalArgumentException(key + " is not a number");
        }
        return ((Number) field.getValue()).intValue();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public List<SortInfo> getSort() {
        return sort;
    }

    public TypedValue toTypedValue() {
        List<TypedValue> sortTvs = new ArrayList<>();
        for (SortInfo sortInfo : sort) {
            Map<TypedValue, TypedValue> sortMap = new LinkedHashMap<>();
            sortMap.put(tvString("field"), tvString(sortInfo.getField()));
            sortMap.put(tvString("ascending"), new TypedValue(AppianTypeLong.BOOLEAN, sortInfo.isAscending() ? 1 : 0));
            sortTvs.add(new TypedValue(AppianTypeLong.DICTIONARY, sortMap));
        }
        Map<TypedValue, TypedValue> map = new LinkedHashMap<>();
        map.put(tvString("startIndex"), tvInteger((long) startIndex));
        map.put(tvString("batchSize"), tvInteger((long) batchSize));
        map.put(tvString("sort"), new TypedValue(AppianTypeLong.LIST_OF_VARIANT, sortTvs.toArray(new TypedValue[0])));
        return new TypedValue(AppianTypeLong.DICTIONARY, map);
    }
}

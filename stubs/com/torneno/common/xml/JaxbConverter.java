// Stand-in for the host platform's class: turns a typed value into a Java object; here only a
// paging-info dictionary into the suite API PagingInfo.
package com.torneno.common.xml;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.stream.Collectors;

public final class JaxbConverter {

    private JaxbConverter() {}

    public static Object toObject(TypedValue typedValue, Class<?> targetClass, TypeService typeService) throws JaxbConversionException {
        if (targetClass != PagingInfo.class) {
            throw new JaxbConversionException("No conversion to " + targetClass.getName(), null);
        }
        try {
            com.torneno.type.cdt.PagingInfo cdt = new com.torneno.type.cdt.PagingInfo(typedValue, typeService);
            return new PagingInfo(cdt.getStartIndex(), cdt.getBatchSize(), cdt.getSort().stream()
                    .map(sort -> new SortInfo(sort.getField(), sort.isAscending())).collect(Collectors.toList()));
        } catch (IllegalArgumentException e) {
            throw new JaxbConversionException("Not a paging info: " + e.getMessage(), e);
        }
    }
}

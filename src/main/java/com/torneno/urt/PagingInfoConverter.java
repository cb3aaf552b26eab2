/*
 * Builds suite API PagingInfo objects, either field by field from a CDT paging bean or by JAXB
 * conversion of a TypedValue.
 */
package com.torneno.urt;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.common.xml.JaxbConverter;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class PagingInfoConverter {

  private static final Logger LOG = Logger.getLogger(PagingInfoConverter.class);

  private PagingInfoConverter() {}

  /**
   * A null sort list becomes an empty list, so the result never carries null sorts.
   */
  public static PagingInfo toSuiteApiPagingInfo(com.torneno.type.cdt.PagingInfo cdtPagingInfo) {
    List<SortInfo> convertedSorts = new ArrayList<>();
    if (cdtPagingInfo.getSort() != null) {
      cdtPagingInfo.getSort().forEach(sort -> convertedSorts.add(toSuiteApiSortInfo(sort)));
    }
    return new PagingInfo(
        cdtPagingInfo.getStartIndex(),
        cdtPagingInfo.getBatchSize(),
        convertedSorts);
  }

  private static SortInfo toSuiteApiSortInfo(com.torneno.type.cdt.SortInfo cdtSortInfo) {
    return new SortInfo(cdtSortInfo.getField(), cdtSortInfo.isAscending());
  }

  // converts a TypedValue to common PagingInfo
  public static PagingInfo convertToPagingInfo(TypedValue pagingInfoTV, TypeService typeService) {
    // On conversion failure the error is logged and rethrown as an AppianScriptException that
    // wraps the cause.
    try {
      return (PagingInfo) JaxbConverter.toObject(pagingInfoTV, PagingInfo.class, typeService);
    } catch (JaxbConversionException jce) {
      LOG.error("Unable to convert TypedValue to common PagingInfo", jce);
      throw new AppianScriptException(jce);
    }
  }
}

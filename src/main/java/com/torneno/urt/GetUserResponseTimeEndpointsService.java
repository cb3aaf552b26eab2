package com.torneno.urt;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.urt.persistence.UserResponseTime;
import com.torneno.urt.persistence.UserResponseTimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import static com.torneno.core.expr.portable.Type.INTEGER;
import static com.torneno.core.expr.portable.Type.LIST_OF_MAP;
import static com.torneno.core.expr.portable.Type.MAP;
import static com.torneno.type.AppianTypeLong.DOUBLE;
import static com.torneno.type.util.TypedValues.tv;
import static com.torneno.type.util.TypedValues.tvInteger;
import static com.torneno.type.util.TypedValues.tvString;
import static com.torneno.urt.PagingInfoConverter.convertToPagingInfo;
import static java.util.Arrays.stream;

/**
 * Builds the paged list of response-time endpoints as a data subset, with each row keyed by its
 * composite id.
 */
public class GetUserResponseTimeEndpointsService {

  private static final Logger LOG = Logger.getLogger(GetUserResponseTimeEndpointsService.class);

  private final TypeService typeService;
  private final UserResponseTimeService userResponseTimeService;

  public GetUserResponseTimeEndpointsService(TypeService typeService,
      UserResponseTimeService userResponseTimeService) {
    this.typeService = typeService;
    this.userResponseTimeService = userResponseTimeService;
  }

  /**
   * Returns the data for urt endpoints and the urt view, built from
   * {@link UserResponseTime}s.
   *
   * The data is paged by the provided pagingInfo.
   *
   * This method accepts the visibleUrlStubToNameValue as a Value and
   * performs a necessary cast to the Dictionary type.
   *
   * @param pagingInfoValue the common paging info value
   * @param visibleUrlStubToNameValue a map of url stubs to names
   * @param session the session to be used to cast the Value to Dictionary
   * @return the paged urt endpoints represented as a DataSubset
   */
  public Value getEndpoints(Value pagingInfoValue, Value visibleUrlStubToNameValue, Session session) {
    // Casts the incoming value to a Dictionary through the session before delegating.
    Dictionary visibleUrlStubToNameDictionary = (Dictionary) Type.DICTIONARY.castStorage(
        visibleUrlStubToNameValue, session);
    return getEndpoints(pagingInfoValue, visibleUrlStubToNameDictionary, session);
  }

  /**
   * Returns the data for urt endpoints and the urt view, built from
   * {@link UserResponseTime}s.
   *
   * The data is paged by the provided pagingInfo.
   *
   * @param pagingInfoValue the common paging info value
   * @param visibleUrlStubToNameDictionary a map of url stubs to names
   * @param session the session whose locale is used when listing the endpoints
   * @return the paged urt endpoints represented as a DataSubset
   */
  public Value getEndpoints(Value pagingInfoValue,Dictionary visibleUrlStubToNameDictionary, Session session) {
    // The paging value goes through a TypedValue so it can be converted into the common
    // PagingInfo.
    TypedValue pagingInfoTV = (TypedValue) pagingInfoValue.toTypedValue();
    PagingInfo pagingInfo = convertToPagingInfo(pagingInfoTV, typeService);
    // Every dictionary value is cast to String, so a non-string entry throws ClassCastException.
    Map<String, String> urlStubToNameMap = new HashMap<>(visibleUrlStubToNameDictionary.size());
    stream(visibleUrlStubToNameDictionary.getKeys()).forEach(key ->
        urlStubToNameMap.put(key, (String) visibleUrlStubToNameDictionary.get(key).getValue())
    );

    // The service receives zero-based paging. The original pagingInfo is kept for the returned
    // data subset.
    Map<String, Object> endpointsData = userResponseTimeService.listEndpoints(pagingInfo.toZeroBased(), urlStubToNameMap,session.getLocale());

    List<UserResponseTime> endpoints = (List<UserResponseTime>) endpointsData.get("data");
    List<TypedValue> urtTvs = new ArrayList<>(endpoints.size());
    List<TypedValue> compositeIdTvs = new ArrayList<>(endpoints.size());

    for (UserResponseTime endpoint : endpoints) {
      // The same TypedValue is put in the row and in the identifier list, keeping rows and
      // identifiers aligned by index.
      TypedValue compositeIdTv = tvString(endpoint.getCompositeId());
      urtTvs.add(createUrtEndpointMap(endpoint, compositeIdTv));
      compositeIdTvs.add(compositeIdTv);
    }

    // The total comes from the service. A missing "totalCount" would fail on unboxing.
    return buildDatasubsetValue(pagingInfo, (Integer)endpointsData.get("totalCount"), urtTvs, compositeIdTvs, typeService);
  }

  /**
   * Builds one endpoint row. The view name is stored under "viewNameExpression". The max response
   * time must be non-null because it is unboxed with longValue.
   */
  public static TypedValue createUrtEndpointMap(UserResponseTime endpoint, TypedValue compositeId) {
    Map<TypedValue, TypedValue> urtMap = new HashMap<>();
    urtMap.put(tvString("objectUrlStub"), tvString(endpoint.getObjectUrlStub()));
    urtMap.put(tvString("viewUrlStub"), tvString(endpoint.getViewUrlStub()));
    urtMap.put(tvString("viewNameExpression"), tvString(endpoint.getViewName()));
    urtMap.put(tvString("objectType"), tvString(endpoint.getObjectTypeAsString()));
    urtMap.put(tvString("avgResponseTimeInMs"), tv(DOUBLE, endpoint.getAvgResponseTimeInMs()));
    urtMap.put(tvString("maxResponseTimeInMs"), tvInteger(endpoint.getMaxResponseTimeInMs().longValue()));
    urtMap.put(tvString("displayName"), tvString(endpoint.getDisplayName()));
    urtMap.put(tvString("compositeId"), compositeId);
    return new TypedValue(AppianTypeLong.DICTIONARY, urtMap);
  }

  /**
   * Wraps a total count and result rows into a map with "totalCount" and "data" entries. The
   * caller chooses what the total means.
   */
  public static Value buildUrtResultsMap(int totalCount, List<ImmutableDictionary> results) {
    return MAP.valueOf(new ImmutableDictionary(
        new String[]{"totalCount", "data"},
        new Value[]{INTEGER.valueOf(totalCount), LIST_OF_MAP.valueOf(results.toArray(new ImmutableDictionary[]{}))}));
  }

  /**
   * Bundles paging, total, rows and identifiers into a TypedValueDataSubset and converts it to a
   * core value.
   */
  public static Value buildDatasubsetValue(PagingInfo pagingInfo, int totalCount, List<TypedValue> urtTvs, List<TypedValue> compositeIdTvs, TypeService typeService) {
    TypedValueDataSubset dataSubset = new TypedValueDataSubset(pagingInfo, totalCount, urtTvs, compositeIdTvs);
    return DataSubsetImpl.toCoreValue(dataSubset);
  }
}

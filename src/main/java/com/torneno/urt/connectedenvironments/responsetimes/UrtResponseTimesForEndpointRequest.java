/*
 * Describes which endpoint's response times to fetch and which page: object type, object URL stub,
 * optional view URL stub and paging info. getValueMap writes the three strings and the paging info
 * as values under fixed keys. readRequestPayload reads them back and builds the paging object with
 * the given TypeService. The constructor enforces the non-null fields, so a request read from a
 * payload missing one of them fails there.
 */
package com.torneno.urt.connectedenvironments.responsetimes;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.PagingInfo;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Request payload for the URT Response Times For Endpoint connected environments endpoint.
 */
public class UrtResponseTimesForEndpointRequest extends ConnectedEnvironmentsPayload {
    private static final String OBJECT_TYPE_KEY = "objectType";
    private static final String OBJECT_URL_STUB_KEY = "objectUrlStub";
    private static final String VIEW_URL_STUB_KEY = "viewUrlStub";
    private static final String PAGING_INFO_KEY = "pagingInfo";

    private final String objectType;
    private final String objectUrlStub;
    private final String viewUrlStub;
    private final PagingInfo pagingInfo;

    /**
     * Only viewUrlStub may be null; the other three arguments throw IllegalArgumentException when
     * null.
     */
    public UrtResponseTimesForEndpointRequest(String objectType, String objectUrlStub, String viewUrlStub, PagingInfo pagingInfo) {
        if (objectType == null) {
            throw new IllegalArgumentException("objectType must not be null");
        }
        if (objectUrlStub == null) {
            throw new IllegalArgumentException("objectUrlStub must not be null");
        }
        if (pagingInfo == null) {
            throw new IllegalArgumentException("pagingInfo must not be null");
        }

        this.objectType = objectType;
        this.objectUrlStub = objectUrlStub;
        this.viewUrlStub = viewUrlStub;
        this.pagingInfo = pagingInfo;
    }

    /**
     * Paging info is converted to a typed value and then to a portable Value so it can travel in
     * the same map as the strings.
     */
    public Map<String, Value> getValueMap() {
        return ImmutableMap.of(
                OBJECT_TYPE_KEY, Type.STRING.valueOf(objectType),
                OBJECT_URL_STUB_KEY, Type.STRING.valueOf(objectUrlStub),
                VIEW_URL_STUB_KEY, Type.STRING.valueOf(viewUrlStub),
                PAGING_INFO_KEY, API.typedValueToValue(pagingInfo.toTypedValue())
        );
    }

    public static UrtResponseTimesForEndpointRequest readRequestPayload(
            InputStream inputStream, JsonContext jsonContext, TypeService typeService)
            throws IOException {
        Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        if (valueMap == null) {
            // An unreadable payload yields null, which the handler then logs and answers with null
            // as a null request.
            return null;
        }
        String objectType = getStringFromMap(valueMap, OBJECT_TYPE_KEY);
        String objectUrlStub = getStringFromMap(valueMap, OBJECT_URL_STUB_KEY);
        String viewUrlStub = getStringFromMap(valueMap, VIEW_URL_STUB_KEY);
        Value pagingInfoValue = valueMap.get(PAGING_INFO_KEY);
        // The deserialized value is turned back into a typed value and cast, then rebuilt as a
        // paging object against this TypeService.
        PagingInfo pagingInfo = new PagingInfo((TypedValue) API.valueToTypedValue(pagingInfoValue), typeService);

        // A missing objectType or objectUrlStub key reaches the constructor as null and ends in
        // IllegalArgumentException, not IOException.
        return new UrtResponseTimesForEndpointRequest(objectType, objectUrlStub, viewUrlStub, pagingInfo);
    }

    public static String getStringFromMap(Map<String, Value> valueMap, String key) {
        Value stringValue = valueMap.get(key);
        // An absent key gives null, and a present value that is not a String throws
        // ClassCastException.
        return stringValue == null ? null : (String) stringValue.getValue();
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectUrlStub() {
        return objectUrlStub;
    }

    public String getViewUrlStub() {
        return viewUrlStub;
    }

    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }
}

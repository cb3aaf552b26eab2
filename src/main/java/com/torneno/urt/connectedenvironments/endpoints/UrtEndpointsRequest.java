/*
 * Request for the endpoints query, carrying a locale, paging info and a URL-stub-to-name map.
 * getValueMap writes the locale as a language tag string and the other two Values as they are.
 * readRequestPayload reads them back under the same three keys, so the keys must stay in step in
 * both directions. equals and hashCode both use all three fields.
 */
package com.torneno.urt.connectedenvironments.endpoints;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointRequest;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class UrtEndpointsRequest extends ConnectedEnvironmentsPayload {

    private static final String LOCALE_KEY = "locale";
    private static final String PAGING_INFO_KEY = "pagingInfo";
    private static final String URL_STUB_TO_NAME_MAP_KEY = "visibleUrlStubToNameMap";

    private final Locale locale;
    private final Value pagingInfo;
    private final Value visibleUrlStubToNameMap;

    public UrtEndpointsRequest(Locale locale, Value pagingInfo, Value visibleUrlStubToNameMap) {
        this.locale = locale;
        this.pagingInfo = pagingInfo;
        this.visibleUrlStubToNameMap = visibleUrlStubToNameMap;
    }

    /*
     * Builds a request from the deserialized payload; returns null if the payload can't be read
     */
    static UrtEndpointsRequest readRequestPayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        // A body that can't be deserialized yields a null request, which the handler then answers
        // with null.
        if (valueMap == null) {
            return null;
        }
        // Reuses the string-lookup helper from UrtResponseTimesForEndpointRequest to read the
        // language tag.
        String languageTag = UrtResponseTimesForEndpointRequest.getStringFromMap(valueMap, LOCALE_KEY);
        Value pagingInfo = valueMap.get(PAGING_INFO_KEY);
        Value visibleUrlStubToNameMap = valueMap.get(URL_STUB_TO_NAME_MAP_KEY);
        // Locale.forLanguageTag reverses toLanguageTag in getValueMap; for example, "en-US"
        // becomes Locale en_US and serializes back to "en-US".
        return new UrtEndpointsRequest(Locale.forLanguageTag(languageTag), pagingInfo, visibleUrlStubToNameMap);
    }

    @Override
    public Map<String, Value> getValueMap() {
        // All three fields must be non-null here, because locale is dereferenced and Guava's
        // ImmutableMap.of throws NullPointerException on null values.
        return ImmutableMap.of(
                LOCALE_KEY, Type.STRING.valueOf(locale.toLanguageTag()),
                PAGING_INFO_KEY, pagingInfo,
                URL_STUB_TO_NAME_MAP_KEY, visibleUrlStubToNameMap
        );
    }

    /**
     * The getters are package-private and are read by UrtEndpointsHandler in the same package.
     */
    Locale getLocale() {
        return locale;
    }

    Value getPagingInfo() {
        return pagingInfo;
    }

    Value getVisibleUrlStubToNameMap() {
        return visibleUrlStubToNameMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UrtEndpointsRequest that = (UrtEndpointsRequest) o;
        return Objects.equals(locale, that.locale)
                && Objects.equals(pagingInfo, that.pagingInfo)
                && Objects.equals(visibleUrlStubToNameMap, that.visibleUrlStubToNameMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, pagingInfo, visibleUrlStubToNameMap);
    }
}

/*
 * Response for the endpoints query, holding either an error code or a data subset. It keeps Java
 * null for an absent part in memory and substitutes a typed null only when serializing.
 * readResponsePayload returns the data subset with no error code whenever that subset is non-null.
 * Otherwise it decodes the error code, using feature-specific codes when the body can't be read or
 * the code is missing or unrecognized.
 */
package com.torneno.urt.connectedenvironments.endpoints;

import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.AppianErrorCode;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UrtEndpointsResponse extends ConnectedEnvironmentsResponsePayload {

    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String DATA_SUBSET_KEY = "dataSubset";
    private final ErrorCode errorCode;
    private final Value dataSubset;

    public UrtEndpointsResponse(ErrorCode errorCode, Value dataSubset) {
        this.errorCode = errorCode;
        this.dataSubset = dataSubset;
    }

    public static UrtEndpointsResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        Map<String, Value> dictionary = deserializeFrom(inputStream, jsonContext);
        if (dictionary == null) {
            // A null map means deserialization failed entirely.
            return new UrtEndpointsResponse(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_CANT_DESERIALIZE, null);
        }
        Value dataSubset = dictionary.get(DATA_SUBSET_KEY);
        // An absent key and a typed null both count as no data, and either one sends the reader to
        // the error code.
        if (Value.isNull(dataSubset)) {
            Value errorCodeValue = dictionary.get(ERROR_CODE_KEY);
            ErrorCode errorCode;
            if (errorCodeValue == null || errorCodeValue.isNull()) {
                errorCode = ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_MISSING_ERROR_CODE;
            } else {
                // A lookup result that is null or not an ErrorCode fails the instanceof test and
                // becomes INVALID_ERROR_CODE.
                AppianErrorCode appianErrorCode = AppianErrorCode.toErrorCode(errorCodeValue.getValue().toString());
                if (appianErrorCode instanceof ErrorCode) {
                    errorCode = (ErrorCode) appianErrorCode;
                } else {
                    errorCode = ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_INVALID_ERROR_CODE;
                }
            }
            return new UrtEndpointsResponse(errorCode, null);
        }
        return new UrtEndpointsResponse(null, dataSubset);
    }

    @Override
    public Map<String, Value> getValueMap() {
        // Both keys are always written; for example, a success response serializes as a typed null
        // errorCode beside the data subset.
        return ImmutableMap.of(
                ERROR_CODE_KEY, errorCode == null ? Type.NULL.nullValue() : Type.STRING.valueOf(errorCode.toString()),
                DATA_SUBSET_KEY, dataSubset == null ? Type.NULL.nullValue() : dataSubset
        );
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Value getDataSubset() {
        return dataSubset;
    }
}

/*
 * Holds the endpoint response-times outcome as either an ErrorCode or grid data, written under the
 * errorCode and gridData keys and read back with the same keys. readResponsePayload treats missing
 * grid data as failure and rebuilds the error code from its string form. When that code is absent
 * or is not an ErrorCode, it falls back to dedicated codes.
 */
package com.torneno.urt.connectedenvironments.responsetimes;

import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.AppianErrorCode;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Response payload for the URT Response Times For Endpoint connected environments endpoint.
 */
public class UrtResponseTimesForEndpointResponse extends ConnectedEnvironmentsResponsePayload {
    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String GRID_DATA_KEY = "gridData";

    private final ErrorCode errorCode;
    private final Value gridData;

    public UrtResponseTimesForEndpointResponse(ErrorCode errorCode, Value gridData) {
        this.errorCode = errorCode;
        this.gridData = gridData;
    }

    public Map<String, Value> getValueMap() {
        return ImmutableDictionary.of(
                ERROR_CODE_KEY, errorCode != null ? Type.STRING.valueOf(errorCode.toString()) : Type.NULL.nullValue(),
                GRID_DATA_KEY, gridData
        );
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Value getGridData() {
        return gridData;
    }

    public static UrtResponseTimesForEndpointResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext)
            throws IOException {
        final Map<String, Value> dictionary = deserializeFrom(inputStream, jsonContext);
        // Undecodable input becomes a can't-deserialize error response instead of null, unlike
        // request parsing.
        if (dictionary == null) {
            return new UrtResponseTimesForEndpointResponse(
                    ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_CANT_DESERIALIZE,
                    null);
        }

        Value gridData = dictionary.get(GRID_DATA_KEY);
        // Grid data decides the outcome: when it is present the response is a success, and any
        // error code in the payload is ignored.
        if (Value.isNull(gridData)) {
            Value errorCodeValue = dictionary.get(ERROR_CODE_KEY);
            ErrorCode errorCode;
            if (errorCodeValue == null || errorCodeValue.isNull()) {
                errorCode = ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_MISSING_ERROR_CODE;
            }
            else {
                // A string that resolves to an ErrorCode is kept, while one that resolves to some
                // other code type becomes the invalid-error-code value.
                AppianErrorCode appianErrorCode = AppianErrorCode.toErrorCode(errorCodeValue.getValue().toString());
                if (appianErrorCode instanceof ErrorCode) {
                    errorCode = (ErrorCode) appianErrorCode;
                } else {
                    errorCode = ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_INVALID_ERROR_CODE;
                }
            }
            return new UrtResponseTimesForEndpointResponse(errorCode, null);
        }

        return new UrtResponseTimesForEndpointResponse(null, gridData);
    }
}

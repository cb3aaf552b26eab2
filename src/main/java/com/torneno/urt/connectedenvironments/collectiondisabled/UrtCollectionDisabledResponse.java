/*
 * Response for the collection-disabled query, holding an error code, a collectionDisabled value,
 * or both as typed nulls. getValueMap writes both under fixed keys and always includes them.
 * readResponsePayload rebuilds a response from the deserialized map. A non-null collectionDisabled
 * value always wins and any error code beside it is dropped. Otherwise the error code is decoded,
 * with feature-specific codes when the body can't be read or the code is missing or unrecognized.
 */
package com.torneno.urt.connectedenvironments.collectiondisabled;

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

public class UrtCollectionDisabledResponse extends ConnectedEnvironmentsResponsePayload {

    private static final String ERROR_CODE_KEY = "errorCode";
    private static final String COLLECTION_DISABLED_KEY = "collectionDisabled";
    private final ErrorCode errorCode;
    private final Value collectionDisabled;

    public UrtCollectionDisabledResponse(ErrorCode errorCode, Value collectionDisabled) {
        this.errorCode = errorCode;
        this.collectionDisabled = collectionDisabled;
    }

    public Map<String, Value> getValueMap() {
        // The error code travels as its toString form, and Java nulls become Type.NULL.nullValue()
        // so neither key is ever omitted.
        return ImmutableDictionary.of(
                ERROR_CODE_KEY, errorCode != null ? Type.STRING.valueOf(errorCode.toString()) : Type.NULL.nullValue(),
                COLLECTION_DISABLED_KEY, collectionDisabled != null ? collectionDisabled : Type.NULL.nullValue()
        );
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Value getCollectionDisabled() {
        return collectionDisabled;
    }

    public static UrtCollectionDisabledResponse readResponsePayload(
            InputStream inputStream,
            JsonContext jsonContext) throws IOException {
        Map<String, Value> dictionary = deserializeFrom(inputStream, jsonContext);
        // A null map means the body couldn't be deserialized at all.
        if (dictionary == null) {
            return new UrtCollectionDisabledResponse(
                    ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_CANT_DESERIALIZE, Type.NULL.nullValue());
        }
        Value collectionDisabledValue = dictionary.get(COLLECTION_DISABLED_KEY);
        // Value.isNull treats both an absent key and a typed null as no answer, which sends the
        // reader down the error path.
        if (Value.isNull(collectionDisabledValue)) {
            Value errorCodeValue = dictionary.get(ERROR_CODE_KEY);
            ErrorCode errorCode;
            if (errorCodeValue == null || errorCodeValue.isNull()) {
                errorCode = ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_MISSING_ERROR_CODE;
            } else {
                // The string is looked up as an error code; a null result or one that isn't an
                // ErrorCode fails the instanceof test and falls back to INVALID_ERROR_CODE.
                AppianErrorCode appianErrorCode = AppianErrorCode.toErrorCode(errorCodeValue.getValue().toString());
                if (appianErrorCode instanceof ErrorCode) {
                    errorCode = (ErrorCode) appianErrorCode;
                } else {
                    errorCode = ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_INVALID_ERROR_CODE;
                }
            }
            return new UrtCollectionDisabledResponse(errorCode, Type.NULL.nullValue());
        }
        return new UrtCollectionDisabledResponse(null, collectionDisabledValue);
    }

}

/*
 * Holds the outcome of a performance-view lookup: either an ErrorCode, or the eval metrics and
 * optional save metrics as byte arrays. getValueMap writes the bytes as Base64 strings under
 * evalMetrics and saveMetrics and the error under the error key, and readResponsePayload reverses
 * this, so the two must agree on keys and encoding.
 */
package com.torneno.urt.connectedenvironments.performanceview;

import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.AppianErrorCode;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;

public class UrtPerformanceViewResponse extends ConnectedEnvironmentsResponsePayload {

    public static final String ERROR_CODE_KEY = "error";

    private final ErrorCode errorCode;
    /**
     * When the response is read back, the presence of eval metrics is what marks it as a success;
     * save metrics may be absent even then.
     */
    private final byte[] evalMetrics;
    private final byte[] saveMetrics;

    public UrtPerformanceViewResponse(ErrorCode errorCode, byte[] evalMetrics, byte[] saveMetrics) {
        this.errorCode = errorCode;
        this.evalMetrics = evalMetrics;
        this.saveMetrics = saveMetrics;
    }

    /**
     * Reads a UrtPerformanceViewResponse from the input stream using the given JsonContext.
     */
    public static UrtPerformanceViewResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext)
            throws IOException {
        final Map<String, Value> dictionary = deserializeFrom(inputStream, jsonContext);
        if (dictionary == null) {
            return new UrtPerformanceViewResponse(ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_CANT_DESERIALIZE, null, null);
        }

        Value evalMetricValue = dictionary.get("evalMetrics");
        // A missing eval metrics value means failure, and any error code sent alongside present
        // eval metrics is ignored.
        if (Value.isNull(evalMetricValue)) {
            Value errorCodeValue = dictionary.get(ERROR_CODE_KEY);
            ErrorCode errorCode;
            if (errorCodeValue == null || errorCodeValue.isNull()) {
                errorCode = ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_MISSING_ERROR_CODE;
            } else {
                // The code's string form is looked up. A result that is not an ErrorCode is
                // replaced by the invalid-error-code value so the field type holds.
                AppianErrorCode appianErrorCode = AppianErrorCode.toErrorCode(errorCodeValue.getValue().toString());
                if (appianErrorCode instanceof ErrorCode) {
                    errorCode = (ErrorCode) appianErrorCode;
                } else {
                    errorCode = ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_INVALID_ERROR_CODE;
                }
            }

            return new UrtPerformanceViewResponse(errorCode, null, null);
        }

        Value saveMetricsValue = dictionary.get("saveMetrics");
        byte[] evalMetrics = convertValueToBytes(evalMetricValue);
        // Save metrics are optional, so a null value stays null instead of being decoded.
        byte[] saveMetrics = Value.isNull(saveMetricsValue) ? null : convertValueToBytes(saveMetricsValue);
        return new UrtPerformanceViewResponse(null, evalMetrics, saveMetrics);
    }

    public Map<String, Value> getValueMap() {
        // Null fields become the typed null value because ImmutableMap.of does not accept null
        // entries.
        return ImmutableMap.of(ERROR_CODE_KEY, errorCode == null ? Type.NULL.nullValue() : Type.STRING.valueOf(errorCode.toString()),
                "evalMetrics", evalMetrics == null ? Type.NULL.nullValue() : convertBytesToValue(evalMetrics),
                "saveMetrics", saveMetrics == null ? Type.NULL.nullValue() : convertBytesToValue(saveMetrics));
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public byte[] getEvalMetrics() {
        return evalMetrics;
    }

    public byte[] getSaveMetrics() {
        return saveMetrics;
    }

    public static Value convertBytesToValue(byte[] metrics) {
        // Encodes with standard Base64; for example, bytes 1, 2, 3 become the string AQID.
        return Type.STRING.valueOf(Base64.getEncoder().encodeToString(metrics));
    }

    private static byte[] convertValueToBytes(Value metrics) {
        // Expects a string value holding standard Base64. A non-string value throws
        // ClassCastException and malformed text throws IllegalArgumentException, and
        // readResponsePayload catches neither.
        return Base64.getDecoder().decode((String) metrics.getValue());
    }
}

/*
 * Checks how the four response payload classes read a response body from another environment. Each
 * body is tried as unreadable text, an empty object, an unknown error code, a known error code,
 * and a success payload written to JSON and read back. PAYLOADS describes each class by its static
 * reader, the JSON key of its error code, its error-code prefix, a success example and a function
 * that extracts its data fields. Each test loops over all four and passes the prefix as the
 * assertion message, so a failure names the payload.
 */
package com.torneno.urt.connectedenvironments;

import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledResponse;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsResponse;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewResponse;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The four response payloads as the asking side reads them. */
class UrtResponsePayloadsTest {

    /**
     * One JsonContext serves both the readers and the writes that build the round-trip bodies.
     */
    private static final JsonContext JSON = new JsonContext(new TypeService());

    /**
     * The common shape of the four static readResponsePayload methods, so each one fits here as a
     * method reference.
     */
    private interface Reader {
        ConnectedEnvironmentsResponsePayload read(InputStream inputStream, JsonContext jsonContext) throws IOException;
    }

    /** codes: the prefix of the payload's error codes, as URT_ENDPOINTS in URT_ENDPOINTS_CONNECTED_ENVIRONMENT_*. */
    private record Payload(Reader reader, String errorKey, String codes,
            ConnectedEnvironmentsResponsePayload success, Function<ConnectedEnvironmentsResponsePayload, Object[]> data) {

        /**
         * For example, codes "URT_ENDPOINTS" and suffix "CANT_DESERIALIZE" give
         * URT_ENDPOINTS_CONNECTED_ENVIRONMENT_CANT_DESERIALIZE; a name with no constant makes
         * valueOf throw, failing the test.
         */
        ErrorCode code(String suffix) {
            return ErrorCode.valueOf(codes + "_CONNECTED_ENVIRONMENT_" + suffix);
        }

        ConnectedEnvironmentsResponsePayload read(String body) throws IOException {
            // The body goes in as UTF-8 bytes, read with the shared JsonContext.
            return reader.read(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), JSON);
        }
    }

    /**
     * The performance view differs from the other three: its error key is "error", and its data is
     * two byte arrays (the eval array includes the byte -1). Every success example is built with a
     * null error code.
     */
    private static final List<Payload> PAYLOADS = List.of(
            new Payload(UrtEndpointsResponse::readResponsePayload, "errorCode", "URT_ENDPOINTS",
                    new UrtEndpointsResponse(null, json("{\"totalCount\":1,\"data\":[{\"objectUrlStub\":\"orders\",\"avg\":2.5}],\"identifiers\":[\"o\"]}")),
                    r -> new Object[]{((UrtEndpointsResponse) r).getDataSubset()}),
            new Payload(UrtResponseTimesForEndpointResponse::readResponsePayload, "errorCode", "URT_TIMES_FOR_ENDPOINT",
                    new UrtResponseTimesForEndpointResponse(null, json("{\"totalCount\":1,\"data\":[{\"id\":2,\"responseTimeInMs\":300}]}")),
                    r -> new Object[]{((UrtResponseTimesForEndpointResponse) r).getGridData()}),
            new Payload(UrtPerformanceViewResponse::readResponsePayload, "error", "URT_PERFORMANCE_VIEW",
                    new UrtPerformanceViewResponse(null, new byte[]{1, 2, 3, -1}, new byte[]{4}),
                    r -> new Object[]{((UrtPerformanceViewResponse) r).getEvalMetrics(), ((UrtPerformanceViewResponse) r).getSaveMetrics()}),
            new Payload(UrtCollectionDisabledResponse::readResponsePayload, "errorCode", "URT_COLLECTION_DISABLED",
                    new UrtCollectionDisabledResponse(null, Value.TRUE),
                    r -> new Object[]{((UrtCollectionDisabledResponse) r).getCollectionDisabled()}));

    @Test
    void unreadableBodyIsCantDeserialize() throws IOException {
        for (Payload p : PAYLOADS) {
            // Text that is not JSON at all.
            assertEquals(p.code("CANT_DESERIALIZE"), p.read("not json").getErrorCode(), p.codes());
        }
    }

    @Test
    void neitherDataNorErrorCodeIsMissingErrorCode() throws IOException {
        for (Payload p : PAYLOADS) {
            // An empty object carries neither data nor an error key.
            assertEquals(p.code("MISSING_ERROR_CODE"), p.read("{}").getErrorCode(), p.codes());
        }
    }

    @Test
    void unknownErrorCodeIsInvalidErrorCode() throws IOException {
        for (Payload p : PAYLOADS) {
            // The error key is present, but its value names no ErrorCode constant.
            assertEquals(p.code("INVALID_ERROR_CODE"), p.read("{\"" + p.errorKey() + "\":\"NO_SUCH_CODE\"}").getErrorCode(), p.codes());
        }
    }

    @Test
    void knownErrorCodeIsKept() throws IOException {
        for (Payload p : PAYLOADS) {
            // The code used here comes from outside each payload's own prefix, so the reader keeps
            // any ErrorCode constant as it is.
            assertEquals(ErrorCode.URT_METRICS_OBJECT_DOES_NOT_EXIST,
                    p.read("{\"" + p.errorKey() + "\":\"URT_METRICS_OBJECT_DOES_NOT_EXIST\"}").getErrorCode(), p.codes());
        }
    }

    @Test
    void successAnswerSurvivesTheWire() throws IOException {
        for (Payload p : PAYLOADS) {
            // The success payload's value map is written to JSON and read back; the result must
            // have no error code and data arrays equal to the ones sent, compared element by
            // element.
            ConnectedEnvironmentsResponsePayload back = p.read(JSON.write(p.success().getValueMap()));
            assertNull(back.getErrorCode(), p.codes());
            assertArrayEquals(p.data().apply(p.success()), p.data().apply(back), p.codes());
        }
    }

    @Test
    void performanceViewWithoutSaveMetricsReadsBackWithout() throws IOException {
        // Save metrics are null here, and the read-back must give null too, not an empty array.
        UrtPerformanceViewResponse sent = new UrtPerformanceViewResponse(null, new byte[]{1}, null);
        UrtPerformanceViewResponse back = UrtPerformanceViewResponse.readResponsePayload(
                new ByteArrayInputStream(JSON.write(sent.getValueMap()).getBytes(StandardCharsets.UTF_8)), JSON);
        assertArrayEquals(new byte[]{1}, back.getEvalMetrics());
        assertNull(back.getSaveMetrics());
    }

    private static Value json(String text) {
        try {
            return JSON.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // A fixture that fails to parse fails the test at once.
            throw new AssertionError(e);
        }
    }
}

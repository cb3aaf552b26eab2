/*
 * Runs the four connected-environment handlers from
 * UserResponseTimeConnectedEnvironmentsSpringConfig the way the serving side does. Each request is
 * read from JSON by the handler itself and answered with createResponsePayload. For each handler,
 * one table holds a request it should answer, one it should fail on, and the error code expected
 * for that failure. The tests check the feature toggle, a null request, success with a round trip
 * back through the asking side, and service failures.
 */
package com.torneno.urt;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.connectedenvironments.UserResponseTimeConnectedEnvironmentsSpringConfig;
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledHandler;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsHandler;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewHandler;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointHandler;
import com.torneno.urt.persistence.UserResponseTimeService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The four connected-environment handlers as the serving side runs them. */
class UrtHandlersTest {

    /**
     * Shared by request reading and response read-back, because both take a TypeService.
     */
    private static final TypeService TYPES = new TypeService();

    /** Per handler: a request it answers, one it fails on, and the failure's code. */
    private record Case(Class<? extends AdminContextConnectedEnvironmentsHandler<?, ?>> type, String good, String failing, ErrorCode failure) {
        /**
         * Used as the assertion message, so a failure names its handler.
         */
        String name() {
            return type.getSimpleName();
        }
    }

    /**
     * The failing requests break in different ways. The endpoints request gives a string as
     * paging, the response-times request sorts by an unknown field, the performance view asks for
     * id 99, which the populated data lacks, and the collection-disabled request fails only
     * through the setting used in its test.
     */
    private static final List<Case> CASES = List.of(
            new Case(UrtEndpointsHandler.class,
                    "{\"locale\":\"en-US\",\"pagingInfo\":" + UrtTestContexts.FIRST_PAGE + ",\"visibleUrlStubToNameMap\":" + UrtTestContexts.URL_STUBS + "}",
                    "{\"locale\":\"en-US\",\"pagingInfo\":\"first\",\"visibleUrlStubToNameMap\":{}}",
                    ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_QUERY_FAILURE),
            new Case(UrtResponseTimesForEndpointHandler.class,
                    responseTimesRequest("[]"),
                    responseTimesRequest("[{\"field\":\"nope\",\"ascending\":true}]"),
                    ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_UNEXPECTED_ERROR),
            new Case(UrtPerformanceViewHandler.class, "{\"urtId\":1}", "{\"urtId\":99}",
                    ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_QUERY_FAILURE),
            new Case(UrtCollectionDisabledHandler.class, "{}", "{}",
                    ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_UNEXPECTED_ERROR));

    /**
     * Builds a request for the orders/summary endpoint of the record type, with the given sort
     * list as the paging's sort.
     */
    private static String responseTimesRequest(String sort) {
        return "{\"objectType\":\"" + UserResponseTimeService.RECORD_QNAME + "\",\"objectUrlStub\":\"orders\",\"viewUrlStub\":\"summary\","
                + "\"pagingInfo\":{\"startIndex\":1,\"batchSize\":10,\"sort\":" + sort + "}}";
    }

    /**
     * With the toggle off, every handler answers with the endpoints' URT-disabled code, even to a
     * null request, so the toggle is checked before the request.
     */
    @Test
    void toggleOffAnswersUrtDisabledEvenWithoutRequest() throws IOException {
        try (AnnotationConfigApplicationContext context = start("featureToggle.connectedEnvironmentsForUrt=false")) {
            for (Case c : CASES) {
                assertEquals(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED, answer(context, c, null).getErrorCode(), c.name());
                assertEquals(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED, answer(context, c, c.good()).getErrorCode(), c.name());
            }
        }
    }

    /**
     * With the toggle on, a null request gets a null answer instead of an error payload.
     */
    @Test
    void nullRequestGetsNoAnswer() throws IOException {
        try (AnnotationConfigApplicationContext context = start()) {
            for (Case c : CASES) {
                assertNull(answer(context, c, null), c.name());
            }
        }
    }

    /**
     * The data is populated first, so the performance view request for id 1 finds a row.
     */
    @Test
    void goodRequestIsAnsweredWithSuccess() throws IOException {
        try (AnnotationConfigApplicationContext context = start()) {
            UrtTestContexts.populate(context);
            for (Case c : CASES) {
                ConnectedEnvironmentsResponsePayload answer = answer(context, c, c.good());
                assertNull(answer.getErrorCode(), c.name());
                // Writing the answer to JSON and reading it back must also give a payload without
                // an error code.
                assertNull(readBack(context.getBean(c.type()), answer).getErrorCode(), c.name());
            }
        }
    }

    /**
     * "maybe" cannot be converted to a boolean, so reading the capturing-disabled setting fails,
     * and the collection-disabled handler must turn that into its own code.
     */
    @Test
    void serviceFailureIsAnsweredWithTheHandlersErrorCode() throws IOException {
        try (AnnotationConfigApplicationContext context = start("urt.userResponseTimeCapturingDisabled=maybe")) {
            UrtTestContexts.populate(context);
            for (Case c : CASES) {
                assertEquals(c.failure(), answer(context, c, c.failing()).getErrorCode(), c.name());
            }
        }
    }

    /**
     * Starts the context with optional settings given as "key=value" strings.
     */
    private static AnnotationConfigApplicationContext start(String... settings) {
        return UrtTestContexts.start(UserResponseTimeConnectedEnvironmentsSpringConfig.class, settings);
    }

    /** The handler's answer to the request read from this JSON by the handler itself, or to null. */
    private static ConnectedEnvironmentsResponsePayload answer(AnnotationConfigApplicationContext context, Case c, String json) throws IOException {
        // The cast fixes the handler's request type as one type variable, so the generic overload
        // below can be called.
        return answer((AdminContextConnectedEnvironmentsHandler<?, ?>) context.getBean(c.type()), json);
    }

    private static <Q extends ConnectedEnvironmentsPayload> ConnectedEnvironmentsResponsePayload answer(
            AdminContextConnectedEnvironmentsHandler<Q, ?> handler, String json) throws IOException {
        // A null json skips reading and passes null straight to the handler.
        return handler.createResponsePayload(json == null ? null : handler.readRequestPayload(stream(json), TYPES));
    }

    /** The answer as the asking side reads it. */
    private static ConnectedEnvironmentsResponsePayload readBack(AdminContextConnectedEnvironmentsHandler<?, ?> handler,
            ConnectedEnvironmentsResponsePayload answer) throws IOException {
        // Uses the handler's own JsonContext, which is how the asking side writes and reads the
        // payload.
        JsonContext json = handler.getJsonContext(TYPES);
        return handler.readResponsePayload(stream(json.write(answer.getValueMap())), json);
    }

    /**
     * Encodes as UTF-8, the same encoding used everywhere the text is read.
     */
    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}

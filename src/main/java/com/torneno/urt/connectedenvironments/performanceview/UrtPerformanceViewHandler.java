/*
 * Serves a connected-environment request for the performance view of one user response time. The
 * request is read from a stream. The handler looks up the stored record by its id and returns the
 * record's eval and save metrics, and the caller reads that response back through
 * readResponsePayload. A failed lookup becomes a response carrying an ErrorCode and no metrics
 * rather than an exception, while a null request yields null. The feature toggle is read on each
 * call, so isEnabled stays true and turning the toggle off changes responses, not registration.
 */
package com.torneno.urt.connectedenvironments.performanceview;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.GetProcessedMetricsForUserResponseTimeService;
import com.torneno.urt.persistence.UserResponseTime;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Handler for connected environment request to handle URT response time
 * endpoint performance view.
 */
public class UrtPerformanceViewHandler extends AdminContextConnectedEnvironmentsHandler<UrtPerformanceViewRequest, UrtPerformanceViewResponse> {
    /**
     * Shared by getBasePath and getCapabilities, so the route and the advertised capability always
     * match.
     */
    private static final String FEATURE_NAME = "urtPerformanceViewForResponseTime";
    private static final Logger LOG = Logger.getLogger(UrtPerformanceViewHandler.class);

    private final GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService;
    private final FeatureToggleConfiguration featureToggleConfiguration;

    public UrtPerformanceViewHandler(
            final GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService,
            final TypeService typeService,
            final FeatureToggleConfiguration featureToggleConfiguration,
            final ConnectedEnvironmentsService connectedEnvironmentsService) {
        super(connectedEnvironmentsService, typeService);
        this.getProcessedMetricsForUserResponseTimeService = getProcessedMetricsForUserResponseTimeService;
        this.featureToggleConfiguration = featureToggleConfiguration;
    }

    @Override
    public UrtPerformanceViewResponse createResponsePayload(UrtPerformanceViewRequest urtPerformanceViewRequest) {
        // The toggle is checked before the null check, so with the toggle off even a null request
        // gets the disabled error code instead of null.
        if (!featureToggleConfiguration.isConnectedEnvironmentsForUrtEnabled()) {
            getLog().error(
                    "Unable to handle incoming URT performance view request: isConnectedEnvironmentsForUrtEnabled feature toggle disabled");
            return new UrtPerformanceViewResponse(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED, null, null);
        }

        if (urtPerformanceViewRequest == null) {
            getLog().error("Unable to handle incoming URT performance view request: request was null");
            return null;
        }

        try {
            // Any throwable from the lookup or from reading the metrics is caught below and mapped
            // to the query-failure code, including a NullPointerException when getUrt returns
            // null.
            UserResponseTime urt = getProcessedMetricsForUserResponseTimeService.getUrt(urtPerformanceViewRequest.getUrtId());
            // The error code is null on success. If getMetrics returns null, the reader on the
            // other side sees no eval metrics and reports a missing error code instead of success.
            return new UrtPerformanceViewResponse(null, urt.getMetrics(), urt.getSaveMetrics());

        } catch (Throwable t) {
            getLog().error("Error occurred while fetching user response time performance view", t);
            return new UrtPerformanceViewResponse(ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_QUERY_FAILURE, null, null);
        }
    }

    @Override
    public UrtPerformanceViewResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        return UrtPerformanceViewResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public UrtPerformanceViewRequest readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException {
        // Requests are parsed with this handler's own JSON context, whereas responses use the
        // context the caller passes in.
        return UrtPerformanceViewRequest.readRequestPayload(inputStream, getJsonContext(typeService));
    }

    public JsonContext getJsonContext(TypeService typeService) {
        return new JsonContext(typeService)
                .alwaysAddRecordTypeInformation();
    }

    public Logger getLog() {
        return LOG;
    }

    public ErrorCode getInvalidResponseErrorCode() {
        return ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    public String getBasePath() {
        return FEATURE_NAME;
    }

    public boolean isEnabled() {
        return true;
    }

    public String[] getCapabilities() {
        return new String[] {FEATURE_NAME};
    }
}

/*
 * Serves a paged list of user response time endpoints to a connected environment.
 * createResponsePayload checks the toggle and the request, then builds a Session from the
 * request's locale and the current service context's time zone. It passes that session, with the
 * request's paging info and visible URL-stub-to-name map, to GetUserResponseTimeEndpointsService.
 * The resulting Value becomes the response's dataSubset. Failures become error codes with a null
 * data subset. Request bodies are decoded with the same JsonContext that getJsonContext returns.
 */
package com.torneno.urt.connectedenvironments.endpoints;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.common.SessionImpl;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.GetUserResponseTimeEndpointsService;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class UrtEndpointsHandler extends AdminContextConnectedEnvironmentsHandler<UrtEndpointsRequest, UrtEndpointsResponse> {

    /**
     * Public, unlike the collection-disabled constant; it serves as both the base path and the
     * single capability.
     */
    public static final String FEATURE_NAME = "urtEndpoints";
    private static final Logger LOG = Logger.getLogger(UrtEndpointsHandler.class);
    private final FeatureToggleConfiguration featureToggleConfiguration;
    private final GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService;
    private final ServiceContextProvider serviceContextProvider;

    public UrtEndpointsHandler(
            GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService,
            TypeService typeService,
            ConnectedEnvironmentsService connectedEnvironmentsService,
            FeatureToggleConfiguration featureToggleConfiguration,
            ServiceContextProvider serviceContextProvider) {
        super(connectedEnvironmentsService, typeService);
        this.featureToggleConfiguration = featureToggleConfiguration;
        this.getUserResponseTimeEndpointsService = getUserResponseTimeEndpointsService;
        this.serviceContextProvider = serviceContextProvider;
    }

    @Override
    public UrtEndpointsResponse createResponsePayload(UrtEndpointsRequest urtEndpointsRequest) {
        // The toggle check comes before the null check, so a disabled feature always yields the
        // URT_DISABLED error response.
        if (!featureToggleConfiguration.isConnectedEnvironmentsForUrtEnabled()) {
            getLog().error("Unable to handle incoming URT endpoints request: isConnectedEnvironmentsForUrtEnabled feature toggle disabled");
            return new UrtEndpointsResponse(
                    ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED,
                    null);
        }
        if (urtEndpointsRequest == null) {
            getLog().error("Unable to handle incoming URT endpoints request: request was null");
            // A null request returns null rather than an error-coded response.
            return null;
        }
        // The session is built outside the try block, so an exception from serviceContextProvider
        // propagates instead of becoming QUERY_FAILURE.
        Session session = new SessionImpl(urtEndpointsRequest.getLocale(), serviceContextProvider.get().getTimeZone());
        try {
            // Paging info and the stub-to-name map are passed through as raw Values, exactly as
            // deserialized, with no checks here.
            Value dataSubset = getUserResponseTimeEndpointsService.getEndpoints(
                    urtEndpointsRequest.getPagingInfo(),
                    urtEndpointsRequest.getVisibleUrlStubToNameMap(),
                    session
            );
            return new UrtEndpointsResponse(null, dataSubset);
        } catch (Throwable t) {
            getLog().error("Error occurred while fetching user response time endpoints", t);
            return new UrtEndpointsResponse(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_QUERY_FAILURE, null);
        }
    }

    @Override
    public UrtEndpointsResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        return UrtEndpointsResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public UrtEndpointsRequest readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException {
        // Unlike the collection-disabled handler, this one reads the body, using the JsonContext
        // from getJsonContext for decoding.
        return UrtEndpointsRequest.readRequestPayload(inputStream, getJsonContext(typeService));
    }

    @Override
    public JsonContext getJsonContext(TypeService typeService) {
        return new JsonContext(typeService).alwaysAddRecordTypeInformation();
    }

    @Override
    public Logger getLog() {
        return LOG;
    }

    @Override
    public ErrorCode getInvalidResponseErrorCode() {
        return ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    @Override
    public String getBasePath() {
        return FEATURE_NAME;
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled; the toggle is enforced per request in createResponsePayload.
        return true;
    }

    @Override
    public String[] getCapabilities() {
        return new String[]{FEATURE_NAME};
    }
}

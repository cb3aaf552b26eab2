/*
 * Serves a connected-environment request for per-user response-time grid data for one endpoint.
 * The endpoint is identified by object type, object URL stub and view URL stub, and the data is
 * paged by the request's paging info. The request is parsed with a JSON context that maps
 * dictionaries to maps. createResponsePayload converts the paging info to the suite API form and
 * asks the endpoint data service for grid data, and the caller reads the result back through
 * readResponsePayload. The toggle is read on each call while isEnabled stays true, and a failing
 * service call becomes a response with an ErrorCode and no grid data.
 */
package com.torneno.urt.connectedenvironments.responsetimes;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.core.expr.portable.Value;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.GetUserResponseTimeDataForEndpointService;
import com.torneno.urt.PagingInfoConverter;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Handler for the UrtResponseTimesForEndpoint Connected Environments Handler.
 */
public class UrtResponseTimesForEndpointHandler
        extends AdminContextConnectedEnvironmentsHandler<UrtResponseTimesForEndpointRequest, UrtResponseTimesForEndpointResponse> {
    private final static Logger LOG = Logger.getLogger(UrtResponseTimesForEndpointHandler.class);
    /**
     * Package-visible, and used both as the base path and as the only capability.
     */
    static final String FEATURE_NAME = "urtResponseTimesForEndpoint";

    private final GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService;
    private final FeatureToggleConfiguration featureToggleConfiguration;

    public UrtResponseTimesForEndpointHandler(
            TypeService typeService,
            ConnectedEnvironmentsService connectedEnvironmentsService,
            GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService,
            FeatureToggleConfiguration featureToggleConfiguration) {
        super(connectedEnvironmentsService, typeService);
        this.getUserResponseTimeDataForEndpointService = getUserResponseTimeDataForEndpointService;
        this.featureToggleConfiguration = featureToggleConfiguration;
    }

    @Override
    public UrtResponseTimesForEndpointResponse createResponsePayload(UrtResponseTimesForEndpointRequest request) {
        // Checked before the null request check, so a disabled toggle wins over a missing request.
        if (!featureToggleConfiguration.isConnectedEnvironmentsForUrtEnabled()) {
            getLog().error("Unable to handle incoming URT endpoint response times request: isConnectedEnvironmentsForUrtEnabled feature toggle disabled");
            return new UrtResponseTimesForEndpointResponse(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED, null);
        }

        if (request == null) {
            getLog().error("Unable to handle incoming URT endpoint response times request: request was null");
            return null;
        }

        // This conversion runs before the try block, so only the service call below is covered by
        // the error mapping.
        PagingInfo pagingInfo = PagingInfoConverter.toSuiteApiPagingInfo(request.getPagingInfo());
        try {
            // The returned Value is forwarded unchanged; on the reading side its absence is what
            // signals an error.
            Value gridData = getUserResponseTimeDataForEndpointService.getEndpointDataWithUserUuids(
                    request.getObjectType(), request.getObjectUrlStub(), request.getViewUrlStub(), pagingInfo);
            return new UrtResponseTimesForEndpointResponse(null, gridData);
        } catch (Throwable t) {
            // Catching Throwable rather than Exception means that Errors from the service also
            // become an error response instead of propagating.
            getLog().error("Unable to handle incoming URT endpoint response times request due to unexpected error", t);
            return new UrtResponseTimesForEndpointResponse(
                    ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_UNEXPECTED_ERROR,
                    null);
        }
    }

    @Override
    public UrtResponseTimesForEndpointResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext)
            throws IOException {
        return UrtResponseTimesForEndpointResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public UrtResponseTimesForEndpointRequest readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException {
        return UrtResponseTimesForEndpointRequest.readRequestPayload(inputStream, getJsonContext(typeService), typeService);
    }

    public JsonContext getJsonContext(TypeService typeService) {
        // Adds map-as-default mapping on top of record type information, which the
        // performance-view handler's context does not do.
        return new JsonContext(typeService)
                .alwaysAddRecordTypeInformation()
                .useMapAsDefaultMapping();
    }

    public Logger getLog() {
        return LOG;
    }

    public ErrorCode getInvalidResponseErrorCode() {
        return ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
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

/*
 * Answers a connected-environment query asking whether user response time capturing is switched
 * off on this server. The answer, or an error code, is wrapped in a UrtCollectionDisabledResponse.
 * createResponsePayload checks the feature toggle first, then the request, and only then reads the
 * sys-admin configuration flag. Both payload directions are decoded by the request and response
 * classes. getBasePath and getCapabilities both return FEATURE_NAME, so the path and the
 * advertised capability are always the same string.
 */
package com.torneno.urt.connectedenvironments.collectiondisabled;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.core.Constants;
import com.torneno.core.expr.portable.Type;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.cfg.UserResponseTimesSysAdminConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class UrtCollectionDisabledHandler
        extends AdminContextConnectedEnvironmentsHandler<UrtCollectionDisabledRequest, UrtCollectionDisabledResponse> {

    private static final Logger LOG = Logger.getLogger(UrtCollectionDisabledHandler.class);
    /**
     * Package-visible so classes in the same package can refer to it; it is both the base path and
     * the only capability.
     */
    static final String FEATURE_NAME = "urtCollectionDisabled";
    private final UserResponseTimesSysAdminConfiguration userResponseTimesSysAdminConfiguration;
    private final FeatureToggleConfiguration featureToggleConfiguration;

    public UrtCollectionDisabledHandler(
            TypeService typeService, ConnectedEnvironmentsService connectedEnvironmentsService,
            UserResponseTimesSysAdminConfiguration userResponseTimesSysAdminConfiguration,
            FeatureToggleConfiguration featureToggleConfiguration) {
        super(connectedEnvironmentsService, typeService);
        this.userResponseTimesSysAdminConfiguration = userResponseTimesSysAdminConfiguration;
        this.featureToggleConfiguration = featureToggleConfiguration;
    }

    @Override
    public UrtCollectionDisabledResponse createResponsePayload(UrtCollectionDisabledRequest request) {
        // The toggle is checked before the null check, so a disabled toggle yields an error
        // response even when the request is null.
        if (!featureToggleConfiguration.isConnectedEnvironmentsForUrtEnabled()) {
            getLog().error("Unable to handle incoming URT collectionDisabled request: isConnectedEnvironmentsForUrtEnabled feature toggle disabled");
            // The error response carries a typed null Value rather than a Java null, so
            // getValueMap serializes it without substitution.
            return new UrtCollectionDisabledResponse(ErrorCode.URT_ENDPOINTS_CONNECTED_ENVIRONMENT_URT_DISABLED, Type.NULL.nullValue());
        }
        if (request == null) {
            getLog().error("Unable to handle incoming URT collectionDisabled request: request was null");
            // A null request gets no response object at all, not an error-coded one.
            return null;
        }
        try {
            // The Java boolean is mapped to the matching Constants value and then to a typed
            // boolean Value; for example, true becomes
            // Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE) with no error code.
            boolean disabled = userResponseTimesSysAdminConfiguration.isUserResponseTimeCapturingDisabled();
            return new UrtCollectionDisabledResponse(null,
                    Type.BOOLEAN.valueOf(disabled ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
        } catch (Throwable t) {
            getLog().error("Unable to handle incoming URT collectionDisabled request due to unexpected error", t);
            return new UrtCollectionDisabledResponse(
                    ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_UNEXPECTED_ERROR, Type.NULL.nullValue());
        }
    }

    @Override
    public UrtCollectionDisabledResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext)
            throws IOException {
        return UrtCollectionDisabledResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public UrtCollectionDisabledRequest readRequestPayload(InputStream inputStream, TypeService typeService)
            throws IOException {
        // The input stream is never read, because this request has no body.
        return UrtCollectionDisabledRequest.readRequestPayload();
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
        return ErrorCode.URT_COLLECTION_DISABLED_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    @Override
    public String getBasePath() {
        return FEATURE_NAME;
    }

    @Override
    public boolean isEnabled() {
        // Always reports enabled; the feature toggle is enforced per request inside
        // createResponsePayload instead.
        return true;
    }

    @Override
    public String[] getCapabilities() {
        return new String[]{FEATURE_NAME};
    }

}

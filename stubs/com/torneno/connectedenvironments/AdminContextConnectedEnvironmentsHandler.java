// Stand-in for the host platform's class: one kind of request between connected environments. The
// sending side POSTs the request as JSON to <url>/<basePath> of the other environment; the serving
// side (an HttpHandler, see ConnectedEnvironmentsServiceSpringConfig) answers it.
package com.torneno.connectedenvironments;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public abstract class AdminContextConnectedEnvironmentsHandler<Q extends ConnectedEnvironmentsPayload, R extends ConnectedEnvironmentsResponsePayload>
        implements HttpHandler {

    private final ConnectedEnvironmentsService connectedEnvironmentsService;
    private final TypeService typeService;

    protected AdminContextConnectedEnvironmentsHandler(ConnectedEnvironmentsService connectedEnvironmentsService, TypeService typeService) {
        this.connectedEnvironmentsService = connectedEnvironmentsService;
        this.typeService = typeService;
    }

    public abstract R createResponsePayload(Q request);

    public abstract R readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException;

    public abstract Q readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException;

    public abstract JsonContext getJsonContext(TypeService typeService);

    public abstract Logger getLog();

    public abstract ErrorCode getInvalidResponseErrorCode();

    public abstract String getBasePath();

    public abstract boolean isEnabled();

    public abstract String[] getCapabilities();

    /**
     * Sends the request to that environment and returns its answer. An answer with an error code is
     * thrown as an AppianRuntimeException of that code; a failed HTTP status as the invalid-response code.
     */
    public R sendRequestWithCheckedException(long connectedEnvironmentId, Q request) throws IOException, EnvironmentException {
        URL url = new URL(connectedEnvironmentsService.getUrl(connectedEnvironmentId) + "/" + getBasePath());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(getJsonContext(typeService).write(request.getValueMap()).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AppianRuntimeException(getInvalidResponseErrorCode());
            }
            R response;
            try (InputStream in = connection.getInputStream()) {
                response = readResponsePayload(in, getJsonContext(typeService));
            }
            if (response == null) {
                throw new AppianRuntimeException(getInvalidResponseErrorCode());
            }
            if (response.getErrorCode() != null) {
                throw new AppianRuntimeException(response.getErrorCode());
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /** As sendRequestWithCheckedException, with a failure to reach the environment thrown as the invalid-response code. */
    public R sendRequest(long connectedEnvironmentId, Q request) {
        try {
            return sendRequestWithCheckedException(connectedEnvironmentId, request);
        } catch (IOException | EnvironmentException e) {
            getLog().error("Request to connected environment " + connectedEnvironmentId + " failed", e);
            throw new AppianRuntimeException(e, getInvalidResponseErrorCode());
        }
    }

    /** Serves one request from another environment; a null answer has no body. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body;
            try {
                R response = createResponsePayload(readRequestPayload(exchange.getRequestBody(), typeService));
                body = response == null ? new byte[0] : getJsonContext(typeService).write(response.getValueMap()).getBytes(StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                getLog().error("Unable to serve " + getBasePath() + " request", e);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
    }
}

// Stand-in for the host platform's class: the connected environments service and, when setting
// connectedEnvironments.port is given, the server of every enabled handler at /<basePath> on 127.0.0.1.
package com.torneno.connectedenvironments;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class ConnectedEnvironmentsServiceSpringConfig {

    @Bean
    public ConnectedEnvironmentsService connectedEnvironmentsService(Environment environment) {
        return new ConnectedEnvironmentsService(environment);
    }

    /** Stops with the context through the returned close(); null, so no server, without the port setting. */
    @Bean
    public AutoCloseable connectedEnvironmentsServer(Environment environment, List<AdminContextConnectedEnvironmentsHandler<?, ?>> handlers)
            throws IOException {
        Integer port = environment.getProperty("connectedEnvironments.port", Integer.class);
        if (port == null) {
            return null;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (AdminContextConnectedEnvironmentsHandler<?, ?> handler : handlers) {
            if (handler.isEnabled()) {
                server.createContext("/" + handler.getBasePath(), handler);
            }
        }
        server.start();
        return () -> server.stop(0);
    }
}

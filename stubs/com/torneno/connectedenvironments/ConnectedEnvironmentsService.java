// Stand-in for the host platform's class: the connected environments by id, each the URL of another
// running instance, from settings connectedEnvironments.<id>.url.
package com.torneno.connectedenvironments;

import org.springframework.core.env.Environment;

public class ConnectedEnvironmentsService {

    private final Environment environment;

    public ConnectedEnvironmentsService(Environment environment) {
        this.environment = environment;
    }

    public String getUrl(long environmentId) throws EnvironmentException {
        String url = environment.getProperty("connectedEnvironments." + environmentId + ".url");
        if (url == null) {
            throw new EnvironmentException("Unknown connected environment: " + environmentId);
        }
        return url;
    }
}

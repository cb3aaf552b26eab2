// Stand-in for the host platform's class: feature toggles, read from the settings.
package com.torneno.suite.cfg;

import org.springframework.core.env.Environment;

public class FeatureToggleConfiguration {

    private final Environment environment;

    public FeatureToggleConfiguration(Environment environment) {
        this.environment = environment;
    }

    public boolean isConnectedEnvironmentsForUrtEnabled() {
        return environment.getProperty("featureToggle.connectedEnvironmentsForUrt", Boolean.class, true);
    }
}

// Stand-in for the host platform's class: the shared configuration and service context beans.
package com.torneno.common.config;

import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class AppianSharedSpringConfig {

    @Bean
    public FeatureToggleConfiguration featureToggleConfiguration(Environment environment) {
        return new FeatureToggleConfiguration(environment);
    }

    @Bean
    public ServiceContextProvider serviceContextProvider() {
        return new ServiceContextProvider();
    }
}

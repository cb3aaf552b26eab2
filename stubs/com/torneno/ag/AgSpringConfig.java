// Stand-in for the host platform's class: the users-and-groups beans.
package com.torneno.ag;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.security.user.SecurityUserSpringConfig;
import com.torneno.suiteapi.personalization.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SecurityUserSpringConfig.class)
public class AgSpringConfig {

    @Bean
    public UserService personalizationUserService(com.torneno.security.user.service.UserService userDirectory) {
        return new UserService(userDirectory);
    }

    @Bean
    public LegacyServiceProvider legacyServiceProvider() {
        return new LegacyServiceProvider();
    }
}

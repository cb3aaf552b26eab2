// Stand-in for the host platform's class: the user directory bean.
package com.torneno.security.user;

import com.torneno.security.user.service.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecurityUserSpringConfig {

    @Bean
    public UserService userService() {
        return new UserService();
    }
}

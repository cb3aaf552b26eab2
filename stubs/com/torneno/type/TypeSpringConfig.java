// Stand-in for the host platform's class: the type registry bean.
package com.torneno.type;

import com.torneno.suiteapi.type.TypeService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TypeSpringConfig {

    @Bean
    public TypeService typeService() {
        return new TypeService();
    }
}

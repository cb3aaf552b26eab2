// Stand-in for the host platform's class: the record type beans.
package com.torneno.record.ui;

import com.torneno.record.RecordTypeLinkBuilder;
import com.torneno.record.service.RecordTypeDefinitionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class RecordUiSpringConfig {

    @Bean
    public RecordTypeDefinitionService recordTypeDefinitionService(Environment environment) {
        return new RecordTypeDefinitionService(environment);
    }

    @Bean
    public RecordTypeLinkBuilder recordTypeLinkBuilder() {
        return new RecordTypeLinkBuilder();
    }
}

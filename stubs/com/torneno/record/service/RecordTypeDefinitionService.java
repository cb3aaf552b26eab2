// Stand-in for the host platform's class: the record types of the environment, from setting
// recordTypes as "stub:Name,stub:Name".
package com.torneno.record.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.core.env.Environment;

public class RecordTypeDefinitionService {

    private final Environment environment;

    public RecordTypeDefinitionService(Environment environment) {
        this.environment = environment;
    }

    /** Each record type's name by its url stub. */
    public Map<String, String> getNamesByUrlStub() {
        Map<String, String> names = new LinkedHashMap<>();
        for (String entry : environment.getProperty("recordTypes", "").split(",")) {
            String[] stubAndName = entry.split(":", 2);
            if (stubAndName.length == 2) {
                names.put(stubAndName[0].trim(), stubAndName[1].trim());
            }
        }
        return names;
    }
}

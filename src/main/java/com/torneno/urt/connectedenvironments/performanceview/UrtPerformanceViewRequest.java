/*
 * Carries a single user response time id between environments, written out as a one-entry map
 * under the urtId key and rebuilt from the same key when read.
 */
package com.torneno.urt.connectedenvironments.performanceview;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UrtPerformanceViewRequest extends ConnectedEnvironmentsPayload {
    private static final String URT_ID_KEY = "urtId";

    private final Value urtId;

    public UrtPerformanceViewRequest(Value urtId) {
        this.urtId = urtId;
    }

    public Map<String, Value> getValueMap() {
        // Guava's ImmutableMap.of rejects null values, so serializing needs a non-null urtId.
        return ImmutableMap.of(URT_ID_KEY, urtId);
    }

    static UrtPerformanceViewRequest readRequestPayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        final Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        if (valueMap == null) {
            return null;
        }
        // A payload without the urtId key yields a request whose id is null rather than an error.
        return new UrtPerformanceViewRequest(valueMap.get(URT_ID_KEY));
    }

    public Value getUrtId() {
        return urtId;
    }
}

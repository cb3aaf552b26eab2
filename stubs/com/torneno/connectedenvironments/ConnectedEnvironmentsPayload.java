// Stand-in for the host platform's class: what one environment sends another, as a map of values.
package com.torneno.connectedenvironments;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.json.JsonContext;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ConnectedEnvironmentsPayload {

    public abstract Map<String, Value> getValueMap();

    /** The map that the stream holds, or null when it holds no JSON object. */
    protected static Map<String, Value> deserializeFrom(InputStream inputStream, JsonContext jsonContext) throws IOException {
        Value value;
        try {
            value = jsonContext.read(inputStream);
        } catch (JsonProcessingException e) {
            return null;
        }
        if (value == null || value.getType() != Type.MAP || value.isNull()) {
            return null;
        }
        ImmutableDictionary dictionary = (ImmutableDictionary) value.getValue();
        Map<String, Value> map = new LinkedHashMap<>();
        for (String key : dictionary.getKeys()) {
            map.put(key, dictionary.get(key));
        }
        return map;
    }
}

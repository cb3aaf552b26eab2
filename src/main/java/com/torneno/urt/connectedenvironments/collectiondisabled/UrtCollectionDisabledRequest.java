/*
 * Request for the collection-disabled query, which carries no fields: it serializes to an empty
 * map and is rebuilt without reading any input.
 */
package com.torneno.urt.connectedenvironments.collectiondisabled;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.expr.portable.Value;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class UrtCollectionDisabledRequest extends ConnectedEnvironmentsPayload {

    @Override
    public Map<String, Value> getValueMap() {
        return ImmutableMap.of();
    }

    public static UrtCollectionDisabledRequest readRequestPayload() {
        // there is no payload for this request
        return new UrtCollectionDisabledRequest();
    }


}

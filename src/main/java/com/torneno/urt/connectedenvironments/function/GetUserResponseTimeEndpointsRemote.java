/*
 * Returns a page of URT endpoints from a connected environment, limited to the URL stubs in a map
 * supplied by the caller. The arguments are the paging info, the stub-to-name map and the
 * environment id, in that order. An empty map is answered locally with an empty result. Otherwise
 * the paging info, the map and the caller's locale travel in one request through the endpoints
 * handler, the round trip is timed, and the response's data subset is returned.
 */
package com.torneno.urt.connectedenvironments.function;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.urt.GetUserResponseTimeEndpointsService;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsHandler;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsRequest;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsResponse;
import com.torneno.urt.function.GetUserResponseTimeEndpoints;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/* 
 * Ideally somewhat similar to GetUserResponseTimeDataForEndpointRemote.  
 * The response is different though so we're not using the same handler class here. 
 */
public class GetUserResponseTimeEndpointsRemote extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getUserResponseTimeEndpointsRemote");
       
    private static final List<String> KEYWORDS = new ImmutableList.Builder<String>()
            .addAll(GetUserResponseTimeEndpoints.KEYWORDS)
            .add("connectedEnvironmentId")
            .build();
    
    private final transient UrtEndpointsHandler urtEndpointsHandler;

    public GetUserResponseTimeEndpointsRemote(UrtEndpointsHandler urtEndpointsHandler) {
        this.urtEndpointsHandler = urtEndpointsHandler;
        setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)  throws ScriptException {
    
        check(value, 3, 3);
       
        // The map is cast to a dictionary only for the emptiness test; the request below still
        // carries the original value.
        Dictionary visibleUrlStubToNameDictionary = (Dictionary) Type.DICTIONARY.castStorage(value[1], context);
        // With no visible stubs nothing can match, so a result with total 0 and no rows is built
        // locally, skipping both the remote call and the timing metric.
        if(visibleUrlStubToNameDictionary.isEmpty()) { //short circuit check
            return GetUserResponseTimeEndpointsService.buildUrtResultsMap(0, new ArrayList<>());
        }
        Value pagingInfo = value[0];
        Value visibleUrlStubToNameMap = value[1];
        Value connectedEnvironmentId = value[2];
        
        // The request carries the caller's locale alongside the paging info and the map.
        UrtEndpointsRequest request = new UrtEndpointsRequest(context.getLocale(), pagingInfo, visibleUrlStubToNameMap);
        
        final long startTime = System.nanoTime();
        // Any exception from the handler propagates, leaving the success timing unrecorded.
        UrtEndpointsResponse response = (UrtEndpointsResponse)urtEndpointsHandler.sendRequest(connectedEnvironmentId.longValue(), request);
        ProductMetricsAggregatedDataCollector.recordTimeNanos("recordResponseTimes.connectedEnvironments.endpoints.successTimeMs", startTime);
   
        return response.getDataSubset();
    }
}

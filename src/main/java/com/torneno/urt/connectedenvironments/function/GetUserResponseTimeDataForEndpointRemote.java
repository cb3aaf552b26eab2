/*
 * Fetches a page of URT response time rows for one endpoint from a connected environment. eval
 * reads the object type, object URL stub, view URL stub and paging info from the first four
 * arguments. It converts the paging info through the type service and sends the request to the
 * environment named by the fifth argument. The response's grid data is returned once the call's
 * elapsed time is recorded. Failures from the handler are not caught here.
 */
package com.torneno.urt.connectedenvironments.function;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.PagingInfo;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointHandler;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointRequest;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointResponse;
import com.torneno.urt.function.GetUserResponseTimeDataForEndpoint;
import com.google.common.collect.ImmutableList;

import java.util.List;

/* 
 * Ideally somewhat similar to GetUserResponseTimeEndpointsRemote.  
 * The response is different though so we're not using the same handler class here. 
 */
public class GetUserResponseTimeDataForEndpointRemote extends Function {
    
    private static final long serialVersionUID = 1L;
    public final static Id FN_ID = new Id(Domain.SYS, "getUserResponseTimeDataForEndpointRemote");

    /**
     * The local function's keywords are followed by connectedEnvironmentId, matching the
     * environment id being read from the last argument, index 4.
     */
    private static final List<String> KEYWORDS = new ImmutableList.Builder<String>()
            .addAll(GetUserResponseTimeDataForEndpoint.KEYWORDS)
            .add("connectedEnvironmentId")
            .build();
       
    private final transient UrtResponseTimesForEndpointHandler urtResponseTimesForEndpointHandler;
    /**
     * Used only to build the PagingInfo from the typed value of the fourth argument.
     */
    private final transient TypeService typeService;
    
    public GetUserResponseTimeDataForEndpointRemote(UrtResponseTimesForEndpointHandler urtResponseTimesForEndpointHandler, TypeService typeService) {
        this.urtResponseTimesForEndpointHandler = urtResponseTimesForEndpointHandler;
        this.typeService = typeService;
        setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

        // Exactly five arguments are required: four request fields, then the environment id.
        check(value, 5, 5);
        String objectType = value[0].toString();
        String objectUrlStub = value[1].toString();
        String viewUrlStub = value[2].toString();
        // An empty view stub becomes null, so "" is sent as no view rather than a blank one. Any
        // non-empty text is kept as given.
        viewUrlStub = viewUrlStub.isEmpty() ? null : viewUrlStub;
        
        // The cast assumes the fourth argument's typed form is a TypedValue. PagingInfo is then
        // rebuilt from it with the type service.
        TypedValue pagingInfoTV = (TypedValue) value[3].toTypedValue(); 
        PagingInfo pagingInfo = new PagingInfo(pagingInfoTV, typeService);
        
        Long connectedEnvironmentId = value[4].longValue();
        
        UrtResponseTimesForEndpointRequest request = 
                new UrtResponseTimesForEndpointRequest(objectType, objectUrlStub, viewUrlStub, pagingInfo);

        // Timing starts after the request is built, so argument conversion is not part of the
        // recorded time.
        final long startTime = System.nanoTime();
        UrtResponseTimesForEndpointResponse response = 
                (UrtResponseTimesForEndpointResponse)urtResponseTimesForEndpointHandler.sendRequest(connectedEnvironmentId, request);
        // Recorded only when sendRequest returns normally, since an exception from the handler
        // skips this line.
        ProductMetricsAggregatedDataCollector.recordTimeNanos("recordResponseTimes.connectedEnvironments.listResponseTimes.successTimeMs",
                startTime);
        
        return response.getGridData();  
    }   
}

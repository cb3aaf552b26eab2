/*
 * Asks a connected environment whether URT collection is disabled there and returns its answer.
 * The single argument is the environment id. An empty request goes out through the
 * collection-disabled handler, the elapsed time is recorded, and the flag from the response is
 * returned as it is.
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
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledHandler;
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledRequest;
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledResponse;

import org.apache.log4j.Logger;

public class GetUserResponseTimeCollectionDisabledRemote extends Function{

    private static final Logger LOG = Logger.getLogger(GetUserResponseTimeCollectionDisabledRemote.class);
    private static final long serialVersionUID = 1L;
    public final static Id FN_ID = new Id(Domain.SYS, "getUserResponseTimeCollectionDisabledRemote");
    
    /**
     * This is the only keyword, matching eval's check that accepts exactly one argument.
     */
    private static final String[] KEYWORDS = new String[] { "connectedEnvironmentId" };

    private final transient UrtCollectionDisabledHandler urtCollectionDisabledHandler;
    
    public GetUserResponseTimeCollectionDisabledRemote(UrtCollectionDisabledHandler urtCollectionDisabledHandler) {
        this.urtCollectionDisabledHandler = urtCollectionDisabledHandler;
        setKeywords(KEYWORDS);
    }
    
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

        check(value, 1, 1);
        Value connectedEnvironmentId = value[0];
        
        
        // No try block surrounds the send, so any exception from the handler propagates and the
        // timing below is skipped.
        final long startTime = System.nanoTime();
        final UrtCollectionDisabledResponse response = (UrtCollectionDisabledResponse)urtCollectionDisabledHandler.sendRequest(connectedEnvironmentId.longValue(), new UrtCollectionDisabledRequest());
        ProductMetricsAggregatedDataCollector.recordTimeNanos("recordResponseTimes.connectedEnvironments.collectionDisabled.successTimeMs", startTime);
        
        // The response's value is returned without conversion, so its type is whatever the remote
        // side put there.
        return response.getCollectionDisabled();
    }
}

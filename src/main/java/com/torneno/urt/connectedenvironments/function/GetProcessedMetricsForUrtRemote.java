/*
 * Fetches URT performance data for one id from a connected environment and turns it into processed
 * metrics for an expression. The id and the environment id arrive as the two arguments. The id is
 * wrapped in a request and sent through the performance view handler to that environment. The
 * returned eval and save metrics go, with the caller's locale, to the processing service.
 * Transport failures, environment failures and the invalid-response runtime error come back as an
 * error value instead of an exception.
 */
package com.torneno.urt.connectedenvironments.function;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.connectedenvironments.EnvironmentException;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.info.LastExceptionFunction;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.urt.GetProcessedMetricsForUserResponseTimeService;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewHandler;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewRequest;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewResponse;
import com.torneno.urt.function.GetProcessedMetricsForUserResponseTime;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

public class GetProcessedMetricsForUrtRemote extends Function {

    private static final long serialVersionUID = 1L;
    public final static Id FN_ID = new Id(Domain.SYS, "getProcessedMetricsForUrtRemote");

    /**
     * The inherited keywords come first and connectedEnvironmentId is appended last, so the
     * keyword order matches eval reading the environment id from the final argument index.
     */
    private static final List<String> KEYWORDS = new ImmutableList.Builder<String>()
            .addAll(GetProcessedMetricsForUserResponseTime.KEYWORDS)
            .add("connectedEnvironmentId")
            .build();

    /**
     * Both collaborators are transient, so Java serialization skips them and they are set only
     * through the constructor.
     */
    private final transient UrtPerformanceViewHandler urtPerformanceViewHandler;
    private final transient GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService;

    public GetProcessedMetricsForUrtRemote(UrtPerformanceViewHandler urtPerformanceViewHandler, 
            GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService) {
        this.urtPerformanceViewHandler = urtPerformanceViewHandler;
        this.getProcessedMetricsForUserResponseTimeService = getProcessedMetricsForUserResponseTimeService;
        setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly two arguments are accepted: the id at index 0 and the environment id at index 1.
        check(value, 2, 2);

        Value urtId = value[0];
        Value connectedEnvironmentId = value[1];

        UrtPerformanceViewRequest urtPerformanceViewRequest = new UrtPerformanceViewRequest(urtId);

        // Started before the remote call, so the recorded time covers both the round trip and the
        // metric processing.
        long startTime = System.nanoTime();
        try {
            // The checked-exception variant of the send lets IOException and EnvironmentException
            // reach the catch below. The cast assumes this handler answers with a performance view
            // response.
            UrtPerformanceViewResponse urtPerformanceViewResponse = (UrtPerformanceViewResponse) urtPerformanceViewHandler
                    .sendRequestWithCheckedException(connectedEnvironmentId.longValue(), urtPerformanceViewRequest);

            Value metrics = getProcessedMetricsForUserResponseTimeService.getProcessedMetrics(urtPerformanceViewResponse.getEvalMetrics(),
                    urtPerformanceViewResponse.getSaveMetrics(), context.getLocale());

            // Reached only when nothing was thrown, so failures never add to the success timing.
            ProductMetricsAggregatedDataCollector.recordTimeNanos("recordResponseTimes.connectedEnvironments.performanceView.successTimeMs", startTime);

            return metrics;
        }
        catch (IOException | EnvironmentException e) {
            // The error value is built with the caller's locale, and the caller receives it as the
            // function's result instead of a thrown exception.
            return LastExceptionFunction.buildException(context.getLocale(), e);
        }
        //On an invalid response from the connected environment return an error to the user instead of throwing an exception.
        catch (AppianRuntimeException are) {
            // Any other error code is rethrown unchanged, so only this one failure is turned into
            // a returned value.
            if (ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_INVALID_RESPONSE.equals(are.getErrorCode())) {
                return LastExceptionFunction.buildException(context.getLocale(), are);
            }
            throw are;
        }
    }
}

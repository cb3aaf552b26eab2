/*
 * Exposes processed metrics for a single user response time as an expression function: eval passes
 * its one argument, matched to the userResponseTimeId keyword, together with the caller's locale
 * to the metrics service and returns that service's value unchanged.
 */
package com.torneno.urt.function;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.urt.GetProcessedMetricsForUserResponseTimeService;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GetProcessedMetricsForUserResponseTime extends Function {
    
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getProcessedMetricsForUserResponseTime_appian_internal");
    
    /**
     * Transient, so it is left out of the serialized function; it is supplied only through the
     * constructor.
     */
    private final transient GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService;

    public static final List<String> KEYWORDS = ImmutableList.of("userResponseTimeId");
    
    public GetProcessedMetricsForUserResponseTime(GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService) {
        this.getProcessedMetricsForUserResponseTimeService = getProcessedMetricsForUserResponseTimeService;
        setKeywords(KEYWORDS.toArray(new String[] {}));
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 1, 1);
        // The argument is forwarded as a raw Value, so any reading of the id is done inside the
        // service.
        return getProcessedMetricsForUserResponseTimeService.getProcessedMetrics(value[0], context.getLocale());
    }
}

/*
 * Testing reaction that stores user response-time rows built from the dictionaries in its first
 * parameter. Each dictionary becomes one UserResponseTime: the username is resolved to a user id,
 * optional fields fall back to defaults, and metrics are compressed to bytes before the row goes
 * to the service's create. Missing metrics get a one-byte placeholder, while save metrics are set
 * only when present.
 */
package com.torneno.urt.reaction.test;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.core.type.Cast;
import com.torneno.sail.Metric;
import com.torneno.security.user.service.UserService;
import com.torneno.urt.UrtMetricsHelper;
import com.torneno.urt.UserResponseTimeMetricConversionHelper;
import com.torneno.urt.persistence.UserResponseTime;
import com.torneno.urt.persistence.UserResponseTimeService;

import java.io.IOException;

public class UserResponseTimeTestPopulateReaction extends InternalTestingReactionFunction {
    private static final String REACTION_KEY = "test.urt.populateEndpointData";
    private static final String SAVE_METRICS = "saveMetrics";
    
    private final UserResponseTimeService userResponseTimeService;
    private final UserService userService;

    public UserResponseTimeTestPopulateReaction(UserResponseTimeService userResponseTimeService, UserService userService) {
        this.userResponseTimeService = userResponseTimeService;
        this.userService = userService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public Value activate(Value[] parameters) {
        // The first parameter must hold an ImmutableDictionary array; any other shape fails this
        // cast with a ClassCastException.
        ImmutableDictionary[] userResponseTimes = (ImmutableDictionary[]) parameters[0].getValue();
        for (ImmutableDictionary urt : userResponseTimes) {
            UserResponseTime userResponseTime = new UserResponseTime();
            String username = (String) urt.get("username").getValue();
            // A missing objectType key defaults to the record type constant; missing viewUrlStub,
            // recordInstanceId and viewNameExpression keys become null.
            String objectType = (urt.get("objectType") == null) ? UserResponseTimeService.RECORD_QNAME : (String) urt.get("objectType").getValue();
            String viewUrlStub = (urt.get("viewUrlStub") == null) ? null : (String) urt.get("viewUrlStub").getValue();
            String recordInstanceId = (urt.get("recordInstanceId") == null) ? null : (String) urt.get("recordInstanceId").getValue();
            String viewNameExpression = (urt.get("viewNameExpression") == null) ? null : (String) urt.get("viewNameExpression").getValue();
            
            // Creates the user when none exists, so test data can name users not yet present.
            userResponseTime.setUserId((Long) userService.getUserCreateIfNeeded(username).getId());
            userResponseTime.setObjectTypeAsString(objectType);
            userResponseTime.setViewUrlStub(viewUrlStub);
            userResponseTime.setViewName(viewNameExpression);
            // objectUrlStub, responseTimeInMs and createdTs have no defaults, so each dictionary
            // must supply them as String, Integer and Double values.
            userResponseTime.setObjectUrlStub((String) urt.get("objectUrlStub").getValue());
            userResponseTime.setResponseTimeInMs((Integer) urt.get("responseTimeInMs").getValue());
            // The Double is converted to a Java timestamp, and its getTime millisecond value is
            // stored.
            userResponseTime.setCreatedTs(Cast.toJavaTimestamp((Double) urt.get("createdTs").getValue()).getTime());
            userResponseTime.setRecordInstanceId(recordInstanceId);
            
            byte[] metrics = getMetrics(urt);
            userResponseTime.setMetrics(metrics);
            // The stored size is the byte length after compression, so missing metrics record a
            // size of 1.
            userResponseTime.setMetricsSize((long) metrics.length);
            
            // Unlike metrics, save metrics get no placeholder: without a value both the bytes and
            // their size stay unset.
            if (!Value.isNull(urt.get(SAVE_METRICS))) {
                byte[] saveMetrics = getSaveMetrics(urt);
                userResponseTime.setSaveMetrics(saveMetrics);
                userResponseTime.setSaveMetricsSize((long) saveMetrics.length);
            }

            userResponseTimeService.create(userResponseTime);
        }
        
        return Type.NULL.nullValue();
    }

    private byte[] getMetrics(ImmutableDictionary urt) {
        return getMetrics(urt, "metrics");
    }
    
    private byte[] getSaveMetrics(ImmutableDictionary urt) {
        return getMetrics(urt, SAVE_METRICS);
    }
    
    private byte[] getMetrics(ImmutableDictionary urt, String key) {
        Value metricsValue = urt.get(key);
        if (Value.isNull(metricsValue)) {
            // Fixed placeholder bytes when no metrics are supplied
            return new byte[] { 15 };
        }
        
        Metric metric = UrtMetricsHelper.toMetric(metricsValue);
        return compressedBytesFromMetric(metric);
    }
    
    private byte[] compressedBytesFromMetric(Metric metric) {
        try {
            return UserResponseTimeMetricConversionHelper.compressedBytesFromMetric(metric);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked so it can escape activate, which
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}

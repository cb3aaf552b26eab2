/*
 * Wires the user response time feature into Spring. Three service beans are built over the shared
 * UserResponseTimeService, and three expression functions are built on top of them; a fourth
 * function, GetRecordTypeData, is built from record type services. The four functions are
 * published together through one FunctionSupplier, keyed by each function's FN_ID. Reaction beans
 * for deleting an endpoint's response times and for populating or clearing test data are created
 * separately and are not in that map.
 */
package com.torneno.urt;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.expr.server.fn.applicationdesigner.healthdashboard.GetRecordTypeData;
import com.torneno.record.RecordTypeLinkBuilder;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.ui.RecordUiSpringConfig;
import com.torneno.security.user.SecurityUserSpringConfig;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;
import com.torneno.urt.function.DeleteUserResponseTimesForEndpointReaction;
import com.torneno.urt.function.GetProcessedMetricsForUserResponseTime;
import com.torneno.urt.function.GetUserResponseTimeDataForEndpoint;
import com.torneno.urt.function.GetUserResponseTimeEndpoints;
import com.torneno.urt.persistence.UserResponseTimeService;
import com.torneno.urt.reaction.test.UserResponseTimeTestDeleteAllReaction;
import com.torneno.urt.reaction.test.UserResponseTimeTestPopulateReaction;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations are loaded with this one, so their beans can fill the parameters of
 * the bean methods below. Spring matches each parameter by type across the combined context.
 */
@Configuration
@Import({AgSpringConfig.class, RecordUiSpringConfig.class, SecurityUserSpringConfig.class, TypeSpringConfig.class, UserResponseTimePersistenceSpringConfig.class})
public class UserResponseTimeSpringConfig {
    // Beans are singletons by default. The endpoints, data and metrics services built here are
    // therefore the same instances handed to the function beans below and to any configuration
    // that imports this one.
    @Bean
    public GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService(TypeService typeService, UserResponseTimeService userResponseTimeService) {
        return new GetUserResponseTimeEndpointsService(typeService, userResponseTimeService);
    }

    // Two different user services are injected. The simple name UserService already refers to the
    // imported security type, so the personalization service has to be written fully qualified.
    @Bean
    public GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService(
            UserResponseTimeService userResponseTimeService,
            UserService rdbmsUserService,
            com.torneno.suiteapi.personalization.UserService kUserService
    ) {
        return new GetUserResponseTimeDataForEndpointService(userResponseTimeService, rdbmsUserService, kUserService);
    }

    @Bean
    public GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService(UserResponseTimeService userResponseTimeService) {
        return new GetProcessedMetricsForUserResponseTimeService(userResponseTimeService);
    }

    // The supplier is given a fixed map. A new function therefore needs both its own bean method
    // and an entry here before this supplier can hand it out by id.
    @Bean
    FunctionSupplier userResponseTimeFunctions(
            GetUserResponseTimeEndpoints getUserResponseTimeEndpoints,
            GetUserResponseTimeDataForEndpoint getUserResponseTimeDataForEndpoint,
            GetProcessedMetricsForUserResponseTime getProcessedMetricsForUserResponseTime,
            GetRecordTypeData getRecordTypeData
    ){
        // Guava's builder rejects null values, and build() throws IllegalArgumentException if two
        // entries share an FN_ID. A clash therefore makes bean creation fail at startup instead of
        // one function silently replacing another.
        ImmutableMap<Id, Function> functions = ImmutableMap.<Id, Function>builder()
                .put(GetUserResponseTimeEndpoints.FN_ID, getUserResponseTimeEndpoints)
                .put(GetUserResponseTimeDataForEndpoint.FN_ID, getUserResponseTimeDataForEndpoint)
                .put(GetProcessedMetricsForUserResponseTime.FN_ID, getProcessedMetricsForUserResponseTime)
                .put(GetRecordTypeData.FN_ID, getRecordTypeData)
                .build();
        // The map handed over is immutable, so its contents cannot change after the context is
        // built.
        return new FunctionSupplier(functions);
    }

    @Bean
    public GetUserResponseTimeEndpoints getUserResponseTimeEndpoints(GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService) {
        return new GetUserResponseTimeEndpoints(getUserResponseTimeEndpointsService);
    }

    // Unlike the other two user response time functions, this one takes TypeService directly as
    // well as its service.
    @Bean
    public GetUserResponseTimeDataForEndpoint getUserResponseTimeDataForEndpoint(TypeService typeService, GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService) {
        return new GetUserResponseTimeDataForEndpoint(typeService, getUserResponseTimeDataForEndpointService);
    }

    @Bean
    public GetProcessedMetricsForUserResponseTime getProcessedMetricsForUserResponseTime(GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService) {
        return new GetProcessedMetricsForUserResponseTime(getProcessedMetricsForUserResponseTimeService);
    }

    // This reaction uses the persistence service directly instead of one of the three service
    // beans, and it is not registered in the function map.
    @Bean
    public DeleteUserResponseTimesForEndpointReaction deleteUserResponseTimesForEndpointReaction(UserResponseTimeService userResponseTimeService) {
        return new DeleteUserResponseTimesForEndpointReaction(userResponseTimeService);
    }

    // This function's type is imported from another package, yet it is built here from record type
    // services supplied by the imported configurations and registered in this config's function
    // map.
    @Bean
    public GetRecordTypeData getRecordTypeData(
            RecordTypeDefinitionService recordTypeDefinitionService,
            RecordTypeLinkBuilder recordTypeLinkBuilder,
            LegacyServiceProvider legacyServiceProvider
    ) {
        return new GetRecordTypeData(recordTypeDefinitionService, recordTypeLinkBuilder, legacyServiceProvider);
    }

    // The UserService here is the imported security type, not the personalization one used by
    // getUserResponseTimeDataForEndpointService.
    @Bean
    UserResponseTimeTestPopulateReaction userResponseTimeTestPopulateReaction(UserResponseTimeService userResponseTimeService, UserService userService) {
        return new UserResponseTimeTestPopulateReaction(userResponseTimeService, userService);
    }

    // Both test reactions receive the same UserResponseTimeService singleton that the service
    // beans above are built on.
    @Bean
    UserResponseTimeTestDeleteAllReaction userResponseTimeTestDeleteAllReaction(UserResponseTimeService userResponseTimeService) {
        return new UserResponseTimeTestDeleteAllReaction(userResponseTimeService);
    }
}

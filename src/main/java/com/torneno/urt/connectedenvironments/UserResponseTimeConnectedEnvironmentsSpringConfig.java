/*
 * Exposes user response time data across connected environments. Three handlers each combine one
 * of the local user response time services with ConnectedEnvironmentsService, TypeService and
 * feature toggles. A fourth handler, for the collection-disabled check, uses the sysadmin
 * configuration in place of a service. Each remote function wraps one handler, and the four remote
 * functions are registered by FN_ID in a FunctionSupplier of their own. Because
 * UserResponseTimeSpringConfig is imported, the local functions and the remote handlers share the
 * same service singletons.
 */
package com.torneno.urt.connectedenvironments;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.connectedenvironments.ConnectedEnvironmentsServiceSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.TypeSpringConfig;
import com.torneno.urt.GetProcessedMetricsForUserResponseTimeService;
import com.torneno.urt.GetUserResponseTimeDataForEndpointService;
import com.torneno.urt.GetUserResponseTimeEndpointsService;
import com.torneno.urt.UserResponseTimePersistenceSpringConfig;
import com.torneno.urt.UserResponseTimeSpringConfig;
import com.torneno.urt.cfg.UserResponseTimesSysAdminConfiguration;
import com.torneno.urt.connectedenvironments.collectiondisabled.UrtCollectionDisabledHandler;
import com.torneno.urt.connectedenvironments.endpoints.UrtEndpointsHandler;
import com.torneno.urt.connectedenvironments.function.GetProcessedMetricsForUrtRemote;
import com.torneno.urt.connectedenvironments.function.GetUserResponseTimeCollectionDisabledRemote;
import com.torneno.urt.connectedenvironments.function.GetUserResponseTimeDataForEndpointRemote;
import com.torneno.urt.connectedenvironments.function.GetUserResponseTimeEndpointsRemote;
import com.torneno.urt.connectedenvironments.performanceview.UrtPerformanceViewHandler;
import com.torneno.urt.connectedenvironments.responsetimes.UrtResponseTimesForEndpointHandler;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * UserResponseTimeSpringConfig already imports UserResponseTimePersistenceSpringConfig. Spring
 * processes a configuration class only once, so listing it again here adds no second set of beans.
 */
@Configuration
@Import({
        AppianSharedSpringConfig.class,
        ConnectedEnvironmentsServiceSpringConfig.class,
        TypeSpringConfig.class,
        UserResponseTimeSpringConfig.class,
        UserResponseTimePersistenceSpringConfig.class })
public class UserResponseTimeConnectedEnvironmentsSpringConfig {
    // The bean name comes from this method name, not the handler type. The remote function
    // getUserResponseTimeDataForEndpointRemote receives the handler by type, so renaming the method
    // doesn't affect that wiring.
    @Bean
    UrtResponseTimesForEndpointHandler userResponseTimeDataForEndpointHandler(
            TypeService typeService,
            ConnectedEnvironmentsService connectedEnvironmentsService,
            GetUserResponseTimeDataForEndpointService getUserResponseTimeDataForEndpointService,
            FeatureToggleConfiguration featureToggleConfiguration) {
        // Of the three local service beans, only the data-for-endpoint service is used by this
        // handler. It is paired with the environment, type and toggle services.
        return new UrtResponseTimesForEndpointHandler(typeService, connectedEnvironmentsService, getUserResponseTimeDataForEndpointService, featureToggleConfiguration);
    }

    // Of all the handlers here, only this one also receives ServiceContextProvider.
    @Bean
    UrtEndpointsHandler urtEndpointsHandler(
            GetUserResponseTimeEndpointsService getUserResponseTimeEndpointsService,
            ConnectedEnvironmentsService connectedEnvironmentsService,
            FeatureToggleConfiguration featureToggleConfiguration,
            TypeService typeService,
            ServiceContextProvider serviceContextProvider
    ) {
        // The constructor arguments are in a different order than the method parameters. Spring
        // fills the parameters by type, so only the order in this new call has to match the
        // handler's constructor.
        return new UrtEndpointsHandler(getUserResponseTimeEndpointsService, typeService, connectedEnvironmentsService, featureToggleConfiguration, serviceContextProvider);
    }

    @Bean
    UrtPerformanceViewHandler urtPerformanceViewHandler(
            GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService,
            FeatureToggleConfiguration featureToggleConfiguration,
            TypeService typeService,
            ConnectedEnvironmentsService connectedEnvironmentsService) {
        // The same processed-metrics service singleton is injected again into
        // getProcessedMetricsForUrtRemote, so that function holds both this handler and the
        // service the handler uses.
        return new UrtPerformanceViewHandler(getProcessedMetricsForUserResponseTimeService, typeService, featureToggleConfiguration, connectedEnvironmentsService);
    }

    @Bean
    public GetUserResponseTimeEndpointsRemote getUserResponseTimeEndpointsRemote(UrtEndpointsHandler urtEndpointsHandler) {
        return new GetUserResponseTimeEndpointsRemote(urtEndpointsHandler);
    }

    // This handler takes no user response time service. Its UserResponseTimesSysAdminConfiguration
    // is resolved by type from the context, since no method in this class declares it.
    @Bean
    UrtCollectionDisabledHandler urtCollectionDisabledHandler(
            ConnectedEnvironmentsService connectedEnvironmentsService,
            FeatureToggleConfiguration featureToggleConfiguration,
            TypeService typeService,
            UserResponseTimesSysAdminConfiguration userResponseTimesSysAdminConfiguration) {
        return new UrtCollectionDisabledHandler(typeService, connectedEnvironmentsService, userResponseTimesSysAdminConfiguration, featureToggleConfiguration);
    }

    @Bean
    GetUserResponseTimeDataForEndpointRemote getUserResponseTimeDataForEndpointRemote(UrtResponseTimesForEndpointHandler urtResponseTimesForEndpointHandler, TypeService typeService) {
        // Besides its handler, this remote function also takes TypeService directly.
        return new GetUserResponseTimeDataForEndpointRemote(urtResponseTimesForEndpointHandler, typeService);
    }

    @Bean
    public GetProcessedMetricsForUrtRemote getProcessedMetricsForUrtRemote(UrtPerformanceViewHandler urtPerformanceViewHandler,
            GetProcessedMetricsForUserResponseTimeService getProcessedMetricsForUserResponseTimeService) {
        // Of the remote functions, only this one receives a local service alongside its handler.
        return new GetProcessedMetricsForUrtRemote(urtPerformanceViewHandler, getProcessedMetricsForUserResponseTimeService);
    }

    @Bean
    GetUserResponseTimeCollectionDisabledRemote getUserResponseTimeCollectionDisabledRemote(
            UrtCollectionDisabledHandler urtCollectionDisabledHandler
            ) {
        // Of the remote functions, only this one and the endpoints function are built from a
        // handler alone.
        return new GetUserResponseTimeCollectionDisabledRemote(urtCollectionDisabledHandler);
    }

    // This is a second FunctionSupplier bean next to userResponseTimeFunctions, and Spring tells
    // the two apart by their method names. A consumer that asks for a single FunctionSupplier by
    // type would see two candidates.
    @Bean
    FunctionSupplier userResponseTimeConnectedEnvironmentFunctions(
            GetUserResponseTimeEndpointsRemote getUserResponseTimeEndpointsRemote,
            GetUserResponseTimeDataForEndpointRemote getUserResponseTimeDataForEndpointRemote,
            GetProcessedMetricsForUrtRemote getProcessedMetricsForUrtRemote,
            GetUserResponseTimeCollectionDisabledRemote getUserResponseTimeCollectionDisabledRemote
    ) {
        // ImmutableMap.of throws IllegalArgumentException on a duplicate FN_ID and
        // NullPointerException on a null key or value, so a wiring mistake fails when this bean is
        // created.
        Map<Id, Function> functions = ImmutableMap.of(
                GetUserResponseTimeEndpointsRemote.FN_ID, getUserResponseTimeEndpointsRemote,
                GetUserResponseTimeDataForEndpointRemote.FN_ID, getUserResponseTimeDataForEndpointRemote,
                GetProcessedMetricsForUrtRemote.FN_ID, getProcessedMetricsForUrtRemote,
                GetUserResponseTimeCollectionDisabledRemote.FN_ID, getUserResponseTimeCollectionDisabledRemote
        );
        // Only these four remote functions reach this supplier. The handlers are beans in their
        // own right but are never registered here.
        return new FunctionSupplier(functions);
    }
}

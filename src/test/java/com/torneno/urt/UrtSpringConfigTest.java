/*
 * Checks which functions, reactions and handlers each configuration registers. Each test starts
 * the configuration alone in its own context and gathers names from every FunctionSupplier and
 * ReactionFunction bean. Names are gathered into TreeSets, so comparisons ignore order and a
 * repeated name counts once.
 */
package com.torneno.urt;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.urt.connectedenvironments.UserResponseTimeConnectedEnvironmentsSpringConfig;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UrtSpringConfigTest {

  /**
   * Merges the names from all suppliers, so a name offered by two suppliers appears once and the
   * size checks count distinct names.
   */
  private static Set<String> functionNames(AnnotationConfigApplicationContext context) {
    Set<String> names = new TreeSet<>();
    for (FunctionSupplier supplier : context.getBeansOfType(FunctionSupplier.class).values()) {
      supplier.getFunctions().keySet().stream().map(Id::getName).forEach(names::add);
    }
    return names;
  }

  private static Set<String> reactionKeys(AnnotationConfigApplicationContext context) {
    Set<String> keys = new TreeSet<>();
    context.getBeansOfType(ReactionFunction.class).values().forEach(reaction -> keys.add(reaction.getKey()));
    return keys;
  }

  @Test
  void localConfigurationStartsAloneWithItsFunctionsAndReactions() {
    // try-with-resources closes the context after the assertions; each start also gets a fresh
    // in-memory database.
    try (AnnotationConfigApplicationContext context = UrtTestContexts.start(UserResponseTimeSpringConfig.class)) {
      assertEquals(Set.of("getUserResponseTimeEndpoints_appian_internal", "getUserResponseTimeDataForEndpoint_appian_internal",
          "getProcessedMetricsForUserResponseTime_appian_internal", "getRecordTypeData"), functionNames(context));
      // The two test.urt reactions are the ones the other tests activate to populate and delete
      // data.
      assertEquals(Set.of("delete_endpoint_response_times_reaction", "test.urt.populateEndpointData",
          "test.urt.deleteEndpointData"), reactionKeys(context));
    }
  }

  @Test
  void connectedEnvironmentsConfigurationAddsTheRemoteFunctionsAndFourHandlers() {
    try (AnnotationConfigApplicationContext context = UrtTestContexts.start(UserResponseTimeConnectedEnvironmentsSpringConfig.class)) {
      // Two suppliers: the local functions and the remote ones under the bean name checked below.
      assertEquals(2, context.getBeansOfType(FunctionSupplier.class).size());
      // 8 is the four local names plus the four remote names, all distinct.
      assertEquals(8, functionNames(context).size());
      assertEquals(Set.of("getUserResponseTimeEndpointsRemote", "getUserResponseTimeDataForEndpointRemote",
          "getProcessedMetricsForUrtRemote", "getUserResponseTimeCollectionDisabledRemote"),
          context.getBean("userResponseTimeConnectedEnvironmentFunctions", FunctionSupplier.class).getFunctions().keySet()
              .stream().map(Id::getName).collect(java.util.stream.Collectors.toSet()));
      // 3, the same count as the local configuration, so the connected configuration adds no
      // reactions.
      assertEquals(3, reactionKeys(context).size());
      Set<String> basePaths = new TreeSet<>();
      // One handler per remote function; each base path is the route that a remote call reaches on
      // the other environment.
      context.getBeansOfType(AdminContextConnectedEnvironmentsHandler.class).values()
          .forEach(handler -> basePaths.add(handler.getBasePath()));
      assertEquals(Set.of("urtEndpoints", "urtResponseTimesForEndpoint", "urtPerformanceViewForResponseTime",
          "urtCollectionDisabled"), basePaths);
    }
  }
}

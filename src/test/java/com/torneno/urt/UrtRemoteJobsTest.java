/*
 * Checks the remote functions end to end by starting two contexts from the same
 * connected-environments configuration. The second context listens on a free local port, holds the
 * populated rows and has capture disabled. The first context has environment 2 pointing at the
 * second and environment 3 at an unhandled path under it. Most tests evaluate a remote function in
 * the first context and compare its JSON with the matching local function in the second; the rest
 * check the error codes or error values. Both contexts are static state, started once before all
 * tests and closed after them.
 */
package com.torneno.urt;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.user.service.UserService;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.urt.connectedenvironments.UserResponseTimeConnectedEnvironmentsSpringConfig;
import com.torneno.urt.persistence.UserResponseTimeService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.torneno.urt.UrtTestContexts.FIRST_PAGE;
import static com.torneno.urt.UrtTestContexts.URL_STUBS;
import static com.torneno.urt.UrtTestContexts.eval;
import static com.torneno.urt.UrtTestContexts.field;
import static com.torneno.urt.UrtTestContexts.json;
import static com.torneno.urt.UrtTestContexts.toJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The remote functions of one environment against the handlers that a second one serves over HTTP
 * on this machine. Environment 2 is the second one; 3 answers nothing a handler wrote; 7 is unknown.
 */
class UrtRemoteJobsTest {

  /**
   * Serves the handlers and holds the POPULATE_DATA rows; it is started with response time capture
   * disabled, which is the setting the collection-disabled test reads back.
   */
  private static AnnotationConfigApplicationContext second;
  private static AnnotationConfigApplicationContext first;

  @BeforeAll
  static void startTwoEnvironments() throws Exception {
    // The port is chosen before either context starts because the second context listens on it and
    // the first context's environment URLs embed it.
    int port = UrtTestContexts.freePort();
    second = UrtTestContexts.start(UserResponseTimeConnectedEnvironmentsSpringConfig.class,
        "connectedEnvironments.port=" + port, "urt.userResponseTimeCapturingDisabled=true");
    // Populates the served environment: two object stubs (orders and customers) and the alice and
    // bob rows under orders/summary, which the endpoint and response time tests count on.
    UrtTestContexts.populate(second);
    // Started after the second context so its URLs point at a live server; environment 7 gets no
    // URL at all, which is what makes it unknown.
    first = UrtTestContexts.start(UserResponseTimeConnectedEnvironmentsSpringConfig.class,
        "connectedEnvironments.2.url=http://127.0.0.1:" + port,
        "connectedEnvironments.3.url=http://127.0.0.1:" + port + "/nothing");
  }

  @AfterAll
  static void stop() {
    first.close();
    second.close();
  }

  /**
   * Builds the five arguments in order: record type name, object stub "orders", view stub
   * "summary", the ten-row first page, and the environment id narrowed to int (2 stays 2).
   */
  private static Value[] responseTimesArguments(long environmentId) {
    return new Value[]{Type.STRING.valueOf(UserResponseTimeService.RECORD_QNAME), Type.STRING.valueOf("orders"),
        Type.STRING.valueOf("summary"), json(FIRST_PAGE), Type.INTEGER.valueOf((int) environmentId)};
  }

  @Test
  void endpointsRemoteAnswersWhatTheOtherEnvironmentHolds() throws Exception {
    // The page of five holds both endpoints, so the sort by displayName decides their order in the
    // result.
    String paging = "{\"startIndex\":1,\"batchSize\":5,\"sort\":[{\"field\":\"displayName\",\"ascending\":true}]}";
    Value remote = eval(first, "getUserResponseTimeEndpointsRemote", json(paging), json(URL_STUBS), Type.INTEGER.valueOf(2));
    // The comparison is on JSON text, so the remote answer must equal the second context's local
    // answer field for field and in the same order.
    assertEquals(toJson(eval(second, "getUserResponseTimeEndpoints_appian_internal", json(paging), json(URL_STUBS))), toJson(remote));
    // 2 because POPULATE_DATA uses exactly two object stubs, and URL_STUBS lists both of them.
    assertEquals(2, field(remote, "totalCount").intValue());
  }

  @Test
  void responseTimesRemoteShowUserUuids() throws Exception {
    // The orders/summary rows of POPULATE_DATA belong to alice (120 ms) and bob (300 ms); they are
    // expected in that order.
    ImmutableDictionary[] rows = (ImmutableDictionary[]) field(
        eval(first, "getUserResponseTimeDataForEndpointRemote", responseTimesArguments(2)), "data").getValue();
    // The expected uuids are taken from the second context's user directory, since that
    // environment owns the users; the rows carry uuids there, not usernames.
    UserService users = second.getBean(UserService.class);
    assertEquals(users.getUserCreateIfNeeded("alice").getUuid(), rows[0].get("userUuid").getValue());
    assertEquals(users.getUserCreateIfNeeded("bob").getUuid(), rows[1].get("userUuid").getValue());
  }

  @Test
  void processedMetricsRemoteAreProcessedHere() throws Exception {
    // The first argument is passed through as the local function's only argument; the second
    // argument picks environment 2.
    Value remote = eval(first, "getProcessedMetricsForUrtRemote", Type.INTEGER.valueOf(1), Type.INTEGER.valueOf(2));
    assertEquals(toJson(eval(second, "getProcessedMetricsForUserResponseTime_appian_internal", Type.INTEGER.valueOf(1))), toJson(remote));
  }

  @Test
  void collectionDisabledRemoteAnswersTheOtherEnvironmentsSetting() throws Exception {
    // TRUE because the second context was started with urt.userResponseTimeCapturingDisabled=true.
    assertEquals(Value.TRUE, eval(first, "getUserResponseTimeCollectionDisabledRemote", Type.INTEGER.valueOf(2)));
  }

  @Test
  void anEmptyUrlStubMapAsksNoEnvironment() throws Exception {
    // Environment 7 has no URL, yet the call still answers an empty page without error, because
    // the stub map is empty.
    Value result = eval(first, "getUserResponseTimeEndpointsRemote", json(FIRST_PAGE), json("{}"), Type.INTEGER.valueOf(7));
    assertEquals("{\"totalCount\":0,\"data\":[]}", toJson(result));
  }

  @Test
  void anUnknownEnvironmentOrAnInvalidAnswerFails() throws Exception {
    // For response times, an unknown environment throws, and the code is INVALID_RESPONSE.
    AppianRuntimeException unknown = assertThrows(AppianRuntimeException.class,
        () -> eval(first, "getUserResponseTimeDataForEndpointRemote", responseTimesArguments(7)));
    assertEquals(ErrorCode.URT_TIMES_FOR_ENDPOINT_CONNECTED_ENVIRONMENT_INVALID_RESPONSE, unknown.getErrorCode());

    // The performance view answers an error value instead of throwing.
    Value unknownView = eval(first, "getProcessedMetricsForUrtRemote", Type.INTEGER.valueOf(1), Type.INTEGER.valueOf(7));
    // For the unknown environment 7, the answered map's errorCode field is a null value.
    assertEquals(Type.NULL.nullValue(), field(unknownView, "errorCode"));
    // Environment 3 reaches the server but no handler, so the view answers the INVALID_RESPONSE
    // code name as a string.
    Value invalidView = eval(first, "getProcessedMetricsForUrtRemote", Type.INTEGER.valueOf(1), Type.INTEGER.valueOf(3));
    assertEquals(ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_INVALID_RESPONSE.name(), field(invalidView, "errorCode").getValue());
  }

  @Test
  void anErrorAnsweredByTheOtherEnvironmentIsThrownWithItsCode() {
    // 99 is passed as the first argument to environment 2; the error that environment answers is
    // rethrown here with QUERY_FAILURE, unlike the error values above.
    AppianRuntimeException missing = assertThrows(AppianRuntimeException.class,
        () -> eval(first, "getProcessedMetricsForUrtRemote", Type.INTEGER.valueOf(99), Type.INTEGER.valueOf(2)));
    assertEquals(ErrorCode.URT_PERFORMANCE_VIEW_CONNECTED_ENVIRONMENT_QUERY_FAILURE, missing.getErrorCode());
  }
}

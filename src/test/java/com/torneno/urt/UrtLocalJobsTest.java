/*
 * Calls the local URT functions and reactions by name through UserResponseTimeSpringConfig, on a
 * context that is started, populated and closed around each test. The results come back as Values
 * whose "data", "totalCount" and other fields the tests read. Together they cover storage of the
 * populated rows, grouping and paging of endpoints, one endpoint's rows, processed metrics and
 * their error codes, the record-type url stub map, both delete reactions and refusal of bad
 * arguments. Since every test gets a new context, the reactions that delete rows cannot affect the
 * other tests.
 */
package com.torneno.urt;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.urt.persistence.UserResponseTime;
import com.torneno.urt.persistence.UserResponseTimeService;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.torneno.urt.UrtTestContexts.FIRST_PAGE;
import static com.torneno.urt.UrtTestContexts.URL_STUBS;
import static com.torneno.urt.UrtTestContexts.eval;
import static com.torneno.urt.UrtTestContexts.field;
import static com.torneno.urt.UrtTestContexts.json;
import static com.torneno.urt.UrtTestContexts.toJson;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The local functions and reactions, through UserResponseTimeSpringConfig as the host loads it.
 */
class UrtLocalJobsTest {

  private static final String ENDPOINTS = "getUserResponseTimeEndpoints_appian_internal";
  private static final String DATA_FOR_ENDPOINT = "getUserResponseTimeDataForEndpoint_appian_internal";
  private static final String PROCESSED_METRICS = "getProcessedMetricsForUserResponseTime_appian_internal";

  private AnnotationConfigApplicationContext context;

  @BeforeEach
  void populate() {
    // The recordTypes setting names the same two url stubs as URL_STUBS, as the record type data
    // test confirms.
    context = UrtTestContexts.start(UserResponseTimeSpringConfig.class, "recordTypes=orders:Orders,customers:Customers");
    UrtTestContexts.populate(context);
  }

  @AfterEach
  void close() {
    context.close();
  }

  /**
   * Passes the paging and the url stub map as JSON values, in that order.
   */
  private Value endpoints(String pagingInfo) throws Exception {
    return eval(context, ENDPOINTS, json(pagingInfo), json(URL_STUBS));
  }

  /**
   * Always asks for the record type, with the stubs as plain strings.
   */
  private Value responseTimes(String objectUrlStub, String viewUrlStub, String pagingInfo) throws Exception {
    return eval(context, DATA_FOR_ENDPOINT, Type.STRING.valueOf(UserResponseTimeService.RECORD_QNAME),
        Type.STRING.valueOf(objectUrlStub), Type.STRING.valueOf(viewUrlStub), json(pagingInfo));
  }

  /**
   * The "data" field of a listing holds one dictionary per row.
   */
  private static ImmutableDictionary[] rows(Value result) {
    return (ImmutableDictionary[]) field(result, "data").getValue();
  }

  /**
   * Ids 1 to 3 refer to the populated rows in insertion order.
   */
  @Test
  void populateStoresEachResponseTimeWithItsUserAndCompressedMetrics() {
    UserResponseTimeService service = context.getBean(UserResponseTimeService.class);
    UserResponseTime first = service.getMetricsForResponseTime(1);
    UserResponseTime second = service.getMetricsForResponseTime(2);
    assertEquals("orders", first.getObjectUrlStub());
    assertEquals(UserResponseTimeService.RECORD_QNAME, first.getObjectTypeAsString());
    // Each stored size must equal the length of its stored bytes.
    assertEquals(first.getMetrics().length, first.getMetricsSize().intValue());
    assertEquals(first.getSaveMetrics().length, first.getSaveMetricsSize().intValue());
    // The second row holds a single placeholder byte and no save metrics.
    assertArrayEquals(new byte[]{15}, second.getMetrics());
    assertNull(second.getSaveMetrics());
    // Rows 2 and 3 share a user, and row 1 has another.
    assertEquals(second.getUserId(), service.getMetricsForResponseTime(3).getUserId());
    assertNotEquals(first.getUserId(), second.getUserId());
  }

  @Test
  void endpointsAreGroupedWithAverageMaximumAndDisplayNameThenSortedAndPaged() throws Exception {
    // The function's paging counts from 1, so startIndex 1 with batchSize 1 gives the endpoint
    // with the highest average.
    Value result = endpoints("{\"startIndex\":1,\"batchSize\":1,\"sort\":[{\"field\":\"avgResponseTimeInMs\",\"ascending\":false}]}");
    assertEquals(2, field(result, "totalCount").intValue());
    ImmutableDictionary[] rows = rows(result);
    assertEquals(1, rows.length);
    assertEquals("Orders", rows[0].get("displayName").getValue());
    // Orders/summary holds 300 and 120, so its average is (300 + 120) / 2 = 210.0 and its maximum
    // is 300.
    assertEquals(210.0, rows[0].get("avgResponseTimeInMs").getValue());
    assertEquals(300, rows[0].get("maxResponseTimeInMs").getValue());
    assertEquals("Summary", rows[0].get("viewNameExpression").getValue());

    // startIndex 2 gives the second and last endpoint, customers.
    Value secondPage = endpoints("{\"startIndex\":2,\"batchSize\":1,\"sort\":[{\"field\":\"avgResponseTimeInMs\",\"ascending\":false}]}");
    assertEquals("customers", rows(secondPage)[0].get("objectUrlStub").getValue());
    // The first entry of "identifiers" is the same compositeId value as that row's.
    assertEquals(rows(secondPage)[0].get("compositeId"), ((Value[]) field(secondPage, "identifiers").getValue())[0]);
  }

  @Test
  void responseTimesForOneEndpointShowUsernames() throws Exception {
    // A batchSize of -1 returns every row from startIndex on, here both orders/summary rows.
    Value result = responseTimes("orders", "summary",
        "{\"startIndex\":1,\"batchSize\":-1,\"sort\":[{\"field\":\"responseTimeInMs\",\"ascending\":false}]}");
    ImmutableDictionary[] rows = rows(result);
    assertEquals(2, rows.length);
    // Sorting descending by responseTimeInMs puts 300 first.
    assertEquals("bob", rows[0].get("username").getValue());
    assertEquals(300, rows[0].get("responseTimeInMs").getValue());
    assertEquals("alice", rows[1].get("username").getValue());
    assertEquals(9500.25, rows[1].get("createdTs").getValue());
    assertEquals("17", rows[1].get("recordInstanceId").getValue());

    // An empty sort keeps the rows in id order, and totalCount still counts both rows.
    Value firstPage = responseTimes("orders", "summary", "{\"startIndex\":1,\"batchSize\":1,\"sort\":[]}");
    assertEquals(1, rows(firstPage).length);
    assertEquals(2, field(firstPage, "totalCount").intValue());
  }

  /**
   * An empty view url stub string is taken as no view url stub.
   */
  @Test
  void anEmptyViewUrlStubListsTheRowsWithoutOne() throws Exception {
    ImmutableDictionary[] rows = rows(responseTimes("customers", "", FIRST_PAGE));
    assertEquals(1, rows.length);
    // The only customers row has no view url stub and a response time of 80.
    assertEquals(80, rows[0].get("responseTimeInMs").getValue());
  }

  /**
   * Row 1's processed metrics are expected to give 100 under "d" for evaluation, 30 under "d" for
   * save, and the bodies in "grid", "header" order.
   */
  @Test
  void processedMetricsOrderTheBodiesAndSumTheirDurations() throws Exception {
    Value result = eval(context, PROCESSED_METRICS, Type.INTEGER.valueOf(1));
    Value evalMetrics = field(result, GetProcessedMetricsForUserResponseTimeService.EVALUATION_METRICS_KEY);
    assertEquals(100, field(evalMetrics, "d").getValue());
    ImmutableDictionary[] bodies = (ImmutableDictionary[]) field(evalMetrics, "b").getValue();
    assertEquals(Arrays.asList("grid", "header"), Arrays.asList(bodies[0].get("k").getValue(), bodies[1].get("k").getValue()));
    assertEquals(30, field(field(result, GetProcessedMetricsForUserResponseTimeService.SAVE_METRICS_KEY), "d").getValue());
  }

  @Test
  void processedMetricsFailWithTheirCodes() {
    // An id with no row fails with the does-not-exist code.
    AppianRuntimeException missing = assertThrows(AppianRuntimeException.class,
        () -> eval(context, PROCESSED_METRICS, Type.INTEGER.valueOf(99)));
    assertEquals(ErrorCode.URT_METRICS_OBJECT_DOES_NOT_EXIST, missing.getErrorCode());
    // The second response time holds the one-byte placeholder, which is no compressed metric.
    AppianRuntimeException unreadable = assertThrows(AppianRuntimeException.class,
        () -> eval(context, PROCESSED_METRICS, Type.INTEGER.valueOf(2)));
    assertEquals(ErrorCode.URT_CANNOT_GENERATE_PERFORMANCE_VIEW, unreadable.getErrorCode());
  }

  /**
   * Calls the processing service directly with null save metrics, which the function path cannot
   * do for row 1.
   */
  @Test
  void withoutSaveMetricsTheSaveMetricsAreANullMap() {
    byte[] evalMetrics = context.getBean(UserResponseTimeService.class).getMetricsForResponseTime(1).getMetrics();
    Value result = context.getBean(GetProcessedMetricsForUserResponseTimeService.class).getProcessedMetrics(evalMetrics, null, Locale.US);
    assertEquals(Type.MAP.nullValue(), field(result, GetProcessedMetricsForUserResponseTimeService.SAVE_METRICS_KEY));
  }

  /**
   * The map from getRecordTypeData is passed straight to the endpoints function and finds both
   * endpoints.
   */
  @Test
  void recordTypeDataGivesTheUrlStubToNameMapThatTheEndpointsTake() throws Exception {
    Value urlStubs = eval(context, "getRecordTypeData");
    assertEquals(json(URL_STUBS), urlStubs);
    assertEquals(2, field(eval(context, ENDPOINTS, json(FIRST_PAGE), urlStubs), "totalCount").intValue());
  }

  @Test
  void deletingAnEndpointsResponseTimesKeepsTheOthers() throws Exception {
    // The reaction returns TRUE and removes only the orders/summary rows.
    assertEquals(Value.TRUE, UrtTestContexts.activate(context, "delete_endpoint_response_times_reaction",
        Type.STRING.valueOf("orders"), Type.STRING.valueOf("summary")));
    ImmutableDictionary[] rows = rows(endpoints(FIRST_PAGE));
    assertEquals(1, rows.length);
    assertEquals("customers", rows[0].get("objectUrlStub").getValue());
  }

  @Test
  void deleteAllRemovesEveryResponseTime() throws Exception {
    // Removes every row, so no endpoint is left to group.
    UrtTestContexts.activate(context, "test.urt.deleteEndpointData");
    assertEquals(0, field(endpoints(FIRST_PAGE), "totalCount").intValue());
  }

  /**
   * With an empty url stub map, nothing is queried or sorted, so even a non-paging argument is
   * accepted.
   */
  @Test
  void anEmptyUrlStubMapListsNothingWithoutReadingThePaging() throws Exception {
    Value result = eval(context, ENDPOINTS, Type.STRING.valueOf("not a paging info"), json("{}"));
    assertEquals("{\"totalCount\":0,\"data\":[]}", toJson(result));
  }

  @Test
  void badArgumentsAreRefused() {
    // A startIndex given as a string fails while the paging argument is read.
    assertThrows(AppianScriptException.class, () -> endpoints("{\"startIndex\":\"first\",\"batchSize\":10}"));
    // An unknown sort field reaches the sort and is refused there.
    assertThrows(IllegalArgumentException.class,
        () -> endpoints("{\"startIndex\":1,\"batchSize\":10,\"sort\":[{\"field\":\"nope\",\"ascending\":true}]}"));
    // Leaving out the url stub map is refused as a wrong argument count.
    assertThrows(ParameterCountException.class, () -> eval(context, ENDPOINTS, json(FIRST_PAGE)));
  }
}

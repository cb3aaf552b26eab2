package com.torneno.urt.persistence;

import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Stores user response times in the user_response_time table and lists them, either grouped by
 * endpoint or one endpoint's rows at a time. Listings are sorted and paged in memory with
 * zero-based paging.
 */
public class UserResponseTimeService {

  public static final String RECORD_QNAME = "{urn:com:torneno:types}Record";

  private static final String TABLE = "user_response_time";
  // Every column except the two metrics blobs.
  private static final String ROW_COLUMNS = "id, user_id, object_type, object_url_stub, view_url_stub, " +
      "view_name, response_time_in_ms, created_ts, record_instance_id, metrics_size, save_metrics_size";

  private static final String INSERT_SQL = "INSERT INTO " + TABLE + " (user_id, object_type, object_url_stub, " +
      "view_url_stub, view_name, response_time_in_ms, created_ts, record_instance_id, metrics, metrics_size, " +
      "save_metrics, save_metrics_size) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  // The sortable keys of each listing, matching the keys of the rows the callers build.
  private static final Map<String, Function<UserResponseTime, Object>> ENDPOINT_SORT_KEYS = Map.of(
      "objectUrlStub", UserResponseTime::getObjectUrlStub,
      "viewUrlStub", UserResponseTime::getViewUrlStub,
      "viewNameExpression", UserResponseTime::getViewName,
      "objectType", UserResponseTime::getObjectTypeAsString,
      "avgResponseTimeInMs", UserResponseTime::getAvgResponseTimeInMs,
      "maxResponseTimeInMs", UserResponseTime::getMaxResponseTimeInMs,
      "displayName", UserResponseTime::getDisplayName,
      "compositeId", UserResponseTime::getCompositeId);

  private static final Map<String, Function<UserResponseTime, Object>> RESPONSE_TIME_SORT_KEYS = Map.of(
      "id", UserResponseTime::getId,
      "responseTimeInMs", UserResponseTime::getResponseTimeInMs,
      "createdTs", UserResponseTime::getCreatedTs,
      "recordInstanceId", UserResponseTime::getRecordInstanceId);

  private final JdbcTemplate jdbcTemplate;

  public UserResponseTimeService(DataSource dataSource) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }

  /**
   * Inserts the response time and sets its generated id on it.
   */
  public void create(UserResponseTime urt) {
    KeyHolder keyHolder = new GeneratedKeyHolder();
    jdbcTemplate.update(connection -> {
      PreparedStatement ps = connection.prepareStatement(INSERT_SQL, new String[]{"id"});
      ps.setObject(1, urt.getUserId());
      ps.setString(2, urt.getObjectTypeAsString());
      ps.setString(3, urt.getObjectUrlStub());
      ps.setString(4, urt.getViewUrlStub());
      ps.setString(5, urt.getViewName());
      ps.setObject(6, urt.getResponseTimeInMs());
      ps.setObject(7, urt.getCreatedTs());
      ps.setString(8, urt.getRecordInstanceId());
      ps.setBytes(9, urt.getMetrics());
      ps.setObject(10, urt.getMetricsSize());
      ps.setBytes(11, urt.getSaveMetrics());
      ps.setObject(12, urt.getSaveMetricsSize());
      return ps;
    }, keyHolder);
    urt.setId(keyHolder.getKey().longValue());
  }

  /**
   * Returns the whole row, metrics included, or null when there is no row with this id.
   */
  public UserResponseTime getMetricsForResponseTime(long id) {
    List<UserResponseTime> rows = jdbcTemplate.query(
        "SELECT " + ROW_COLUMNS + ", metrics, save_metrics FROM " + TABLE + " WHERE id = ?",
        (rs, rowNum) -> {
          UserResponseTime urt = mapRow(rs);
          urt.setMetrics(rs.getBytes("metrics"));
          urt.setSaveMetrics(rs.getBytes("save_metrics"));
          return urt;
        },
        id);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /**
   * Groups the response times by endpoint (object type, object url stub, view url stub) for the
   * object url stubs that are keys of urlStubToName. Each group carries the average and maximum
   * response time, a view name, and the map's name for its url stub as display name.
   *
   * @return "data", the requested page of endpoint rows, and "totalCount", the number of all
   *     endpoints before paging
   */
  public Map<String, Object> listEndpoints(PagingInfo zeroBasedPaging, Map<String, String> urlStubToName,
      Locale locale) {
    List<UserResponseTime> endpoints = new ArrayList<>();
    if (!urlStubToName.isEmpty()) {
      List<String> urlStubs = new ArrayList<>(urlStubToName.keySet());
      String placeholders = String.join(", ", Collections.nCopies(urlStubs.size(), "?"));
      endpoints = jdbcTemplate.query(
          "SELECT object_type, object_url_stub, view_url_stub, MAX(view_name) AS view_name, " +
              "AVG(CAST(response_time_in_ms AS DOUBLE PRECISION)) AS avg_response_time_in_ms, " +
              "MAX(response_time_in_ms) AS max_response_time_in_ms FROM " + TABLE +
              " WHERE object_url_stub IN (" + placeholders + ")" +
              " GROUP BY object_type, object_url_stub, view_url_stub" +
              " ORDER BY object_type, object_url_stub, view_url_stub",
          (rs, rowNum) -> {
            UserResponseTime endpoint = new UserResponseTime();
            endpoint.setObjectTypeAsString(rs.getString("object_type"));
            endpoint.setObjectUrlStub(rs.getString("object_url_stub"));
            endpoint.setViewUrlStub(rs.getString("view_url_stub"));
            endpoint.setViewName(rs.getString("view_name"));
            endpoint.setAvgResponseTimeInMs(rs.getObject("avg_response_time_in_ms", Double.class));
            endpoint.setMaxResponseTimeInMs(rs.getObject("max_response_time_in_ms", Integer.class));
            endpoint.setDisplayName(urlStubToName.get(endpoint.getObjectUrlStub()));
            return endpoint;
          },
          urlStubs.toArray());
    }

    Map<String, Object> result = new HashMap<>();
    result.put("data", sortAndPage(endpoints, zeroBasedPaging, ENDPOINT_SORT_KEYS, collatorFor(locale)));
    result.put("totalCount", endpoints.size());
    return result;
  }

  /**
   * Lists one endpoint's response times, without their metrics. A null viewUrlStub matches the
   * rows that have no view url stub.
   *
   * @return "data", the requested page of rows, and "totalCount", the number of all of them
   *     before paging
   */
  public Map<String, Object> listResponseTimesForEndpoint(String objectType, String objectUrlStub,
      String viewUrlStub, PagingInfo zeroBasedPaging) {
    List<Object> args = new ArrayList<>(List.of(objectType, objectUrlStub));
    String sql = "SELECT " + ROW_COLUMNS + " FROM " + TABLE + " WHERE object_type = ? AND object_url_stub = ?" +
        viewUrlStubCondition(viewUrlStub, args) + " ORDER BY id";
    List<UserResponseTime> rows = jdbcTemplate.query(sql, (rs, rowNum) -> mapRow(rs), args.toArray());

    Map<String, Object> result = new HashMap<>();
    // No locale is given here, so strings are compared with the root locale's collator.
    result.put("data", sortAndPage(rows, zeroBasedPaging, RESPONSE_TIME_SORT_KEYS, collatorFor(Locale.ROOT)));
    result.put("totalCount", rows.size());
    return result;
  }

  /**
   * Deletes the response times of every object type for this object url stub and view url stub. A
   * null viewUrlStub matches the rows that have no view url stub.
   */
  public void deleteResponseTimesForEndpoint(String objectUrlStub, String viewUrlStub) {
    List<Object> args = new ArrayList<>(List.of(objectUrlStub));
    jdbcTemplate.update("DELETE FROM " + TABLE + " WHERE object_url_stub = ?" +
        viewUrlStubCondition(viewUrlStub, args), args.toArray());
  }

  public void deleteAllNonSystem() {
    // Nothing marks a row as a system row, so every row is deleted.
    jdbcTemplate.update("DELETE FROM " + TABLE);
  }

  /**
   * Returns the view url stub condition, adding its value to args when it is not null.
   */
  private static String viewUrlStubCondition(String viewUrlStub, List<Object> args) {
    if (viewUrlStub == null) {
      return " AND view_url_stub IS NULL";
    }
    args.add(viewUrlStub);
    return " AND view_url_stub = ?";
  }

  private static UserResponseTime mapRow(ResultSet rs) throws SQLException {
    UserResponseTime urt = new UserResponseTime();
    urt.setId(rs.getObject("id", Long.class));
    urt.setUserId(rs.getObject("user_id", Long.class));
    urt.setObjectTypeAsString(rs.getString("object_type"));
    urt.setObjectUrlStub(rs.getString("object_url_stub"));
    urt.setViewUrlStub(rs.getString("view_url_stub"));
    urt.setViewName(rs.getString("view_name"));
    urt.setResponseTimeInMs(rs.getObject("response_time_in_ms", Integer.class));
    urt.setCreatedTs(rs.getObject("created_ts", Long.class));
    urt.setRecordInstanceId(rs.getString("record_instance_id"));
    urt.setMetricsSize(rs.getObject("metrics_size", Long.class));
    urt.setSaveMetricsSize(rs.getObject("save_metrics_size", Long.class));
    return urt;
  }

  private static Collator collatorFor(Locale locale) {
    return Collator.getInstance(locale == null ? Locale.getDefault() : locale);
  }

  /**
   * Sorts the rows by the paging's sort fields in order, then returns the page from startIndex.
   * Strings are compared with the collator and nulls come first (last when descending). A
   * batchSize of -1 returns every row from startIndex on.
   *
   * @throws IllegalArgumentException for a sort field that is not one of sortKeys
   */
  private static List<UserResponseTime> sortAndPage(List<UserResponseTime> rows, PagingInfo zeroBasedPaging,
      Map<String, Function<UserResponseTime, Object>> sortKeys, Collator collator) {
    Comparator<Object> valueComparator = Comparator.nullsFirst((a, b) -> compareValues(a, b, collator));
    Comparator<UserResponseTime> comparator = null;
    List<SortInfo> sorts = zeroBasedPaging.getSort() == null ? List.of() : zeroBasedPaging.getSort();
    for (SortInfo sort : sorts) {
      Function<UserResponseTime, Object> sortKey = sort.getField() == null ? null : sortKeys.get(sort.getField());
      if (sortKey == null) {
        throw new IllegalArgumentException("Cannot sort by field: " + sort.getField());
      }
      Comparator<UserResponseTime> fieldComparator =
          Comparator.comparing(sortKey, sort.isAscending() ? valueComparator : valueComparator.reversed());
      comparator = comparator == null ? fieldComparator : comparator.thenComparing(fieldComparator);
    }

    List<UserResponseTime> sorted = new ArrayList<>(rows);
    if (comparator != null) {
      sorted.sort(comparator);
    }
    int from = Math.min(Math.max(zeroBasedPaging.getStartIndex(), 0), sorted.size());
    int to = zeroBasedPaging.getBatchSize() < 0 ? sorted.size()
        : (int) Math.min((long) from + zeroBasedPaging.getBatchSize(), sorted.size());
    return new ArrayList<>(sorted.subList(from, to));
  }

  // The values of one sort key are all Strings or all of one Comparable number type.
  @SuppressWarnings("unchecked")
  private static int compareValues(Object a, Object b, Collator collator) {
    if (a instanceof String && b instanceof String) {
      return collator.compare(a, b);
    }
    return ((Comparable<Object>) a).compareTo(b);
  }
}

/*
 * Holds the columns of one user_response_time row as nullable boxed fields and byte arrays.
 * UserResponseTimeService fills it from a row and reads it back on insert. The same class also
 * holds the aggregated endpoint rows, where getCompositeId gives each endpoint a name.
 */
package com.torneno.urt.persistence;

/**
 * One stored user response time. An aggregated endpoint row uses the same class, with the average
 * and maximum response time and the display name filled in instead of the per-row fields.
 */
public class UserResponseTime {

  /**
   * Sits between the three parts of the composite id.
   */
  private static final String COMPOSITE_ID_SEPARATOR = "/";

  /**
   * Null until UserResponseTimeService.create stores the row and sets the generated key.
   */
  private Long id;
  private Long userId;
  private String objectTypeAsString;
  /**
   * Matched against the keys of the url-stub-to-name map when endpoints are listed.
   */
  private String objectUrlStub;
  /**
   * May be null. The service's queries then match rows with no view url stub.
   */
  private String viewUrlStub;
  /**
   * On an aggregated row this is the group's MAX(view_name).
   */
  private String viewName;
  private Integer responseTimeInMs;
  // Epoch milliseconds.
  private Long createdTs;
  private String recordInstanceId;
  /**
   * Filled only when the whole row is read by id. The listings leave it null and carry only
   * metricsSize.
   */
  private byte[] metrics;
  /**
   * Stored as given and not derived from the array, so the caller must keep it in step with
   * metrics.
   */
  private Long metricsSize;
  /**
   * May be null when the row has no save metrics.
   */
  private byte[] saveMetrics;
  private Long saveMetricsSize;

  // Set only on aggregated endpoint rows.
  private Double avgResponseTimeInMs;
  private Integer maxResponseTimeInMs;
  /**
   * Taken from the url-stub-to-name map's entry for objectUrlStub.
   */
  private String displayName;

  /**
   * Names the endpoint: object type, object url stub and view url stub joined with "/". A null
   * view url stub is written as an empty string.
   */
  public String getCompositeId() {
    // For example, type "T", stub "orders" and a null view url stub give "T/orders/".
    return objectTypeAsString + COMPOSITE_ID_SEPARATOR + objectUrlStub + COMPOSITE_ID_SEPARATOR +
        (viewUrlStub == null ? "" : viewUrlStub);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public String getObjectTypeAsString() {
    return objectTypeAsString;
  }

  public void setObjectTypeAsString(String objectTypeAsString) {
    this.objectTypeAsString = objectTypeAsString;
  }

  public String getObjectUrlStub() {
    return objectUrlStub;
  }

  public void setObjectUrlStub(String objectUrlStub) {
    this.objectUrlStub = objectUrlStub;
  }

  public String getViewUrlStub() {
    return viewUrlStub;
  }

  public void setViewUrlStub(String viewUrlStub) {
    this.viewUrlStub = viewUrlStub;
  }

  public String getViewName() {
    return viewName;
  }

  public void setViewName(String viewName) {
    this.viewName = viewName;
  }

  public Integer getResponseTimeInMs() {
    return responseTimeInMs;
  }

  public void setResponseTimeInMs(Integer responseTimeInMs) {
    this.responseTimeInMs = responseTimeInMs;
  }

  public Long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(Long createdTs) {
    this.createdTs = createdTs;
  }

  public String getRecordInstanceId() {
    return recordInstanceId;
  }

  public void setRecordInstanceId(String recordInstanceId) {
    this.recordInstanceId = recordInstanceId;
  }

  public byte[] getMetrics() {
    return metrics;
  }

  public void setMetrics(byte[] metrics) {
    this.metrics = metrics;
  }

  public Long getMetricsSize() {
    return metricsSize;
  }

  public void setMetricsSize(Long metricsSize) {
    this.metricsSize = metricsSize;
  }

  public byte[] getSaveMetrics() {
    return saveMetrics;
  }

  public void setSaveMetrics(byte[] saveMetrics) {
    this.saveMetrics = saveMetrics;
  }

  public Long getSaveMetricsSize() {
    return saveMetricsSize;
  }

  public void setSaveMetricsSize(Long saveMetricsSize) {
    this.saveMetricsSize = saveMetricsSize;
  }

  public Double getAvgResponseTimeInMs() {
    return avgResponseTimeInMs;
  }

  public void setAvgResponseTimeInMs(Double avgResponseTimeInMs) {
    this.avgResponseTimeInMs = avgResponseTimeInMs;
  }

  public Integer getMaxResponseTimeInMs() {
    return maxResponseTimeInMs;
  }

  public void setMaxResponseTimeInMs(Integer maxResponseTimeInMs) {
    this.maxResponseTimeInMs = maxResponseTimeInMs;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}

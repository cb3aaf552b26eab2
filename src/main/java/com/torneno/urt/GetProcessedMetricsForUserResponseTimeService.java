/*
 * Turns a stored user response time record into a two-entry map of processed metric trees, one for
 * evaluation and one for save. The id-based overload looks the record up and passes its two
 * compressed byte arrays to the byte-array overload. That overload decompresses both arrays,
 * restructures each tree for the locale, and converts each tree to a map value with grid rule
 * names overridden. The save tree is optional, and a missing one becomes a null map.
 */
package com.torneno.urt;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.RecordsPostProcessMetricsHelper;
import com.torneno.sail.Metric;
import com.torneno.sail.SaveMetrics;
import com.torneno.sail.SyntheticMetric;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.urt.persistence.UserResponseTime;
import com.torneno.urt.persistence.UserResponseTimeService;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;

import static com.torneno.core.expr.portable.Type.MAP;
import static com.torneno.urt.UserResponseTimeMetricConversionHelper.metricFromCompressedBytes;

public class GetProcessedMetricsForUserResponseTimeService {

  /**
   * Keys of the map returned by getProcessedMetrics; the value order in that method follows this
   * key order.
   */
  public static final String EVALUATION_METRICS_KEY = "evalMetrics";
  public static final String SAVE_METRICS_KEY = "saveMetrics";

  private final UserResponseTimeService userResponseTimeService;

  public GetProcessedMetricsForUserResponseTimeService(UserResponseTimeService userResponseTimeService) {
    this.userResponseTimeService = userResponseTimeService;
  }

  /**
   * The Value is narrowed to a long id; a null return is handled by the caller below as a missing
   * record.
   */
  public UserResponseTime getUrt(Value id) {
    return userResponseTimeService.getMetricsForResponseTime(id.longValue());
  }

  public Value getProcessedMetrics(Value id, Locale locale) {
    UserResponseTime urt = getUrt(id);
    // Checking before getMetrics turns a missing record into a coded application error instead of
    // a NullPointerException.
    if (urt == null) {
      throw new AppianRuntimeException(ErrorCode.URT_METRICS_OBJECT_DOES_NOT_EXIST);
    }

    return getProcessedMetrics(urt.getMetrics(), urt.getSaveMetrics(), locale);
  }

  /**
   * Evaluation bytes are always decoded; save bytes are optional, and null skips all save
   * processing.
   */
  public Value getProcessedMetrics(byte[] evalMetricsBytes, byte[] saveMetricsBytes, Locale locale) {
    Metric evaluationMetric, saveMetrics = null;
    // Both decodings share one try block, so an IOException from either one yields the same error
    // code and no partial result is returned.
    try {
      evaluationMetric = metricFromCompressedBytes(evalMetricsBytes);
      if (saveMetricsBytes != null) {
        saveMetrics = metricFromCompressedBytes(saveMetricsBytes);
      }
    } catch (IOException e) {
      throw new AppianRuntimeException(e, ErrorCode.URT_CANNOT_GENERATE_PERFORMANCE_VIEW);
    }
    // The decoded root must be a SyntheticMetric, or Preconditions throws IllegalArgumentException
    // before any value is built.
    Metric restructuredEvaluationMetric = restructureEvaluationMetric(evaluationMetric, locale);

    Value restructuredEvaluationMetricValue =
        restructuredEvaluationMetric.toValueWithKeyTransformation(RecordsPostProcessMetricsHelper::overrideInternalGridRuleName);

    // The default is a typed null map, so the saveMetrics key is present even when the bytes are
    // null or restructuring returns an empty Optional.
    Value restructuredSaveMetricsValue = MAP.nullValue();
    if (saveMetrics != null) {
      Optional<SyntheticMetric> restructuredSaveMetric = restructureSaveMetrics(saveMetrics, locale);
      if (restructuredSaveMetric.isPresent()) {
        restructuredSaveMetricsValue = restructuredSaveMetric.get().toValueWithKeyTransformation(RecordsPostProcessMetricsHelper::overrideInternalGridRuleName);
      }
    }

    return MAP.valueOf(new ImmutableDictionary(new String[]{ EVALUATION_METRICS_KEY, SAVE_METRICS_KEY }, new Value[]{ restructuredEvaluationMetricValue, restructuredSaveMetricsValue }));
  }

  private Metric restructureEvaluationMetric(Metric metric, Locale locale) {
    Preconditions.checkArgument(metric instanceof SyntheticMetric, "Restructuring metrics requires a synthetic root node");
    return RecordsPostProcessMetricsHelper.restructureMetricsAndSetDuration((SyntheticMetric) metric, locale);
  }

  private Optional<SyntheticMetric> restructureSaveMetrics(Metric saveMetrics, Locale locale) {
    Preconditions.checkArgument(saveMetrics instanceof SyntheticMetric, "Restructuring save metrics requires a synthetic root node");
    return SaveMetrics.restructureSaveMetrics((SyntheticMetric) saveMetrics, locale);
  }

}

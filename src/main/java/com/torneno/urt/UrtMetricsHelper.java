/*
 * Rebuilds a Metric tree from its map form, recursing through parameter and body children.
 */
package com.torneno.urt;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.RecordsMetricPathNode;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.sail.Metric;
import com.torneno.sail.SyntheticMetric;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class UrtMetricsHelper {

  private UrtMetricsHelper() {
    // empty default constructor
  }

  /**
   * Helper method that takes in a URT Metric represented as an
   * {@link ImmutableDictionary}, and returns a Metric object.
   * This method supports recursive conversion of metrics in case this is
   * both a father and children metrics.
   *
   * @param metricValue {@link Value} representation of a URT Metric
   * @return the Metric object
   */
  public static Metric toMetric(Value<ImmutableDictionary> metricValue) {
    // Key, duration and type are read with no null checks, so all three entries must be present.
    ImmutableDictionary metricMap = metricValue.getValue();
    String key = (String) metricMap.get("k").getValue();
    Integer duration = (Integer) metricMap.get("d").getValue();
    String type = (String) metricMap.get("t").getValue();
    Metric metric;
    // Only synthetic metrics carry the extra entries. "bc" and "sc" are read directly and are
    // required; "so" and "kn" may be absent and become null.
    if (ReevaluationMetrics.Kind.SYNTHETIC.getCode().equals(type)) {
      Value sortOrder = metricMap.get("so");
      Value subsumeChild = metricMap.get("sc");
      Value<ImmutableDictionary> keyNode = metricMap.get("kn");
      Value<ImmutableDictionary[]> breadCrumbs = metricMap.get("bc");
      List<RecordsMetricPathNode> breadcrumbs =
          Arrays.stream(breadCrumbs.getValue()).map(map -> pathNodeFromMap(map)).collect(Collectors.toList());
      // The subsume flag is true only when the stored integer equals Constants.BOOLEAN_TRUE; any
      // other value reads as false.
      metric = new SyntheticMetric(key, pathNodeFrom(keyNode), breadcrumbs, (int)subsumeChild.getValue() == Constants.BOOLEAN_TRUE.intValue(),
          getSortOrderFrom(sortOrder));
    } else {
      // Non-synthetic kinds are resolved from the type code alone.
      metric = new Metric(ReevaluationMetrics.Kind.fromCode(type), key);
    }
    metric.setDuration(duration);
    // Both child arrays are required. Params are added before bodies, and order within each array
    // is kept, because each element is converted through a recursive toMetric call.
    ImmutableDictionary[] bodies = (ImmutableDictionary[]) metricMap.get("b").getValue();
    ImmutableDictionary[] params = (ImmutableDictionary[]) metricMap.get("p").getValue();
    for (ImmutableDictionary m : params) {
      metric.addParam(toMetric(Type.MAP.valueOf(m)));
    }

    for (ImmutableDictionary m : bodies) {
      metric.addBody(toMetric(Type.MAP.valueOf(m)));
    }
    return metric;
  }

  /**
   * A missing sort order stays null instead of defaulting to a number.
   */
  private static Integer getSortOrderFrom(Value<Integer> sortOrder) {
    return sortOrder == null ? null : sortOrder.intValue();
  }

  private static RecordsMetricPathNode pathNodeFrom(Value<ImmutableDictionary> keyNode) {
    if (keyNode == null) {
      return null;
    }
    ImmutableDictionary map = keyNode.getValue();
    return pathNodeFromMap(map);
  }

  /**
   * Each of the three entries is optional and maps to null when absent; a null map yields a null
   * node.
   */
  private static RecordsMetricPathNode pathNodeFromMap(ImmutableDictionary map) {
    if (map == null) {
      return null;
    }
    Value<String> resourceBundleKeyTv = map.get("bundleKey");
    Value<String> resourceBundleReplacementArgTv = map.get("replacementArg");
    Value<Integer> sortOrderTv = map.get("sortOrder");
    RecordsMetricPathNode pathNode = new RecordsMetricPathNode(
        resourceBundleKeyTv == null ? null : resourceBundleKeyTv.getValue(),
        resourceBundleReplacementArgTv == null ? null : resourceBundleReplacementArgTv.getValue(),
        getSortOrderFrom(sortOrderTv));
    return pathNode;
  }

}

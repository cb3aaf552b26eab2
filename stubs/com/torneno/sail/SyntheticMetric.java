// Stand-in for the host platform's class: a metric that groups others under a place in a record view.
package com.torneno.sail;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.RecordsMetricPathNode;
import com.torneno.core.monitoring.ReevaluationMetrics.Kind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyntheticMetric extends Metric {

    private static final long serialVersionUID = 1L;

    private final RecordsMetricPathNode keyNode;
    private final List<RecordsMetricPathNode> breadcrumbs;
    private final boolean subsumeChild;
    private final Integer sortOrder;

    public SyntheticMetric(String key, RecordsMetricPathNode keyNode, List<RecordsMetricPathNode> breadcrumbs,
            boolean subsumeChild, Integer sortOrder) {
        super(Kind.SYNTHETIC, key);
        this.keyNode = keyNode;
        this.breadcrumbs = new ArrayList<>(breadcrumbs);
        this.subsumeChild = subsumeChild;
        this.sortOrder = sortOrder;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    /** so and kn are left out when absent, as the reader expects. */
    @Override
    void addOwnFields(Map<String, Value> fields) {
        if (sortOrder != null) {
            fields.put("so", Type.INTEGER.valueOf(sortOrder));
        }
        fields.put("sc", Type.BOOLEAN.valueOf(subsumeChild ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE));
        if (keyNode != null) {
            fields.put("kn", Type.MAP.valueOf(toMap(keyNode)));
        }
        fields.put("bc", Type.LIST_OF_MAP.valueOf(breadcrumbs.stream().map(SyntheticMetric::toMap).toArray(ImmutableDictionary[]::new)));
    }

    private static ImmutableDictionary toMap(RecordsMetricPathNode node) {
        List<String> keys = new ArrayList<>();
        List<Value> values = new ArrayList<>();
        if (node.getBundleKey() != null) {
            keys.add("bundleKey");
            values.add(Type.STRING.valueOf(node.getBundleKey()));
        }
        if (node.getReplacementArg() != null) {
            keys.add("replacementArg");
            values.add(Type.STRING.valueOf(node.getReplacementArg()));
        }
        if (node.getSortOrder() != null) {
            keys.add("sortOrder");
            values.add(Type.INTEGER.valueOf(node.getSortOrder()));
        }
        return new ImmutableDictionary(keys.toArray(new String[0]), values.toArray(new Value[0]));
    }
}

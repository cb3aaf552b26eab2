// Stand-in for the host platform's class: puts a record view's metrics in display order.
package com.torneno.record;

import com.torneno.sail.Metric;
import com.torneno.sail.SyntheticMetric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class RecordsPostProcessMetricsHelper {

    private RecordsPostProcessMetricsHelper() {}

    /** Orders the root's bodies by sort order (none last) and sets its duration to their sum. */
    public static SyntheticMetric restructureMetricsAndSetDuration(SyntheticMetric root, Locale locale) {
        List<Metric> bodies = new ArrayList<>(root.getBodies());
        bodies.sort(Comparator.comparing(RecordsPostProcessMetricsHelper::sortOrderOf, Comparator.nullsLast(Comparator.naturalOrder())));
        root.getBodies().clear();
        bodies.forEach(root::addBody);
        root.setDuration(bodies.stream().map(Metric::getDuration).filter(Objects::nonNull).mapToInt(Integer::intValue).sum());
        return root;
    }

    private static Integer sortOrderOf(Metric metric) {
        return metric instanceof SyntheticMetric ? ((SyntheticMetric) metric).getSortOrder() : null;
    }

    /** The host renames its internal grid rules here; this stand-in has none, so the name stays. */
    public static String overrideInternalGridRuleName(String name) {
        return name;
    }
}

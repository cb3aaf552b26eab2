// Stand-in for the host platform's class: puts the metrics of a save in display order.
package com.torneno.sail;

import com.torneno.record.RecordsPostProcessMetricsHelper;

import java.util.Locale;
import java.util.Optional;

public final class SaveMetrics {

    private SaveMetrics() {}

    /** Empty when the root holds no bodies. */
    public static Optional<SyntheticMetric> restructureSaveMetrics(SyntheticMetric root, Locale locale) {
        if (root.getBodies().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(RecordsPostProcessMetricsHelper.restructureMetricsAndSetDuration(root, locale));
    }
}

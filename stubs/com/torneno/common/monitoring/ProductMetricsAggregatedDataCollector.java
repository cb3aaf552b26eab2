// Stand-in for the host platform's class: product metrics; here each timing is logged.
package com.torneno.common.monitoring;

import org.apache.log4j.Logger;

public final class ProductMetricsAggregatedDataCollector {

    private static final Logger LOG = Logger.getLogger(ProductMetricsAggregatedDataCollector.class);

    private ProductMetricsAggregatedDataCollector() {}

    public static void recordTimeNanos(String name, long startNanos) {
        LOG.info(name + ": " + (System.nanoTime() - startNanos) / 1_000_000 + " ms");
    }
}

// Stand-in for the host platform's class: one step of a metric's place in a record view.
package com.torneno.core.monitoring;

import java.io.Serializable;

public class RecordsMetricPathNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String bundleKey;
    private final String replacementArg;
    private final Integer sortOrder;

    public RecordsMetricPathNode(String bundleKey, String replacementArg, Integer sortOrder) {
        this.bundleKey = bundleKey;
        this.replacementArg = replacementArg;
        this.sortOrder = sortOrder;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public String getReplacementArg() {
        return replacementArg;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
}

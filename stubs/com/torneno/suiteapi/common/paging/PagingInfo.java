// Stand-in for the host platform's class: which page of a list to return; startIndex is one-based.
package com.torneno.suiteapi.common.paging;

import java.util.List;

public class PagingInfo {

    private final int startIndex;
    private final int batchSize;
    private final List<SortInfo> sort;

    public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
        this.startIndex = startIndex;
        this.batchSize = batchSize;
        this.sort = sort;
    }

    /** The same page with startIndex as a zero-based offset. */
    public PagingInfo toZeroBased() {
        return new PagingInfo(startIndex - 1, batchSize, sort);
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** -1 means all. */
    public int getBatchSize() {
        return batchSize;
    }

    public List<SortInfo> getSort() {
        return sort;
    }
}

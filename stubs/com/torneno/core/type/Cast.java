// Stand-in for the host platform's class: timestamps as days since 2000-01-01 UTC.
package com.torneno.core.type;

import java.sql.Timestamp;
import java.time.Instant;

public final class Cast {

    private static final long EPOCH_2000_MS = Instant.parse("2000-01-01T00:00:00Z").toEpochMilli();
    private static final double MS_PER_DAY = 24d * 60 * 60 * 1000;

    private Cast() {}

    public static Double toKTimestamp(Long epochMs) {
        return epochMs == null ? null : (epochMs - EPOCH_2000_MS) / MS_PER_DAY;
    }

    public static Timestamp toJavaTimestamp(Double days) {
        return days == null ? null : new Timestamp(EPOCH_2000_MS + Math.round(days * MS_PER_DAY));
    }
}

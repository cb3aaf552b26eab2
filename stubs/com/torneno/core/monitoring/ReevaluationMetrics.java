// Stand-in for the host platform's class: the kinds of evaluation metrics, each with a one-letter code.
package com.torneno.core.monitoring;

public final class ReevaluationMetrics {

    private ReevaluationMetrics() {}

    public enum Kind {
        SYNTHETIC("s"),
        FUNCTION("f"),
        RULE("r"),
        QUERY("q"),
        VARIABLE("v");

        private final String code;

        Kind(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public static Kind fromCode(String code) {
            for (Kind kind : values()) {
                if (kind.code.equals(code)) {
                    return kind;
                }
            }
            throw new IllegalArgumentException("Unknown metric kind: " + code);
        }
    }
}

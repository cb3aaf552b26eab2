// Stand-in for the host platform's class: one timed node of an interface evaluation, with its
// parameters and bodies.
package com.torneno.sail;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.monitoring.ReevaluationMetrics.Kind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Metric implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Kind kind;
    private final String key;
    private Integer duration;
    private final List<Metric> params = new ArrayList<>();
    private final List<Metric> bodies = new ArrayList<>();

    public Metric(Kind kind, String key) {
        this.kind = kind;
        this.key = key;
    }

    public Kind getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public List<Metric> getParams() {
        return params;
    }

    public List<Metric> getBodies() {
        return bodies;
    }

    public void addParam(Metric param) {
        params.add(param);
    }

    public void addBody(Metric body) {
        bodies.add(body);
    }

    /** The dictionary form (keys k, d, t, p, b and a synthetic node's own), with each key passed through the function. */
    public Value<ImmutableDictionary> toValueWithKeyTransformation(Function<String, String> keyTransformation) {
        Map<String, Value> fields = new LinkedHashMap<>();
        fields.put("k", Type.STRING.valueOf(keyTransformation.apply(key)));
        fields.put("d", Type.INTEGER.valueOf(duration));
        fields.put("t", Type.STRING.valueOf(kind.getCode()));
        addOwnFields(fields);
        fields.put("p", listOf(params, keyTransformation));
        fields.put("b", listOf(bodies, keyTransformation));
        return Type.MAP.valueOf(new ImmutableDictionary(fields.keySet().toArray(new String[0]), fields.values().toArray(new Value[0])));
    }

    void addOwnFields(Map<String, Value> fields) {
    }

    private static Value listOf(List<Metric> metrics, Function<String, String> keyTransformation) {
        return Type.LIST_OF_MAP.valueOf(metrics.stream()
                .map(metric -> metric.toValueWithKeyTransformation(keyTransformation).getValue())
                .toArray(ImmutableDictionary[]::new));
    }
}

// Stand-in for the host platform's class: expression values to JSON and back, with Jackson.
package com.torneno.type.json;

import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypeService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonContext {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    public JsonContext(TypeService typeService) {
    }

    /** This stand-in writes no record type information, so this changes nothing. */
    public JsonContext alwaysAddRecordTypeInformation() {
        return this;
    }

    /** Objects are always read as maps in this stand-in, so this changes nothing. */
    public JsonContext useMapAsDefaultMapping() {
        return this;
    }

    public String write(Value value) throws IOException {
        return MAPPER.writeValueAsString(toNode(value));
    }

    public String write(Map<String, Value> valueMap) throws IOException {
        return write(Type.MAP.valueOf(new ImmutableDictionary(valueMap.keySet().toArray(new String[0]), valueMap.values().toArray(new Value[0]))));
    }

    /** The value that the stream holds, or null when it holds none; malformed JSON throws. */
    public Value read(InputStream inputStream) throws IOException {
        JsonNode node = MAPPER.readTree(inputStream);
        return node == null || node.isMissingNode() ? null : toValue(node);
    }

    private static JsonNode toNode(Value value) {
        if (Value.isNull(value)) {
            return NODES.nullNode();
        }
        Type type = value.getType();
        Object storage = value.getValue();
        if (type == Type.STRING) {
            return NODES.textNode((String) storage);
        }
        if (type == Type.INTEGER) {
            return NODES.numberNode((Integer) storage);
        }
        if (type == Type.DOUBLE) {
            return NODES.numberNode((Double) storage);
        }
        if (type == Type.BOOLEAN) {
            return NODES.booleanNode((Integer) storage != 0);
        }
        if (type == Type.MAP || type == Type.DICTIONARY) {
            Dictionary dictionary = (Dictionary) storage;
            ObjectNode object = NODES.objectNode();
            for (String key : dictionary.getKeys()) {
                object.set(key, toNode(dictionary.get(key)));
            }
            return object;
        }
        ArrayNode array = NODES.arrayNode();
        Object[] elements = (Object[]) storage;
        for (Object element : elements) {
            array.add(toNode(element instanceof ImmutableDictionary ? Type.MAP.valueOf((ImmutableDictionary) element) : (Value) element));
        }
        return array;
    }

    private static Value toValue(JsonNode node) {
        if (node.isTextual()) {
            return Type.STRING.valueOf(node.textValue());
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToInt() ? Type.INTEGER.valueOf(node.intValue()) : Type.DOUBLE.valueOf(node.doubleValue());
        }
        if (node.isNumber()) {
            return Type.DOUBLE.valueOf(node.doubleValue());
        }
        if (node.isBoolean()) {
            return Type.BOOLEAN.valueOf(node.booleanValue() ? 1 : 0);
        }
        if (node.isObject()) {
            List<String> keys = new ArrayList<>();
            List<Value> values = new ArrayList<>();
            for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                keys.add(field.getKey());
                values.add(toValue(field.getValue()));
            }
            return Type.MAP.valueOf(new ImmutableDictionary(keys.toArray(new String[0]), values.toArray(new Value[0])));
        }
        if (node.isArray()) {
            List<Value> elements = new ArrayList<>();
            node.forEach(element -> elements.add(toValue(element)));
            return API.listValueOf(elements.toArray(new Value[0]));
        }
        return Type.NULL.nullValue();
    }
}

/*
 * Starts the module's configurations the way the host does, each context on its own H2 in-memory
 * database, and reaches their functions and reactions by name. start layers the given settings
 * over the context's environment before refresh; eval and activate search all beans for a name and
 * call the first match. json and toJson convert between JSON text and Values through one shared
 * JsonContext. The counter behind the database names is the only mutable state.
 */
package com.torneno.urt;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Starts the module's configurations as the host does, each context with its own in-memory
 * database, and reaches their functions and reactions by name.
 */
final class UrtTestContexts {

  /** Three response times of two users for two endpoints; the first has metrics and save metrics. */
  static final String POPULATE_DATA = "[{\"username\":\"alice\",\"objectUrlStub\":\"orders\",\"viewUrlStub\":\"summary\","
      + "\"viewNameExpression\":\"Summary\",\"responseTimeInMs\":120,\"createdTs\":9500.25,\"recordInstanceId\":\"17\","
      + "\"metrics\":{\"k\":\"root\",\"d\":0,\"t\":\"s\",\"sc\":false,\"bc\":[],\"p\":[],\"b\":["
      + "{\"k\":\"header\",\"d\":40,\"t\":\"s\",\"so\":2,\"sc\":false,\"kn\":{\"bundleKey\":\"header\"},\"bc\":[],\"p\":[],\"b\":[]},"
      + "{\"k\":\"grid\",\"d\":60,\"t\":\"s\",\"so\":1,\"sc\":true,\"bc\":[{\"bundleKey\":\"page\",\"sortOrder\":1}],\"p\":[],"
      + "\"b\":[{\"k\":\"rule!x\",\"d\":55,\"t\":\"r\",\"p\":[],\"b\":[]}]}]},"
      + "\"saveMetrics\":{\"k\":\"save\",\"d\":0,\"t\":\"s\",\"sc\":false,\"bc\":[],\"p\":[],\"b\":["
      + "{\"k\":\"write\",\"d\":30,\"t\":\"s\",\"so\":1,\"sc\":false,\"bc\":[],\"p\":[],\"b\":[]}]}},"
      + "{\"username\":\"bob\",\"objectUrlStub\":\"orders\",\"viewUrlStub\":\"summary\",\"responseTimeInMs\":300,\"createdTs\":9500.5},"
      + "{\"username\":\"bob\",\"objectUrlStub\":\"customers\",\"responseTimeInMs\":80,\"createdTs\":9501.0}]";
  /**
   * Maps each object stub used in POPULATE_DATA to a display name; listing both stubs is what
   * makes endpoint queries count 2.
   */
  static final String URL_STUBS = "{\"orders\":\"Orders\",\"customers\":\"Customers\"}";
  /**
   * Ten rows starting at index 1 with no sort, which is enough for every populated row.
   */
  static final String FIRST_PAGE = "{\"startIndex\":1,\"batchSize\":10,\"sort\":[]}";

  /**
   * Gives each started context a distinct database: the first start gets urt-test-1, the next
   * urt-test-2, and so on.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();
  private static final JsonContext JSON = new JsonContext(new TypeService());

  private UrtTestContexts() {}

  /** Starts the configuration with settings given as "name=value". */
  static AnnotationConfigApplicationContext start(Class<?> configuration, String... settings) {
    Map<String, Object> properties = new HashMap<>();
    // Set before the settings are read, so a given urt.jdbcUrl setting replaces it;
    // DB_CLOSE_DELAY=-1 keeps the H2 database alive after its last connection closes.
    properties.put("urt.jdbcUrl", "jdbc:h2:mem:urt-test-" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
    for (String setting : settings) {
      // The limit of 2 lets a value contain '='; a setting without '=' yields one element, and the
      // next line throws.
      String[] nameAndValue = setting.split("=", 2);
      properties.put(nameAndValue[0], nameAndValue[1]);
    }
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    // addFirst gives these properties precedence over the environment's other sources, and they
    // must be in place before refresh creates the beans.
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
    context.register(configuration);
    context.refresh();
    return context;
  }

  static Value eval(ApplicationContext context, String functionName, Value... arguments) throws ScriptException {
    // Evaluates the first function whose name matches, using a fresh EvalPath and a US-locale
    // script context on each call.
    for (FunctionSupplier supplier : context.getBeansOfType(FunctionSupplier.class).values()) {
      for (Map.Entry<com.torneno.core.expr.Id, Function> function : supplier.getFunctions().entrySet()) {
        if (function.getKey().getName().equals(functionName)) {
          return function.getValue().eval(new EvalPath(), arguments, new AppianScriptContext(Locale.US));
        }
      }
    }
    // Reached only when no supplier offers the name.
    throw new IllegalArgumentException("No function " + functionName);
  }

  /**
   * Activates the first reaction whose key matches; if none matches, orElseThrow throws
   * NoSuchElementException.
   */
  static Value activate(ApplicationContext context, String reactionKey, Value... arguments) {
    return context.getBeansOfType(ReactionFunction.class).values().stream()
        .filter(reaction -> reaction.getKey().equals(reactionKey)).findFirst().orElseThrow()
        .activate(arguments);
  }

  static void populate(ApplicationContext context) {
    // The whole POPULATE_DATA array becomes one list value, passed as the reaction's only
    // argument.
    activate(context, "test.urt.populateEndpointData", json(POPULATE_DATA));
  }

  static Value json(String text) {
    try {
      return JSON.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    } catch (IOException e) {
      // Wrapped as unchecked so json can be called in static initializers and in lambdas.
      throw new UncheckedIOException(e);
    }
  }

  static String toJson(Value value) throws IOException {
    return JSON.write(value);
  }

  /** A field of a map value. */
  static Value field(Value map, String key) {
    // Casts the value's content to Dictionary, so a value that is not a map throws
    // ClassCastException.
    return ((com.torneno.core.data.Dictionary) map.getValue()).get(key);
  }

  static int freePort() throws IOException {
    // Port 0 lets the system choose a free port; the socket is closed on return so the caller can
    // bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}

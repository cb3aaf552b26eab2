/*
 * Runs a line-driven host over the URT Spring configuration. It starts
 * UserResponseTimeConnectedEnvironmentsSpringConfig, collects every FunctionSupplier's functions
 * by name and every ReactionFunction by key, and reads standard input until it ends. Each line's
 * argument JSON is turned into Values, the named function or reaction runs, and its result is
 * printed as JSON on standard output. The context stays open for the whole loop and is closed when
 * input ends.
 */
package com.torneno.urt.example;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.info.LastExceptionFunction;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;
import com.torneno.urt.connectedenvironments.UserResponseTimeConnectedEnvironmentsSpringConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the host's part for one environment: starts the URT configurations (which serve the
 * connected-environment handlers when connectedEnvironments.port is set), then reads lines
 * "<function name or reaction key> <JSON array of arguments>" and prints each result as JSON, or
 * "ERROR" and the error with its code.
 */
public final class UrtExample {

    private UrtExample() {}

    /**
     * Any exception from parsing, lookup or evaluation is printed as an ERROR line, so one bad
     * line never ends the loop.
     */
    public static void main(String[] args) throws Exception {
        // Logging goes to standard error, so standard output carries only "ready", results and
        // ERROR lines.
        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), ConsoleAppender.SYSTEM_ERR));
        try (AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext(UserResponseTimeConnectedEnvironmentsSpringConfig.class)) {
            Map<String, Function> functions = new HashMap<>();
            // If two suppliers give a function the same name, the one put last wins.
            context.getBeansOfType(FunctionSupplier.class).values()
                    .forEach(supplier -> supplier.getFunctions().forEach((id, function) -> functions.put(id.getName(), function)));
            Map<String, ReactionFunction> reactions = new HashMap<>();
            context.getBeansOfType(ReactionFunction.class).values().forEach(reaction -> reactions.put(reaction.getKey(), reaction));
            JsonContext json = new JsonContext(context.getBean(TypeService.class));
            // The same context and locale serve every line, and the locale is also used to build
            // error values.
            AppianScriptContext scriptContext = new AppianScriptContext(Locale.getDefault());

            // Printed once all beans are ready, so a driver can wait for it before it sends lines.
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // A limit of 2 keeps the spaces inside the argument JSON, so "f [1, 2]" splits
                // into "f" and "[1, 2]".
                String[] nameAndArguments = line.trim().split("\\s+", 2);
                // Blank lines and lines starting with "#" are skipped without output.
                if (nameAndArguments[0].isEmpty() || nameAndArguments[0].startsWith("#")) {
                    continue;
                }
                try {
                    // Arguments are parsed before the name is looked up, so bad JSON is reported
                    // even for an unknown name.
                    Value[] arguments = arguments(json, nameAndArguments.length > 1 ? nameAndArguments[1] : "[]");
                    String name = nameAndArguments[0];
                    Value result;
                    // Functions are checked first, so a name that is both a function and a
                    // reaction key runs the function.
                    if (functions.containsKey(name)) {
                        // Each call gets a fresh EvalPath.
                        result = functions.get(name).eval(new EvalPath(), arguments, scriptContext);
                    } else if (reactions.containsKey(name)) {
                        result = reactions.get(name).activate(arguments);
                    } else {
                        throw new IllegalArgumentException("No function or reaction named " + name);
                    }
                    System.out.println(json.write(result));
                } catch (Exception e) {
                    System.out.println("ERROR " + json.write(LastExceptionFunction.buildException(scriptContext.getLocale(), e)));
                }
            }
        }
    }

    /**
     * Turns the argument text into one Value per array element.
     */
    private static Value[] arguments(JsonContext json, String text) throws Exception {
        Value list = json.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        // A list of maps is unwrapped into one MAP value per dictionary.
        if (list != null && list.getType() == Type.LIST_OF_MAP) {
            return Arrays.stream((ImmutableDictionary[]) list.getValue()).map(Type.MAP::valueOf).toArray(Value[]::new);
        }
        // A list of variants already holds Values and is returned as it is.
        if (list != null && list.getType() == Type.LIST_OF_VARIANT) {
            return (Value[]) list.getValue();
        }
        // Any other type, or a null read, is refused.
        throw new IllegalArgumentException("The arguments must be a JSON array");
    }
}

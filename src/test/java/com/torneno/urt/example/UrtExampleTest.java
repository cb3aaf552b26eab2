/*
 * Runs UrtExample.main with standard input replaced by five lines and standard output captured,
 * then compares the printed lines. Each input line names a function or reaction followed by a JSON
 * array of arguments. Five lines come out for five lines in: "ready", then one per non-empty input
 * line; the blank line prints nothing, and errors print and the run goes on.
 */
package com.torneno.urt.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class UrtExampleTest {

    @Test
    void evaluatesEachLineAndGoesOnAfterAnError() throws Exception {
        String lines = String.join("\n",
                "test.urt.populateEndpointData [[{\"username\":\"ann\",\"objectUrlStub\":\"orders\",\"responseTimeInMs\":70,\"createdTs\":9000.5}]]",
                "getUserResponseTimeEndpoints_appian_internal [{\"startIndex\":1,\"batchSize\":10}]",
                "",
                "getUserResponseTimeDataForEndpoint_appian_internal [\"{urn:com:torneno:types}Record\",\"orders\",\"\",{\"startIndex\":1,\"batchSize\":10}]",
                "nothing []");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Points the example at its own in-memory database; this property and both streams are
        // restored in the finally block, so later tests see the originals.
        System.setProperty("urt.jdbcUrl", "jdbc:h2:mem:urt-example;DB_CLOSE_DELAY=-1");
        try {
            System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            UrtExample.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.clearProperty("urt.jdbcUrl");
        }
        // The outputs in order: "null" from the populate reaction; the endpoints call, given only
        // paging, fails its arity check; the response times call with an empty view stub returns
        // ann's row with id 1; the unknown name prints an error. \R splits on any line break.
        assertArrayEquals(new String[]{
                "ready",
                "null",
                "ERROR {\"message\":\"Expected 2 parameters but got 1\",\"errorCode\":null}",
                "{\"totalCount\":1,\"data\":[{\"id\":1,\"responseTimeInMs\":70,\"username\":\"ann\",\"createdTs\":9000.5,\"recordInstanceId\":null}]}",
                "ERROR {\"message\":\"No function or reaction named nothing\",\"errorCode\":null}"},
                printed.toString(StandardCharsets.UTF_8).split("\\R"));
    }
}

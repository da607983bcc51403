/*
 * Tests the script engine without a server. `run` builds a request from a `ScriptEngine`, runs a
 * script on its builder and collects every pushed row. `format` and `error` wrap one formatter
 * expression in such a script, so each formatter case is a single line. The registry test calls
 * `ConnectionManager.reset()` first and last because the registry is static and shared by every
 * test in the run.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

// The script engine without a server: requests made by ConnectionManager from a configuration file, inputs applied
// to them, the registry of request types, and the formatters run in attribute values.
class ScriptEngineTest {

    // runs a script given as text on a request of the embedded engine and returns the rows it outputs
    static List<RequestParam> run(String script) throws Exception {
        // The request comes from an engine given the shared `ClassRegistry` and no other
        // collaborators. The cast to `RequestResult` is needed because only that type exposes
        // `getBuilder`.
        RequestResult request = (RequestResult) new ScriptEngine(null, null, ClassRegistry.getInstance(), 8).createRequest();
        List<RequestParam> rows = new ArrayList<>();
        // Rows reach the list only through this listener. The list stores `row.copy()`, not the
        // object the listener receives.
        request.getBuilder().addListener(row -> rows.add(row.copy()));
        Script s = new Script(null);
        // The text is wrapped in an `rsb:script` element and loaded under the name `test.rsd`.
        // Each `rsb:push` in it then becomes one row for the listener.
        s.load(null, "test.rsd", "<rsb:script>" + script + "</rsb:script>", null, null);
        // Execution runs on the request's own builder, which is the one the listener is attached
        // to.
        s.execute(request.getBuilder());
        return rows;
    }

    // [v | formatter] with the attribute v set to the values, in a script
    static String format(String formatter, String... values) throws Exception {
        StringBuilder script = new StringBuilder();
        // The `#` suffix on `v` gives one entry per value. For example, `format("arraymin()", "3",
        // "1.5", "2")` sets `v#` three times, and the formatter sees all three values.
        for (String v : values)
            script.append("<rsb:set attr='v#' value='").append(v).append("'/>");
        // The expression is written in double quotes because formatter parameters such as
        // `'GS1-128'` use single quotes.
        script.append("<rsb:set attr='out' value=\"[v | ").append(formatter).append("]\"/><rsb:push/>");
        // The script pushes exactly once, so the first row holds the result.
        return run(script.toString()).get(0).get("out");
    }

    static String error(String formatter, String... values) {
        // Fails unless `format` throws a `JsonException`, and returns that exception's message for
        // comparison.
        return assertThrows(JsonException.class, () -> format(formatter, values)).getMessage();
    }

    @Test
    void requestFromConfigurationWithInputs() throws Exception {
        Path config = Files.createTempFile("engine", ".conf");
        // The configuration is plain `key=value` lines. `ssl_enabled_protocols` is comma separated
        // and comes back trimmed, with no space left before `TLSv1.3`.
        Files.writeString(config, "proxy_server=127.0.0.1\nproxy_port=18128\nssl_enabled_protocols=TLSv1.2, TLSv1.3\n");
        ConnectionManager manager = new ConnectionManager(config.toString(), "http://127.0.0.1:18181/");
        RequestResult request = (RequestResult) manager.createRequest(null, null, null, ClassRegistry.getInstance(), 8);
        RequestBuilder builder = request.getBuilder();
        assertEquals("127.0.0.1", builder.settings.proxyServer);
        assertEquals("18128", builder.settings.proxyPort);
        assertArrayEquals(new String[] {"TLSv1.2", "TLSv1.3"}, builder.settings.sslProtocols);
        assertEquals("http://127.0.0.1:18181/", builder.settings.serverUrl);

        // `useInputs` is switched on before `applyInputs`, and the input assertions that follow
        // are made with it on.
        builder.options.useInputs = true;
        Hashtable<String, Object> inputs = new Hashtable<>();
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[] {1});
        inputs.put("Name", "lamp");
        // A collection becomes a multi-valued input. The key `Name` is read back as `name`, so
        // lookup ignores case.
        inputs.put("sizes", List.of("S", "M"));
        inputs.put("body", stream);
        ConnectionManager.applyInputs(request, inputs);
        assertEquals("lamp", request.getInput("name"));
        assertEquals(2, request.getCount("sizes"));
        // The index given to `getInputAt` is zero-based: index 1 of `["S", "M"]` is `"M"`.
        assertEquals("M", request.getInputAt("sizes", 1));
        // A stream is not stored as text. It is kept under the `stream:` prefix as the same
        // object.
        assertSame(stream, request.getAttribute("stream:body"));
        // a second call replaces the values it names
        ConnectionManager.applyInputs(request, new Hashtable<>(java.util.Map.of("name", "chair")));
        assertEquals("chair", request.getInput("name"));
        assertEquals(2, request.getCount("sizes"));
    }

    @Test
    void registryOfRequestTypes() {
        // Clears the static registry so that the indexes below start at 0.
        ConnectionManager.reset();
        RequestParam params = new RequestParam();
        ConnectionManager.register(new ListIndexesOp(), new RequestParam[] {params});
        ConnectionManager.register(new InstallLicenseOp(), null);
        // A second `ListIndexesOp` is appended as a new entry at index 2, not merged into index 0.
        ConnectionManager.register(new ListIndexesOp(), null);
        // Lookup by a new instance finds the later entry, 2, not the first one, 0.
        assertEquals(2, ConnectionManager.indexOf(new ListIndexesOp()));
        // Registering with `null` params gives an empty array, not `null`. An unknown index (-1)
        // gives `null`.
        assertEquals(0, ConnectionManager.getParams(2).length);
        assertEquals(-1, ConnectionManager.indexOf(new ExecOperationOp()));
        assertNull(ConnectionManager.getParams(-1));
        RequestParam result = new RequestParam();
        // A result is attached by index: index 1 is the `InstallLicenseOp` entry. No result was
        // set for entry 2, which is the one lookup finds for `ListIndexesOp`.
        ConnectionManager.setResult(result, 1);
        assertSame(result, ConnectionManager.getResult(new InstallLicenseOp()));
        assertNull(ConnectionManager.getResult(new ListIndexesOp()));
        ConnectionManager.reset();
        assertEquals(-1, ConnectionManager.indexOf(new ListIndexesOp()));
    }

    @Test
    void formattersInAttributeValues() throws Exception {
        // `floor` rounds toward negative infinity, so -2.2 becomes -3, not -2.
        assertEquals("2", format("floor()", "2.7"));
        assertEquals("-3", format("floor()", "-2.2"));
        // The expected digits agree with the GS1 mod-10 check digit. For 629104150021, weights
        // 1,3,1,3… give 57, and 60 - 57 = 3. For 400638133393 the sum is 89, giving 1.
        assertEquals("3", format("checksum()", "629104150021"));
        assertEquals("1", format("checksum('GS1-128')", "400638133393"));
        // With no argument, `decimal` uses two places and thousands grouping. `decimal(0)` rounds
        // 0.5 up to 1.
        assertEquals("1,234.57", format("decimal()", "1234.567"));
        assertEquals("1", format("decimal(0)", "0.5"));
        // `currency` also defaults to two places. For a negative value the minus sign goes before
        // the dollar sign.
        assertEquals("$1,234.50", format("currency()", "1234.5"));
        assertEquals("-$7", format("currency(0)", "-7"));
        // Characters that are not letters, such as `-` and `1`, do not stop `"AB-1"` from counting
        // as upper case. With two arguments, the second is returned when the test fails.
        assertEquals("true", format("isupper()", "AB-1"));
        assertEquals("no", format("isupper('yes', 'no')", "AbC"));
        // `remove(start, count)` counts from index 0: (1, 2) drops `"bc"`. A start past the end
        // leaves the text as it is.
        assertEquals("adef", format("remove(1, 2)", "abcdef"));
        assertEquals("abc", format("remove(5)", "abc"));
        // `rsplit(sep, n)` returns the nth piece counted from the right. In `"first second
        // third"`, piece 3 is `"first"`.
        assertEquals("c", format("rsplit('/', 1)", "a/b/c"));
        assertEquals("first", format("rsplit(' ', 3)", "first second third"));
        // The minimum is output as given, `"1.5"`, not reformatted.
        assertEquals("1.5", format("arraymin()", "3", "1.5", "2"));
        assertEquals("-1", format("arraymin()", "-1", "4"));
        // formatters in turn, and text around the brackets
        assertEquals("x=e!", run("<rsb:set attr='p' value='ab/cd/ef'/><rsb:set attr='out' value=\"x=[p | rsplit('/', 1) | remove(1)]!\"/><rsb:push/>").get(0).get("out"));
    }

    @Test
    void formatterErrorsOnBadParameters() throws Exception {
        // Each message below is compared exactly, including its wording and final period.
        assertEquals("You must set at least one parameter.", error("remove()", "abc"));
        assertEquals("You must set two paramters.", error("rsplit('/')", "a/b"));
        assertEquals("Unknown checksum type: EAN.", error("checksum('EAN')", "123"));
        assertEquals("'x' is not a valid integer.", error("decimal('x')", "1.5"));
        assertEquals("'two' is not a valid integer.", error("currency('two')", "2"));
        assertEquals("'x' is not a valid integer.", error("remove('x')", "abc"));
        // no parameters: a value that is no number counts as 0; isupper needs a letter
        assertEquals("0", format("floor()", "abc"));
        assertEquals("0", format("arraymin()", "x", "y"));
        assertEquals("false", format("isupper()", "123"));
        assertEquals("Unknown formatter 'nosuch'.", error("nosuch()", "1"));
        // The message repeats the formatter text as written, up to where the `)` is missing.
        assertEquals("Missing ')' in the formatter remove(1.", error("remove(1", "1"));
    }
}

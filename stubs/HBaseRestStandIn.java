// Stand-in for an Apache HBase REST server (no HBase server or hbase-rest can be had here).
// It serves tables from a data file over the part of HBase's REST interface the driver calls:
// table list, row GET, multiget, scanners (create with batch size and JSON filter, next page,
// delete), row put (a CellSet) and row delete, answering with protobuf messages generated from HBase's REST schema.
// Usage: java -cp <driver classes and protobuf-java> stubs/HBaseRestStandIn.java PORT DATAFILE [KEYTAB]
// With a KEYTAB (run with -Djava.security.krb5.conf=...), as a server with Kerberos (SPNEGO) authentication:
// a request needs "Authorization: Negotiate <token>" that the JDK's GSS acceptor verifies with the keytab's keys,
// else it is answered 401; the client principal of each request is logged.
// Data file: one cell a line, tab-separated: table, row key, family:qualifier, timestamp, value
// (a value "b64:..." is binary, given in base64); a line holding only a table name makes it exist.
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import rssbus.apachehbaseops.HBaseProtoBuf;

public class HBaseRestStandIn {

    record Cell(String column, long timestamp, byte[] value) {}

    // table -> row key -> column -> cell
    static final Map<String, TreeMap<String, TreeMap<String, Cell>>> tables = new TreeMap<>();
    static final Map<String, Scanner> scanners = new HashMap<>();
    static final AtomicInteger scannerIds = new AtomicInteger();
    static int port;
    static Subject service; // the keys of the keytab, when one is given

    static class Scanner {
        List<String> keys = new ArrayList<>();
        List<List<Cell>> rows = new ArrayList<>();
        int batch;
        int row, cell;
    }

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args[0]);
        load(args[1]);
        if (args.length > 2)
            service = login(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", HBaseRestStandIn::handle);
        server.start();
        System.out.println("HBase REST stand-in on 127.0.0.1:" + port + " serving " + tables.keySet());
    }

    static void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            TreeMap<String, TreeMap<String, Cell>> table = tables.computeIfAbsent(f[0], t -> new TreeMap<>());
            if (f.length < 5)
                continue;
            byte[] value = f[4].startsWith("b64:") ? Base64.getDecoder().decode(f[4].substring(4))
                    : f[4].getBytes(StandardCharsets.UTF_8);
            // Row keys are held as Java strings in TreeMap order here, whereas HBase orders row
            // keys by their unsigned bytes; the two orders agree for ASCII keys.
            table.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], new Cell(f[2], Long.parseLong(f[3]), value));
        }
    }

    // Logs in as the keytab's service principals (acceptor only: no KDC is asked).
    static Subject login(String keytab) throws Exception {
        AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useKeyTab", "true", "keyTab", keytab,
                "storeKey", "true", "isInitiator", "false", "principal", "*", "doNotPrompt", "true"));
        LoginContext login = new LoginContext("", null, null, new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        });
        login.login();
        return login.getSubject();
    }

    // The client principal of the request's Negotiate token, or null when there is none or it is not verified.
    static String client(HttpExchange ex) {
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!header.startsWith("Negotiate "))
            return null;
        try {
            byte[] token = Base64.getDecoder().decode(header.substring(10).trim());
            return Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> {
                GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                context.acceptSecContext(token, 0, token.length);
                // A verified token gets no answer token back in a WWW-Authenticate header in this
                // stub, unlike Hadoop's SPNEGO handler in front of an HBase REST server, which
                // returns the acceptor's output token.
                return context.isEstablished() ? context.getSrcName().toString() : null;
            });
        } catch (Exception e) {
            System.out.println("Negotiate token refused: " + e);
            return null;
        }
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        int status;
        String client = service == null ? "" : client(ex);
        try {
            if (client == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Negotiate");
                status = send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else
                status = serve(ex);
        } catch (Exception e) {
            status = 500;
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + (service == null ? "" : ", client " + client));
        System.out.flush();
    }

    static int serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // Every first path segment is taken as a table name here, so paths such as version or
        // status/cluster, which HBase REST serves, are answered 404 as unknown tables.
        String[] path = ex.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++)
            path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        if (path.length == 1 && path[0].isEmpty())
            return tableList(ex);
        TreeMap<String, TreeMap<String, Cell>> table = tables.get(path[0]);
        if (table == null)
            return send(ex, 404, "text/plain", ("Not found: table " + path[0]).getBytes(StandardCharsets.UTF_8));
        if (path.length >= 2 && path[1].equals("scanner")) {
            if (path.length == 2 && (method.equals("POST") || method.equals("PUT")))
                return createScanner(ex, path[0], table);
            Scanner scanner = path.length == 3 ? scanners.get(path[2]) : null;
            if (scanner == null)
                return send(ex, 404, "text/plain", "Not found: scanner".getBytes(StandardCharsets.UTF_8));
            if (method.equals("DELETE")) {
                scanners.remove(path[2]);
                return send(ex, 200, "text/plain", new byte[0]);
            }
            return nextPage(ex, scanner, intValue(query, "n"));
        }
        if (path.length >= 2 && path[1].equals("multiget")) {
            HBaseProtoBuf.CellSet.Builder set = HBaseProtoBuf.CellSet.newBuilder();
            for (String key : query.getOrDefault("row", List.of()))
                if (table.containsKey(key))
                    set.addRows(row(key, new ArrayList<>(table.get(key).values())));
            if (set.getRowsCount() == 0)
                return send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return send(ex, 200, "application/x-protobuf", set.build().toByteArray());
        }
        if (path.length < 2)
            return send(ex, 405, "text/plain", new byte[0]);
        if (method.equals("PUT") || method.equals("POST")) {
            // a CellSet of cells to store (row key from the body; the path's row is the default)
            for (HBaseProtoBuf.CellSet.Row r : HBaseProtoBuf.CellSet.parseFrom(ex.getRequestBody().readAllBytes()).getRowsList()) {
                String key = r.hasKey() && !r.getKey().isEmpty() ? r.getKey().toStringUtf8() : path[1];
                for (HBaseProtoBuf.Cell c : r.getValuesList())
                    table.computeIfAbsent(key, k -> new TreeMap<>()).put(c.getColumn().toStringUtf8(), new Cell(c.getColumn().toStringUtf8(),
                            c.hasTimestamp() ? c.getTimestamp() : System.currentTimeMillis(), c.getData().toByteArray()));
            }
            return send(ex, 200, "text/plain", new byte[0]);
        }
        TreeMap<String, Cell> cells = table.get(path[1]);
        List<Cell> selected = new ArrayList<>();
        // HBase REST accepts a comma-separated column list and a timestamp range in the row path;
        // here the column segment is matched as one column or family, and the timestamp must be a
        // single number, else parsing throws and the request gets 500.
        if (cells != null)
            for (Cell c : cells.values())
                if ((path.length < 3 || c.column().equals(path[2]) || c.column().startsWith(path[2] + ":"))
                        && (path.length < 4 || c.timestamp() == Long.parseLong(path[3])))
                    selected.add(c);
        if (selected.isEmpty())
            return send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        if (method.equals("DELETE")) {
            if (path.length < 3)
                table.remove(path[1]);
            else
                for (Cell c : selected)
                    cells.remove(c.column());
            return send(ex, 200, "text/plain", new byte[0]);
        }
        HBaseProtoBuf.CellSet set = HBaseProtoBuf.CellSet.newBuilder().addRows(row(path[1], selected)).build();
        return send(ex, 200, "application/x-protobuf", set.toByteArray());
    }

    static int tableList(HttpExchange ex) throws IOException {
        String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
        if (accept.contains("protobuf"))
            return send(ex, 200, "application/x-protobuf",
                    HBaseProtoBuf.TableList.newBuilder().addAllName(tables.keySet()).build().toByteArray());
        return send(ex, 200, "text/plain", String.join("\n", tables.keySet()).getBytes(StandardCharsets.UTF_8));
    }

    static int createScanner(HttpExchange ex, String tableName, TreeMap<String, TreeMap<String, Cell>> table) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<?, ?> model = body.length == 0 ? Map.of() : (Map<?, ?>) new Json(new String(body, StandardCharsets.UTF_8)).value();
        Scanner scanner = new Scanner();
        scanner.batch = model.get("batch") == null ? 100 : ((Number) model.get("batch")).intValue();
        // startRow and endRow are used as plain row keys in this stub, while HBase REST's scanner
        // model carries them base64-encoded.
        String start = model.get("startRow") == null ? null : text(model.get("startRow"));
        String end = model.get("endRow") == null ? null : text(model.get("endRow"));
        Map<?, ?> filter = model.get("filter") == null ? null
                : (Map<?, ?>) new Json(String.valueOf(model.get("filter"))).value();
        int[] pageCount = {0};
        for (Map.Entry<String, TreeMap<String, Cell>> r : table.entrySet()) {
            String key = r.getKey();
            if ((start != null && key.compareTo(start) < 0) || (end != null && !end.isEmpty() && key.compareTo(end) >= 0))
                continue;
            List<Cell> cells = new ArrayList<>(r.getValue().values());
            Boolean keep = filter == null ? Boolean.TRUE : filterRow(filter, key, cells, pageCount);
            if (keep == null)
                break;
            if (keep && !cells.isEmpty()) {
                scanner.keys.add(key);
                scanner.rows.add(cells);
            }
        }
        String id = String.valueOf(scannerIds.incrementAndGet());
        System.out.println("scanner " + id + " on " + tableName + ", filter " + model.get("filter"));
        scanners.put(id, scanner);
        ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + port + "/" + tableName + "/scanner/" + id);
        return send(ex, 201, "text/plain", new byte[0]);
    }

    // one page: at most n rows (when n > 0) and at most batch cells; a row cut by batch goes on in the next page
    static int nextPage(HttpExchange ex, Scanner s, int n) throws IOException {
        HBaseProtoBuf.CellSet.Builder set = HBaseProtoBuf.CellSet.newBuilder();
        int cells = 0;
        while (s.row < s.rows.size() && (n <= 0 || set.getRowsCount() < n) && (s.batch <= 0 || cells < s.batch)) {
            List<Cell> row = s.rows.get(s.row);
            int to = s.batch <= 0 ? row.size() : Math.min(row.size(), s.cell + s.batch - cells);
            set.addRows(row(s.keys.get(s.row), row.subList(s.cell, to)));
            cells += to - s.cell;
            if (to == row.size()) {
                s.row++;
                s.cell = 0;
            } else
                s.cell = to;
        }
        if (set.getRowsCount() == 0)
            return send(ex, 204, "text/plain", null);
        return send(ex, 200, "application/x-protobuf", set.build().toByteArray());
    }

    // Evaluates a filter on a row the way HBase does: true keeps the row (cells may be narrowed),
    // false drops it, null ends the scan.
    static Boolean filterRow(Map<?, ?> f, String key, List<Cell> cells, int[] pageCount) {
        String type = String.valueOf(f.get("type"));
        switch (type) {
        case "FilterList": {
            boolean all = !"MUST_PASS_ONE".equals(f.get("op"));
            List<Cell> original = new ArrayList<>(cells);
            List<Cell> union = new ArrayList<>();
            boolean any = false;
            int done = 0; // an OR list ends the scan only when all of its filters are done
            for (Object sub : (List<?>) f.get("filters")) {
                List<Cell> own = all ? cells : new ArrayList<>(original);
                Boolean keep = filterRow((Map<?, ?>) sub, key, own, pageCount);
                if (keep == null && (all || ++done == ((List<?>) f.get("filters")).size()))
                    return null;
                if (keep == null)
                    continue;
                if (all && !keep)
                    return false;
                if (!all && keep) {
                    any = true;
                    for (Cell c : own)
                        if (!union.contains(c))
                            union.add(c);
                }
            }
            if (!all) {
                cells.clear();
                for (Cell c : original)
                    if (union.contains(c))
                        cells.add(c);
                return any;
            }
            return true;
        }
        case "PageFilter":
            if (pageCount[0] >= Long.parseLong(text(f.get("value"))))
                return null;
            pageCount[0]++;
            return true;
        case "InclusiveStopFilter":
            return key.compareTo(bytesText(f.get("value"))) > 0 ? null : true;
        case "PrefixFilter":
            return key.startsWith(bytesText(f.get("value")));
        case "RowFilter":
            return compare(f, key.getBytes(StandardCharsets.UTF_8));
        case "FirstKeyOnlyFilter":
            cells.subList(Math.min(1, cells.size()), cells.size()).clear();
            return true;
        case "KeyOnlyFilter":
            cells.replaceAll(c -> new Cell(c.column(), c.timestamp(), new byte[0]));
            return true;
        case "SingleColumnValueFilter": {
            String column = bytesText(f.get("family")) + ":" + bytesText(f.get("qualifier"));
            for (Cell c : cells)
                if (c.column().equals(column))
                    return compare(f, c.value());
            return !Boolean.TRUE.equals(f.get("ifMissing"));
        }
        case "ValueFilter":
        case "QualifierFilter":
        case "FamilyFilter":
        case "ColumnPrefixFilter":
            cells.removeIf(c -> {
                String[] fq = c.column().split(":", 2);
                if (type.equals("ColumnPrefixFilter"))
                    return !(fq.length > 1 ? fq[1] : "").startsWith(bytesText(f.get("value")));
                byte[] subject = type.equals("ValueFilter") ? c.value()
                        : (type.equals("FamilyFilter") ? fq[0] : fq.length > 1 ? fq[1] : "").getBytes(StandardCharsets.UTF_8);
                return !compare(f, subject);
            });
            return !cells.isEmpty();
        // HBase offers more filter types, such as ColumnRangeFilter or MultipleColumnPrefixFilter;
        // any type not listed here throws, and handle() answers that with 500.
        default:
            throw new IllegalArgumentException("Unsupported filter type " + type);
        }
    }

    // Compares the subject with the filter's comparator: true when "subject op value" holds.
    static boolean compare(Map<?, ?> f, byte[] subject) {
        Map<?, ?> comparator = (Map<?, ?>) f.get("comparator");
        String type = String.valueOf(comparator.get("type"));
        String op = String.valueOf(f.get("op"));
        int result;
        switch (type) {
        case "BinaryComparator":
            result = compareBytes(subject, Base64.getDecoder().decode(text(comparator.get("value"))));
            break;
        case "BinaryPrefixComparator": {
            byte[] prefix = Base64.getDecoder().decode(text(comparator.get("value")));
            result = compareBytes(java.util.Arrays.copyOf(subject, Math.min(subject.length, prefix.length)), prefix);
            break;
        }
        case "SubstringComparator":
            result = new String(subject, StandardCharsets.UTF_8).toLowerCase()
                    .contains(text(comparator.get("value")).toLowerCase()) ? 0 : 1;
            break;
        case "RegexStringComparator":
            result = Pattern.compile(text(comparator.get("value")), Pattern.DOTALL)
                    .matcher(new String(subject, StandardCharsets.UTF_8)).find() ? 0 : 1;
            break;
        case "NullComparator":
            result = subject.length == 0 ? 0 : 1;
            break;
        // HBase REST also knows BitComparator, which throws here like any other comparator not
        // listed.
        default:
            throw new IllegalArgumentException("Unsupported comparator " + type);
        }
        switch (op) {
        case "LESS": return result < 0;
        case "LESS_OR_EQUAL": return result <= 0;
        case "EQUAL": return result == 0;
        case "NOT_EQUAL": return result != 0;
        case "GREATER_OR_EQUAL": return result >= 0;
        case "GREATER": return result > 0;
        case "NO_OP": return true;
        default: throw new IllegalArgumentException("Unsupported compare op " + op);
        }
    }

    static int compareBytes(byte[] a, byte[] b) {
        return java.util.Arrays.compareUnsigned(a, b);
    }

    static HBaseProtoBuf.CellSet.Row row(String key, List<Cell> cells) {
        HBaseProtoBuf.CellSet.Row.Builder row = HBaseProtoBuf.CellSet.Row.newBuilder().setKey(ByteString.copyFromUtf8(key));
        for (Cell c : cells)
            row.addValues(HBaseProtoBuf.Cell.newBuilder().setColumn(ByteString.copyFromUtf8(c.column()))
                    .setTimestamp(c.timestamp()).setData(ByteString.copyFrom(c.value())));
        return row.build();
    }

    static String text(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o);
    }

    static String bytesText(Object base64) {
        return new String(Base64.getDecoder().decode(text(base64)), StandardCharsets.UTF_8);
    }

    static int intValue(Map<String, List<String>> query, String name) {
        List<String> v = query.get(name);
        return v == null ? 0 : Integer.parseInt(v.get(0));
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        return map;
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null && body.length > 0)
                out.write(body);
        }
        return status;
    }

    // Minimal JSON reader: objects, arrays, strings, numbers, true/false/null.
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    skip();
                    String name = (String) value();
                    skip();
                    i++; // ':'
                    map.put(name, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        char e = s.charAt(++i);
                        switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                        default: sb.append(e);
                        }
                    } else
                        sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false"))
                return Boolean.valueOf(word);
            if (word.equals("null"))
                return null;
            return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }
    }
}

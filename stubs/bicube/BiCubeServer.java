/*
 * Serves HTTP on the loopback address, where one handler reads form parameters from the first line
 * of the request body, picks a branch by cmd and always replies with status 200. A successful
 * login adds a random session id to a shared synchronized set. load_data needs both the
 * credentials and a session id from that set, while get_fields and get_dimensions need neither.
 * load_data sums the targets for each group of dimension values and returns a Java-serialized
 * EmbeddedTableData holding one page of pageSize groups, or every group when page is -1.
 */
package bicube;

import com.fr.data.impl.EmbeddedTableData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the BI cube server, which cannot be had here; the tests and the example run against
 * it. It answers the login, get_fields, get_dimensions and load_data commands from CSV files in a
 * data folder: package "sales" is sales.csv, its first line the field names, an empty cell no value.
 * Usage: BiCubeServer port dataFolder user password pageSize
 */
public class BiCubeServer {
    private static final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    public static void main(String[] args) throws IOException {
        final File folder = new File(args[1]);
        final String user = args[2];
        final String password = args[3];
        final int pageSize = Integer.parseInt(args[4]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<String, String>();
            // The parameters come as a form in the request's body, as a POST sends them.
            for (String pair : String.valueOf(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            boolean loggedIn = user.equals(query.get("fsusername")) && password.equals(query.get("fspassword"));
            String cmd = query.get("cmd");
            if ("login".equals(cmd)) {
                String session = UUID.randomUUID().toString();
                if (loggedIn) {
                    sessions.add(session);
                }
                send(exchange, (loggedIn ? session : "ERROR_LOGIN").getBytes("UTF-8"));
            } else if ("get_fields".equals(cmd) || "get_dimensions".equals(cmd)) {
                String pkg = query.get("package");
                List<String> targets = Arrays.asList(String.valueOf(query.get("targets")).split(","));
                JSONArray fields = new JSONArray();
                for (String name : read(folder, pkg).get(0)) {
                    if ("get_fields".equals(cmd) || !targets.contains(name)) {
                        fields.put(new JSONObject().put("name", name).put("package", pkg));
                    }
                }
                send(exchange, fields.toString().getBytes("UTF-8"));
            } else if (!loggedIn) {
                send(exchange, "ERROR_LOGIN".getBytes("UTF-8"));
            } else if (!sessions.contains(query.get("sessionID"))) {
                send(exchange, "ERROR_SESSION_TIMEOUT".getBytes("UTF-8"));
            } else {
                send(exchange, loadData(folder, query, pageSize));
            }
        });
        server.start();
    }

    /**
     * The rows that match every field of the condition, grouped by the dimensions in order of first
     * appearance, each target summed; the columns are the targets, then the dimensions.
     */
    private static byte[] loadData(File folder, Map<String, String> query, int pageSize) throws IOException {
        JSONArray targets = new JSONArray(query.get("targets"));
        JSONArray dimensions = new JSONArray(query.get("dimensions"));
        JSONObject condition = new JSONObject(query.get("condition"));
        List<String[]> lines = read(folder, targets.getJSONObject(0).getString("package"));
        List<String> header = Arrays.asList(lines.get(0));
        // The column of each condition field, with the values selected for it.
        Map<Integer, List<String>> selected = new HashMap<Integer, List<String>>();
        for (String field : condition.keySet()) {
            List<String> values = new ArrayList<String>();
            for (Object value : condition.getJSONArray(field)) {
                values.add(String.valueOf(value));
            }
            selected.put(header.indexOf(field), values);
        }
        Map<List<String>, Double[]> groups = new LinkedHashMap<List<String>, Double[]>();
        for (String[] cells : lines.subList(1, lines.size())) {
            boolean matches = true;
            for (Map.Entry<Integer, List<String>> field : selected.entrySet()) {
                matches &= field.getValue().contains(cells[field.getKey()]);
            }
            if (!matches) {
                continue;
            }
            List<String> key = new ArrayList<String>();
            for (int i = 0; i < dimensions.length(); i++) {
                key.add(cells[header.indexOf(dimensions.getJSONObject(i).getString("name"))]);
            }
            Double[] sums = groups.computeIfAbsent(key, k -> new Double[targets.length()]);
            for (int i = 0; i < targets.length(); i++) {
                String cell = cells[header.indexOf(targets.getJSONObject(i).getString("name"))];
                if (!cell.isEmpty()) {
                    sums[i] = (sums[i] == null ? 0 : sums[i]) + Double.parseDouble(cell);
                }
            }
        }
        EmbeddedTableData data = new EmbeddedTableData();
        for (JSONArray columns : Arrays.asList(targets, dimensions)) {
            for (int i = 0; i < columns.length(); i++) {
                data.addColumn(columns.getJSONObject(i).getString("name"));
            }
        }
        int page = Integer.parseInt(query.get("page"));
        int index = 0;
        for (Map.Entry<List<String>, Double[]> group : groups.entrySet()) {
            if (page == -1 || index++ / pageSize == page) {
                List<Object> row = new ArrayList<Object>(Arrays.asList(group.getValue()));
                row.addAll(group.getKey());
                data.addRow(row);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(data);
        out.close();
        return bytes.toByteArray();
    }

    private static List<String[]> read(File folder, String pkg) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(folder, pkg + ".csv").toPath())) {
            lines.add(line.split(",", -1));
        }
        return lines;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

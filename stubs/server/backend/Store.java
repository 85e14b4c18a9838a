// Part of the backend stand-in (see BackendServer): the in-memory data, seeded from the files of seed/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    /** The SMS codes the stand-in has "sent", by phone number, for tests to read. */
    public final Map<String, String> sentCodes = new LinkedHashMap<>();
    private long nextId = 1000;

    /** Loads every *.json file of the seed folder: each maps table names to their rows. */
    public static Store load(Path seedDir) throws IOException {
        Store s = new Store();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path p : dir) files.add(p);
        }
        files.sort(null);
        for (Path f : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) s.table(e.getKey()).add(row.getAsJsonObject());
            }
        }
        return s;
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) if (p.test(o)) out.add(o);
        return out;
    }

    /** The first row whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject o : table(table)) if (value != null && value.equals(str(o, field))) return o;
        return null;
    }

    /** Stores a row under a new "id" and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userId"));
        return token;
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : find("users", "userId", tokens.get(token));
    }

    /** One page of rows in the app's page wrapper (ResBasePageBean). */
    public static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonObject p = new JsonObject();
        JsonArray data = new JsonArray();
        int start = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = start; i < Math.min(rows.size(), start + pageSize); i++) data.add(rows.get(i));
        p.addProperty("count", rows.size());
        p.add("data", data);
        p.addProperty("orderby", "");
        p.addProperty("pageIndex", pageIndex);
        p.addProperty("pageSize", pageSize);
        p.addProperty("sort", "");
        p.addProperty("start", start);
        p.addProperty("totalPage", pageSize <= 0 ? 0 : (rows.size() + pageSize - 1) / pageSize);
        return p;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}

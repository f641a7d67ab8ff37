package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company's server (POST /api.php) and for the time service
 * (GET /time/sync.json), which can't be reached here. The app is pointed at it with the system
 * property carguarantee.server. It answers from each request and its data files in stubs/:
 * staff-codes.txt (staff personal codes), access-codes.txt (first-start access codes) and
 * catalogue.txt (barcode;serial number). Uploaded pictures are kept in memory by barcode.
 *
 * Alone, from the project's root: java stubs/stubserver/CompanyServer.java [port] [version]
 */
public class CompanyServer {
    private static final String NOT_FOUND = "Не найдена номенклатура по штрихкоду";

    private final HttpServer server;
    private final Set<String> staffCodes;
    private final Set<String> accessCodes;
    private final Map<String, String> catalogue = new HashMap<>();
    private final Map<String, List<byte[]>> pictures = new ConcurrentHashMap<>();
    private volatile String version = "2";

    /** Starts on 127.0.0.1:port (0 picks a free port), reading its data files from dataDir. */
    public CompanyServer(int port, Path dataDir) throws IOException {
        staffCodes = new HashSet<>(lines(dataDir.resolve("staff-codes.txt")));
        accessCodes = new HashSet<>(lines(dataDir.resolve("access-codes.txt")));
        for (String line : lines(dataDir.resolve("catalogue.txt"))) {
            String[] parts = line.split(";", 2);
            catalogue.put(parts[0].trim(), parts[1].trim());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", this::api);
        server.createContext("/time/sync.json", exchange ->
                answer(exchange, 200, "{\"time\": " + System.currentTimeMillis() + "}"));
        server.start();
    }

    /** The address to give the app as carguarantee.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The current app version that the version check answers. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** The decoded pictures uploaded for this barcode, in upload order. */
    public List<byte[]> pictures(String barcode) {
        return pictures.getOrDefault(barcode, new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange.getRequestBody());
        if (form.containsKey("version10")) {
            answer(exchange, 200, "{\"version\":\"" + version + "\"}");
        } else if (form.containsKey("IsThisKeyCodeValid")) {
            answer(exchange, 200, staffCodes.contains(form.get("KeyUser")) ? "ИСТИНА" : "ЛОЖЬ");
        } else if (form.containsKey("IsThisAccessCodeValid")) {
            answer(exchange, 200, accessCodes.contains(form.get("AccessCode")) ? "ИСТИНА" : "ЛОЖЬ");
        } else if (form.containsKey("GetArtByBarcode")) {
            // The app drops the answer's first and last character.
            answer(exchange, 200, "\"" + catalogue.getOrDefault(form.getOrDefault("Barcode", ""), NOT_FOUND) + "\"");
        } else if (form.containsKey("AddPicToDocBarcode")) {
            answer(exchange, 200, addPicture(form));
        } else {
            answer(exchange, 400, "Неизвестный запрос");
        }
    }

    private String addPicture(Map<String, String> form) {
        String barcode = form.getOrDefault("Barcode", "");
        if (barcode.isEmpty()) {
            return "{\"Status\":\"false\",\"comment\":\"Не указан штрихкод\"}";
        }
        if (!staffCodes.contains(form.get("AutorisedUserID"))) {
            return "{\"Status\":\"false\",\"comment\":\"Сотрудник с таким персональным кодом не найден\"}";
        }
        String picture = form.get("Picture");
        if (picture != null) {
            pictures.computeIfAbsent(barcode, key -> new ArrayList<>())
                    .add(Base64.getMimeDecoder().decode(picture));
            System.out.println("Picture " + form.get("NamePic") + " stored for barcode " + barcode);
        }
        return "{\"Status\":\"ok\"}";
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> lines(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) lines.add(line.trim());
        }
        return lines;
    }

    public static void main(String[] args) throws IOException {
        CompanyServer server = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Paths.get("stubs"));
        if (args.length > 1) server.setVersion(args[1]);
        System.out.println("Stand-in server at " + server.url() + " (app version " + server.version + ")");
    }
}

/*
 * Stand-in for the ride service's backend, which can't be had here: an HTTP server on 127.0.0.1
 * that answers the settings document and the two API calls the app makes, each computed from its
 * data (by default stubs/backend/data.json). Test side only; it is not in the app's classes.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Properties;

public class Backend {
    static final int PAGE_SIZE = 10;
    static final String HISTORY_SQL = "SELECT ClientName, RideDate, RideDistance, RideDuration, FareTotal FROM ride"
            + " WHERE driver = ? ORDER BY RideDate DESC LIMIT ? OFFSET ?";
    private static final String[] RIDE_COLUMNS = {"driver", "ClientName", "RideDate", "RideDistance", "RideDuration", "FareTotal"};
    private static final String[] TRIP_FIELDS = {"fare", "client", "clientID", "clientCredit", "driverCredit", "driverNote"};

    private final JSONObject data;
    private final Connection db;
    private final HttpServer server;

    public Backend(JSONObject data) throws Exception {
        this.data = data;
        db = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties());
        db.createStatement().execute("CREATE TABLE ride(" + String.join(" VARCHAR, ", RIDE_COLUMNS) + " VARCHAR)");
        JSONArray rides = data.optJSONArray("rides");
        for (int i = 0; rides != null && i < rides.length(); i++) {
            PreparedStatement insert = db.prepareStatement("INSERT INTO ride VALUES (?, ?, ?, ?, ?, ?)");
            for (int c = 0; c < RIDE_COLUMNS.length; c++) {
                insert.setString(c + 1, rides.getJSONObject(i).getString(RIDE_COLUMNS[c]));
            }
            insert.execute();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static JSONObject shippedData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
    }

    public String settingsUrl() {
        return base() + "settings";
    }

    public String apiUrl() {
        return base() + "api/";
    }

    public void stop() throws Exception {
        server.stop(0);
        db.close();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 5);
        JSONObject answer = null;
        try {
            if (path.length == 2 && path[1].equals("settings")) {
                JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
                settings.put("url", settings.optString("url", apiUrl()));
                answer = new JSONObject().put("settings", settings);
            } else if (path.length == 5 && path[2].equals("driver_history")) {
                answer = history(path[3], Integer.parseInt(path[4]));
            } else if (path.length == 5 && path[2].equals("end_trip_request")) {
                answer = trip(path[3], new String(Base64.getMimeDecoder().decode(path[4]), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] body = (answer == null ? "{\"error\": \"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The driver's rides, newest first, PAGE_SIZE a page; no_more past the last page
    private JSONObject history(String driver, int page) throws Exception {
        PreparedStatement query = db.prepareStatement(HISTORY_SQL);
        query.setString(1, driver);
        query.setInt(2, PAGE_SIZE);
        query.setInt(3, (page - 1) * PAGE_SIZE);
        ResultSet rows = query.executeQuery();
        JSONArray rides = new JSONArray();
        while (rows.next()) {
            JSONObject ride = new JSONObject();
            for (int c = 1; c < RIDE_COLUMNS.length; c++) {
                ride.put(RIDE_COLUMNS[c], rows.getString(c));
            }
            rides.put(ride);
        }
        if (rides.length() == 0) {
            return new JSONObject().put("no_more", true);
        }
        return new JSONObject().put("no_more", false).put("data", rides).put("sql", HISTORY_SQL);
    }

    // The trip, only for the driver whose "mobile/uid" it names
    private JSONObject trip(String id, String driver) throws Exception {
        JSONArray trips = data.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getString("id").equals(id) && (trip.getString("mobile") + "/" + trip.getString("driver")).equals(driver)) {
                JSONObject answer = new JSONObject();
                for (String field : TRIP_FIELDS) {
                    answer.put(field, trip.get(field));
                }
                return answer;
            }
        }
        return null;
    }
}

/*
 * A stand-in of the courier web API (the endpoints of ApplicationUrls) for local runs and tests.
 * It is NOT the real server: a small JDK HttpServer on 127.0.0.1 whose answers are computed from
 * in-memory state loaded from stubs/server/courier-data.json (or the file named by the system
 * property worldex.stubData) and from the request. GET inputs are request headers, POST inputs are
 * form fields; every call must carry the data file's DeviceToken.
 */
package com.fentevo.worldex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class CourierServer {

    private static final String PREFIX = "/api";

    private final HttpServer server;
    private JSONObject data;
    private final Map<String, String> seenNotifications = new HashMap<>();

    private CourierServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PREFIX + "/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Loads the data file and starts listening; port 0 picks a free port. */
    public static CourierServer start(int port) {
        try {
            return new CourierServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** Reloads the whole state from the data file. */
    public synchronized void reset() {
        try {
            String path = System.getProperty("worldex.stubData", "stubs/server/courier-data.json");
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            seenNotifications.clear();
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    // ---- inspection helpers for tests ----

    /**
     * A copy of what the server holds for that AWB (null if unknown): its fields, "Boxes", for a
     * booked one "Booking" (the posted fields), and after updates "Delivery" (the posted fields
     * plus "Endpoint"), "DeliveryStatus", "PodImage".
     */
    public synchronized JSONObject shipment(String awbNo) {
        try {
            JSONObject s = findShipment(awbNo);
            return s == null ? null : new JSONObject(s.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** The push token (DeviceID) last sent at login by that user, or null. */
    public synchronized String deviceId(String eCode) {
        JSONObject u = find("Users", "ECode", eCode);
        return u == null ? null : u.optString("DeviceID", null);
    }

    /** When that notification request id was reported seen (yyyy-MM-dd HH:mm:ss), or null. */
    public synchronized String notificationSeenTime(String requestId) {
        return seenNotifications.get(requestId);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        int code = 200;
        try {
            Map<String, String> in = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                in.putAll(form(exchange.getRequestBody()));
            } else {
                for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                    in.put(h.getKey(), h.getValue().get(0));
                }
            }
            body = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), in);
            if (body == null) {
                code = 404;
                body = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, String> form(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = is.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /** The body for that endpoint, or null for an unknown path. */
    private synchronized String answer(String path, Map<String, String> in) throws JSONException {
        String token = in.get("DeviceToken");
        boolean tokenOk = data.getString("DeviceToken").equals(token);
        switch (path) {
            case "/getAllProperties": {
                if (!tokenOk) return new JSONObject().put("ERROR", "Invalid DeviceToken").toString();
                JSONObject all = new JSONObject(data.getJSONObject("Masters").toString());
                all.put("ServerDateTable", new JSONArray().put(new JSONObject().put("ServerDate", today())));
                return all.toString();
            }
            case "/getCredentialsOnBehalfOfIMEI": {
                if (!tokenOk) return array(new JSONObject().put("Result", "Error").put("Error", "Invalid DeviceToken"));
                JSONObject user = find("Users", "IMEINo", in.get("IMEINo"));
                if (user == null) return array(new JSONObject().put("Result", "Fail"));
                user.put("DeviceID", value(in, "DeviceID"));
                return array(new JSONObject().put("Result", "Success")
                        .put("ECode", user.getString("ECode"))
                        .put("EName", user.getString("EName"))
                        .put("UserPassword", user.getString("Password"))
                        .put("IMEINo", user.getString("IMEINo"))
                        .put("AndroidVersion", data.getJSONObject("Masters").getJSONArray("AndroidVersionTable")
                                .getJSONObject(0).getString("AndroidVersion"))
                        .put("ServerCurrentDate", today()));
            }
            case "/getPacketsInfoOnIEMI": {
                if (!tokenOk) return error("Invalid DeviceToken");
                JSONObject user = find("Users", "IMEINo", in.get("IEMINo"));
                if (user == null) return error("Device not registered");
                JSONArray pending = new JSONArray();
                JSONArray shipments = data.getJSONArray("Shipments");
                for (int i = 0; i < shipments.length(); i++) {
                    JSONObject s = shipments.getJSONObject(i);
                    if (user.getString("ECode").equals(s.optString("ECode")) && !s.has("Delivery")) pending.put(s);
                }
                JSONArray rows = new JSONArray();
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject s = pending.getJSONObject(i);
                    JSONArray boxes = s.getJSONArray("Boxes");
                    for (int b = 0; b < boxes.length(); b++) {
                        rows.put(new JSONObject().put("AwbNo", s.getString("AwbNo"))
                                .put("Consignee", s.getString("Consignee"))
                                .put("ConsigneeAddress", s.opt("ConsigneeAddress"))
                                .put("Amount", s.getString("Amount"))
                                .put("TotalRecord", String.valueOf(pending.length()))
                                .put("RunSheetNo", s.getString("RunSheetNo"))
                                .put("Phone", s.getString("Phone"))
                                .put("ConsigneePin", s.getString("ConsigneePin"))
                                .put("PaymentType", s.getString("PaymentType"))
                                .put("BoxNo", boxes.getJSONObject(b).getString("BoxNo"))
                                .put("BoxWeight", boxes.getJSONObject(b).getString("BoxWeight")));
                    }
                }
                return rows.toString();
            }
            case "/getRoutesInfo": {
                if (!tokenOk) return error("Invalid DeviceToken");
                JSONArray routes = new JSONArray();
                JSONArray all = data.getJSONArray("Routes");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject r = all.getJSONObject(i);
                    if (r.getString("UserCode").equals(in.get("UserCode"))) {
                        routes.put(new JSONObject().put("Route", r.getString("Route")).put("Client", r.getString("Client")));
                    }
                }
                return routes.length() == 0 ? error("No routes found") : routes.toString();
            }
            case "/UpdatePod":
            case "/updatePod": {
                boolean entryForm = path.equals("/updatePod");
                if (!tokenOk) {
                    // updatePod's callers read Status without looking for Error
                    return entryForm ? array(new JSONObject().put("Status", "0").put("Result", "Invalid DeviceToken"))
                            : error("Invalid DeviceToken");
                }
                String awb = in.get("AWBNo");
                JSONObject s = findShipment(awb);
                if (s == null) return array(new JSONObject().put("Status", "0").put("Result", "AWB No. " + awb + " not found."));
                String status = value(in, entryForm ? "Delivery_Status" : "PacketStatus");
                s.put("Delivery", record(in).put("Endpoint", path.substring(1)));
                s.put("DeliveryStatus", status);
                JSONObject ok = new JSONObject().put("Status", "1").put("Result", "AWB No. " + awb + " updated as " + status + ".");
                if (entryForm) ok.put("AwbNo", awb).put("DeliveryStatus", status);
                return array(ok);
            }
            case "/UpdatePODImage": {
                if (!tokenOk) return error("Invalid DeviceToken");
                String awb = in.get("AWBNo");
                JSONObject s = findShipment(awb);
                if (s == null) return array(new JSONObject().put("Status", "0").put("Result", "AWB No. " + awb + " not found."));
                if (value(in, "PodImage").isEmpty()) return array(new JSONObject().put("Status", "0").put("Result", "POD image is empty."));
                s.put("PodImage", in.get("PodImage"));
                return array(new JSONObject().put("Status", "1").put("Result", "POD image uploaded for AWB No. " + awb + "."));
            }
            case "/getPickupInfoOnIEMI": {
                if (!tokenOk) return error("Invalid DeviceToken");
                JSONArray open = new JSONArray();
                JSONArray all = data.getJSONArray("Pickups");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject p = all.getJSONObject(i);
                    if (p.getString("UserCode").equals(in.get("UserCode")) && !p.optBoolean("Closed")) open.put(p);
                }
                return open.length() == 0 ? "" : open.toString();
            }
            case "/SavePickup": {
                if (!tokenOk) return error("Invalid DeviceToken");
                String awb = value(in, "AWBNo");
                if (findShipment(awb) != null) {
                    return array(new JSONObject().put("Status", "0").put("Msg", "AWB No. " + awb + " is already booked."));
                }
                JSONObject mode = find(data.getJSONObject("Masters").getJSONArray("Table8"), "ValuePart", in.get("PaymentMode"));
                data.getJSONArray("Shipments").put(new JSONObject().put("AwbNo", awb)
                        .put("Consignor", value(in, "CName"))
                        .put("Consignee", value(in, "ConsigneeName"))
                        .put("ConsigneeAddress", value(in, "ConsigneeAddress"))
                        .put("ConsigneePin", value(in, "Pin"))
                        .put("PaymentType", mode == null ? value(in, "PaymentMode") : mode.getString("TextPart"))
                        .put("Amount", "0")
                        .put("Qty", value(in, "Pieces"))
                        .put("ChargedWeight", value(in, "PickupWt"))
                        .put("Booking", record(in))
                        .put("Boxes", new JSONArray()));
                if ("1".equals(in.get("IsClosed"))) {
                    JSONObject p = find("Pickups", "PickupReqNo", in.get("PickupReqNo"));
                    if (p != null) p.put("Closed", true);
                }
                return array(new JSONObject().put("Status", "1").put("Msg", "Pickup saved for AWB No. " + awb + "."));
            }
            case "/GetAwbInfoOnScan": {
                if (!tokenOk) return error("Invalid DeviceToken");
                JSONObject s = findShipment(in.get("AwbNo"));
                if (s == null) return "";
                return array(new JSONObject().put("Consignor", s.getString("Consignor"))
                        .put("Consignee", s.getString("Consignee"))
                        .put("Qty", s.getString("Qty"))
                        .put("ChargedWeight", s.getString("ChargedWeight"))
                        .put("PaymentType", s.getString("PaymentType"))
                        .put("Amount", s.getString("Amount")));
            }
            case "/GetDestinationWisePinCode": {
                // SearchActivity treats an empty body as the failure case
                if (!tokenOk) return "";
                JSONArray pins = data.getJSONObject("PinCodes").optJSONArray(value(in, "DestCode"));
                JSONArray found = new JSONArray();
                for (int i = 0; pins != null && i < pins.length(); i++) {
                    if (pins.getString(i).startsWith(value(in, "PrefixText"))) found.put(new JSONObject().put("PinCode", pins.getString(i)));
                }
                return found.toString();
            }
            case "/GenerateBoxes": {
                if (!tokenOk) return error("Invalid DeviceToken");
                String awb = in.get("AwbNo");
                JSONObject s = findShipment(awb);
                if (s == null) return array(new JSONObject().put("Status", "0").put("Msg", "AWB No. " + awb + " not found."));
                int added = 0;
                if (!value(in, "BoxNo").isEmpty()) {
                    added += addBox(s, value(in, "BoxNo"));
                } else {
                    int to = Integer.parseInt(value(in, "BoxNoT"));
                    for (int n = Integer.parseInt(value(in, "BoxNoF")); n <= to; n++) {
                        added += addBox(s, String.valueOf(n));
                    }
                }
                return array(new JSONObject().put("Status", "1").put("Msg", added + " box(es) generated for AWB No. " + awb + "."));
            }
            case "/UpdateNotificationSeenTime": {
                if (!tokenOk) return error("Invalid DeviceToken");
                seenNotifications.put(value(in, "startActivity"),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                return array(new JSONObject().put("Status", "1"));
            }
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private static int addBox(JSONObject shipment, String boxNo) throws JSONException {
        JSONArray boxes = shipment.getJSONArray("Boxes");
        if (find(boxes, "BoxNo", boxNo) != null) return 0;
        boxes.put(new JSONObject().put("BoxNo", boxNo).put("BoxWeight", "0"));
        return 1;
    }

    private JSONObject findShipment(String awbNo) {
        return find("Shipments", "AwbNo", awbNo);
    }

    private JSONObject find(String table, String key, String value) {
        try {
            return find(data.getJSONArray(table), key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; value != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value.equals(row.optString(key, null))) return row;
        }
        return null;
    }

    private static String value(Map<String, String> in, String key) {
        return in.containsKey(key) ? in.get(key) : "";
    }

    /** The posted fields without the token. */
    private static JSONObject record(Map<String, String> in) throws JSONException {
        JSONObject record = new JSONObject();
        for (Map.Entry<String, String> f : in.entrySet()) {
            if (!f.getKey().equalsIgnoreCase("DeviceToken")) record.put(f.getKey(), f.getValue());
        }
        return record;
    }

    private static String array(JSONObject only) {
        return new JSONArray().put(only).toString();
    }

    private static String error(String message) throws JSONException {
        return array(new JSONObject().put("Error", message));
    }

    /** dd-MM-yyyy in UTC, the form the app's local date (SQLite DATE('now')) has. */
    private static String today() {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    public static void main(String[] args) {
        CourierServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println(server.baseUrl());
    }
}

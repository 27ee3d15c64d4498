// Stand-in for the cloud attendance server and its token service: a small working replacement
// written from this project's calls (CloudDataService and AuthenticationProxy).
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves https://cloud.attendance.example/ and the token endpoint oauth/token of
 * https://server.example/ on 127.0.0.1:443, with the certificate for both names in
 * cloud-server.p12. State is kept in memory, starting from cloud-server.json: customers, persons
 * (with restricted locations), registration codes and events. Registering with a code creates a
 * device with its own user name and password; the token endpoint trades them for a bearer token,
 * which every api/ call needs. Each face report records a check-in or a check-out, alternately.
 * <p/>
 * Run by hand: {@code java -cp target/test-classes:<gson jar> standin.cloud.CloudServer}.
 */
public class CloudServer {

    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int TOKEN_SECONDS = 3600;

    private static boolean started;

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, Device> devices = new HashMap<>();
    private final List<Event> events = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Cloud server stand-in on https://127.0.0.1:443/");
    }

    /**
     * Starts the server; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudServer.class.getResourceAsStream("/cloud-server.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        CloudServer cloud;
        try (InputStream in = CloudServer.class.getResourceAsStream("/cloud-server.json")) {
            cloud = new CloudServer(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", cloud::handle);
        server.start();
        started = true;
    }

    /**
     * Seeded events happen today, at their local time in this machine's zone.
     */
    private CloudServer(Seed seed) {
        this.seed = seed;
        int zone = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
        for (SeedEvent seeded : seed.events) {
            LocalDateTime local = LocalDate.now().atTime(LocalTime.parse(seeded.time));
            record(person(seeded.personId), seeded.type, local.minusSeconds(zone), zone, null, null, null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String route = exchange.getRequestMethod() + " " + path;

        if (route.startsWith("GET /register_device/token/validate/")) {
            Code code = code(decode(path.substring("/register_device/token/validate/".length())));
            String refusal = refusal(code);
            reply(exchange, refusal != null ? refusal : "SUCCESS", refusal != null ? null : code.type);
        } else if (route.startsWith("POST /register_device/")) {
            register(exchange, code(decode(path.substring("/register_device/".length()))),
                    gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
        } else if (route.equals("POST /oauth/token")) {
            token(exchange, form(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/api/")) {
            Device device = bearer(exchange);
            if (device == null) {
                send(exchange, 401, null, new byte[0]);
            } else if (route.equals("POST /api/device/check_status")) {
                reply(exchange, "SUCCESS", registration(device));
            } else if (route.equals("GET /api/device/user/status")) {
                Event last = last(device.person);
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("eventType", last != null ? last.type : null);
                status.put("workSummary", workSummary(device.person, LocalDate.now()));
                reply(exchange, "SUCCESS", status);
            } else if (route.equals("GET /api/device/user")) {
                reply(exchange, "SUCCESS", person(device.person));
            } else if (route.equals("GET /api/device/user/thumbnail")) {
                byte[] thumbnail = device.person.thumbnail;
                send(exchange, 200, "image/jpeg", thumbnail != null ? thumbnail : new byte[0]);
            } else if (route.startsWith("POST /api/device/verifyreport/face/")) {
                verifyReport(exchange, device.person, query, body);
            } else if (route.equals("GET /api/device/user/event/")) {
                report(exchange, device.person, LocalDate.parse(query.get("from")), LocalDate.parse(query.get("to")));
            } else {
                send(exchange, 404, null, new byte[0]);
            }
        } else {
            send(exchange, 404, null, new byte[0]);
        }
    }

    /**
     * POST register_device/{token} with a CloudDevice: a new device with generated credentials
     * for the code's person.
     */
    private void register(HttpExchange exchange, Code code, JsonObject cloudDevice) throws IOException {
        String refusal = refusal(code);
        if (refusal == null && !"USER_DEVICE_REGISTRATION".equals(code.type)) {
            refusal = "INVALID_TOKEN";
        }
        if (refusal == null) {
            refusal = blocked(person(code.personId));
        }
        if (refusal == null && (cloudDevice == null || !cloudDevice.has("hardwareId"))) {
            refusal = "DEVICE_NOT_AVAILABLE";
        }
        if (refusal != null) {
            reply(exchange, refusal, null);
            return;
        }
        Device device = new Device();
        device.userName = "device-" + (devices.size() + 1);
        device.password = UUID.randomUUID().toString();
        device.person = person(code.personId);
        devices.put(device.userName, device);
        reply(exchange, "SUCCESS", registration(device));
    }

    /**
     * POST oauth/token, password grant: the app's client id in a Basic header, and a device's
     * user name and password in the form.
     */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String client = "Basic " + Base64.getEncoder().encodeToString((seed.clientId + ":").getBytes(StandardCharsets.UTF_8));
        Device device = devices.get(form.get("username"));
        if (!client.equals(exchange.getRequestHeaders().getFirst("Authorization")) || !"password".equals(form.get("grant_type"))
                || device == null || !device.password.equals(form.get("password"))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        device.token = UUID.randomUUID().toString();
        device.tokenExpires = Instant.now().plusSeconds(TOKEN_SECONDS);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", device.token);
        token.put("token_type", "bearer");
        token.put("refresh_token", UUID.randomUUID().toString());
        token.put("expires_in", TOKEN_SECONDS);
        token.put("scope", "read write");
        send(exchange, 200, "application/json", gson.toJson(token).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The device whose unexpired token the Authorization header carries, or null.
     */
    private Device bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        for (Device device : devices.values()) {
            if (device.token != null && ("Bearer " + device.token).equals(authorization) && Instant.now().isBefore(device.tokenExpires)) {
                return device;
            }
        }
        return null;
    }

    /**
     * POST api/device/verifyreport/face/{time}/: the file part "imagefile" must hold an image.
     * The event is the opposite of the person's last one, stamped with this server's clock and
     * the client's zone (seconds east of UTC).
     */
    private void verifyReport(HttpExchange exchange, Person person, Map<String, String> query, byte[] body) throws IOException {
        byte[] image = filePart(exchange, body, "imagefile");
        String refusal = blocked(person);
        if (refusal == null && (image == null || image.length == 0)) {
            refusal = "INVALID_PARAMETERS";
        }
        if (refusal == null && !person.facesAvailable) {
            refusal = "NO_TEMPLATES_AVAILABLE";
        }
        if (refusal != null) {
            reply(exchange, refusal, null);
            return;
        }
        Event last = last(person);
        long zone = Long.parseLong(query.get("timezone"));
        Event event = record(person, last == null || last.type.equals("CHECKOUT") ? "CHECKIN" : "CHECKOUT",
                LocalDateTime.now(ZoneOffset.UTC), zone, query.get("lat"), query.get("lon"), query.get("address"));
        person.thumbnail = image;
        Map<String, Object> eventReport = new LinkedHashMap<>();
        Map<String, Object> workSummary = workSummary(person, event.utc.plusSeconds(zone).toLocalDate());
        eventReport.put("eventLog", eventlog(event));
        eventReport.put("workHourSummary", workSummary);
        reply(exchange, "SUCCESS", eventReport);
    }

    /**
     * GET api/device/user/event/?from&to: the person's events with a local date from "from" up to,
     * not including, "to", newest first, in a PageData.
     */
    private void report(HttpExchange exchange, Person person, LocalDate from, LocalDate to) throws IOException {
        // Pairing sets each event's status.
        workSummary(person, from);
        List<Object> data = new ArrayList<>();
        for (Event event : events) {
            LocalDate date = event.utc.plusSeconds(event.zone).toLocalDate();
            if (event.person == person && !date.isBefore(from) && date.isBefore(to)) {
                data.add(0, eventlog(event));
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", data);
        reply(exchange, "SUCCESS", page);
    }

    /**
     * Pairs the person's events in the order they happened: a check-in and the check-out after it
     * are VALID, a check-in without one is MISSING_CHECKOUT and a check-out without one
     * MISSING_CHECKIN. Returns the paired seconds in the day, ISO week and month of the given day.
     */
    private Map<String, Object> workSummary(Person person, LocalDate day) {
        long today = 0, week = 0, month = 0;
        Event open = null;
        for (Event event : events) {
            if (event.person != person) {
                continue;
            }
            if (event.type.equals("CHECKIN")) {
                event.status = "MISSING_CHECKOUT";
                open = event;
            } else if (open == null) {
                event.status = "MISSING_CHECKIN";
            } else {
                open.status = event.status = "VALID";
                long seconds = Duration.between(open.utc, event.utc).getSeconds();
                LocalDate date = event.utc.plusSeconds(event.zone).toLocalDate();
                today += date.equals(day) ? seconds : 0;
                week += date.with(DayOfWeek.MONDAY).equals(day.with(DayOfWeek.MONDAY)) ? seconds : 0;
                month += YearMonth.from(date).equals(YearMonth.from(day)) ? seconds : 0;
                open = null;
            }
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("workedSecondsOfTheDay", today);
        summary.put("workedSecondsOfTheWeek", week);
        summary.put("workedSecondsOfTheMonth", month);
        return summary;
    }

    private Event record(Person person, String type, LocalDateTime utc, long zone, String lat, String lon, String address) {
        Event event = new Event();
        event.id = events.size() + 1;
        event.person = person;
        event.type = type;
        event.utc = utc;
        event.zone = zone;
        event.lat = lat;
        event.lon = lon;
        event.address = address;
        events.add(event);
        return event;
    }

    private Event last(Person person) {
        Event last = null;
        for (Event event : events) {
            last = event.person == person ? event : last;
        }
        return last;
    }

    /**
     * An Eventlog: eventTime in UTC and eventTimeZone, the offset the client adds to it.
     */
    private Map<String, Object> eventlog(Event event) {
        Map<String, Object> eventlog = new LinkedHashMap<>();
        eventlog.put("eventId", event.id);
        eventlog.put("person", person(event.person));
        eventlog.put("eventTime", event.utc.format(EVENT_TIME));
        eventlog.put("eventTimeZone", event.zone);
        eventlog.put("latitude", event.lat);
        eventlog.put("longitude", event.lon);
        eventlog.put("address", event.address);
        eventlog.put("eventType", event.type);
        eventlog.put("eventlogStatus", event.status);
        return eventlog;
    }

    private Map<String, Object> person(Person person) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("firstName", person.firstName);
        json.put("lastName", person.lastName);
        json.put("email", person.email);
        return json;
    }

    /**
     * A DeviceRegistrationStatus, with the device's credentials and the person's restricted
     * locations.
     */
    private Map<String, Object> registration(Device device) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("registered", true);
        status.put("deviceMode", "USER");
        status.put("userId", device.person.id);
        status.put("customerId", device.person.customerId);
        status.put("deviceUserName", device.userName);
        status.put("devicePassword", device.password);
        status.put("facesAvailable", device.person.facesAvailable);
        status.put("restrictedLocations", device.person.restrictedLocations);
        status.put("userBlocked", device.person.blocked);
        return status;
    }

    private Person person(long id) {
        for (Person person : seed.persons) {
            if (person.id == id) {
                return person;
            }
        }
        throw new IllegalArgumentException("No person " + id);
    }

    private Code code(String text) {
        for (Code code : seed.registrationCodes) {
            if (code.code.equals(text)) {
                return code;
            }
        }
        return null;
    }

    /**
     * INVALID_TOKEN for an unknown code, TOKEN_EXPIRED after its last day, otherwise null.
     */
    private static String refusal(Code code) {
        if (code == null) {
            return "INVALID_TOKEN";
        }
        return LocalDate.now().isAfter(LocalDate.parse(code.expires)) ? "TOKEN_EXPIRED" : null;
    }

    private String blocked(Person person) {
        for (Customer customer : seed.customers) {
            if (customer.id == person.customerId && customer.blocked) {
                return "CUSTOMER_BLOCKED";
            }
        }
        return person.blocked ? "ATTENDANCE_NOT_ALLOWED" : null;
    }

    /**
     * The content of the multipart/form-data part with the given name and a filename, or null.
     */
    private static byte[] filePart(HttpExchange exchange, byte[] body, String name) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return null;
        }
        // ISO-8859-1 keeps every byte as one character.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            Matcher partName = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]+)\"").matcher(head);
            if (partName.find() && partName.group(1).equals(name) && fileName.find()) {
                return part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * Name-value pairs of a query or a form body.
     */
    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    /**
     * Percent-decoding only: the client sends "+" unencoded, so it stays a "+".
     */
    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * An NCheckCloudResponse as JSON.
     */
    private void reply(HttpExchange exchange, String statusCode, Object returnValue) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("statusCode", statusCode);
        response.put("statusDescription", statusCode.charAt(0) + statusCode.substring(1).toLowerCase().replace('_', ' '));
        response.put("returnValue", returnValue);
        send(exchange, 200, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static class Seed {
        String clientId;
        List<Customer> customers;
        List<Person> persons;
        List<Code> registrationCodes;
        List<SeedEvent> events;
    }

    private static class Customer {
        long id;
        boolean blocked;
    }

    private static class Person {
        long id;
        long customerId;
        String firstName;
        String lastName;
        String email;
        boolean facesAvailable;
        boolean blocked;
        JsonArray restrictedLocations;
        /** The image of the person's last face report. */
        byte[] thumbnail;
    }

    private static class Code {
        String code;
        String type;
        long personId;
        String expires;
    }

    private static class SeedEvent {
        long personId;
        String time;
        String type;
    }

    private static class Event {
        long id;
        Person person;
        String type;
        LocalDateTime utc;
        long zone;
        String lat;
        String lon;
        String address;
        String status;
    }

    private static class Device {
        String userName;
        String password;
        Person person;
        String token;
        Instant tokenExpires;
    }
}

// Stand-in for the standard attendance server: a small working replacement written from this
// project's calls (StandardDataService and AdministratorServiceProxy).
package standin.standard;

import com.pelnenor.ncheck_personal.dataService.bo.Device;
import com.pelnenor.ncheck_personal.dataService.bo.Event;
import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.User;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.common.UserStatus;
import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskInstanceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.view.ActiveUserView;
import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheck_personal.util.PasswordUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves the administrator service calls of the app over HTTPS on loopback, with users, devices
 * and event logs held in memory and seeded from standard-server.txt, and answers server discovery
 * on UDP port 35891. Replies are XML as the app's CustomXmlConverter and XmlFormatterUtil read
 * them; bodies are the app's own bo classes written by Simple XML.
 * <p/>
 * The version check and device registration take any Basic credentials (the registration body
 * carries the login name and password hash); every other call needs user name "user" with the
 * password "user" (the service's default account, which AdministratorServiceProxy uses) or the
 * code of a registered device.
 */
public class StandardServer {

    private static final String SERVICE = "/ncheck/IAdministratorService/";
    private static final int DISCOVERY_PORT = 35891;
    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private static StandardServer running;

    private final HttpsServer server;
    private final Persister persister = new Persister();
    private String version;
    private final Map<String, ActiveUserView> users = new LinkedHashMap<String, ActiveUserView>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** Registered devices by code. */
    private final Map<String, Device> devices = new HashMap<String, Device>();
    /** Descriptions of the events: 1 check-in, 2 check-out. */
    private final Map<Long, String> events = new HashMap<Long, String>();
    /** Ids of the personnel devices attached to each user, by user id. */
    private final Map<Long, Set<String>> personnelDevices = new HashMap<Long, Set<String>>();
    /** Event logs of all users in time order. */
    private final List<EventLogView> eventLogs = new ArrayList<EventLogView>();

    /**
     * Starts the stand-in on the given HTTPS port (8443 when none is given) until the process ends.
     */
    public static void main(String[] args) throws Exception {
        StandardServer server = new StandardServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Standard server stand-in: https://127.0.0.1:" + server.getPort()
                + " (type 127.0.0.1:" + server.getPort() + " as the server URL), discovery on UDP " + DISCOVERY_PORT);
    }

    /**
     * For tests: starts the stand-in on a free port the first time and returns the running one.
     */
    public static synchronized StandardServer startOnce() throws Exception {
        if (running == null) {
            running = new StandardServer(0);
        }
        return running;
    }

    public StandardServer(int port) throws Exception {
        events.put(1L, "Check In");
        events.put(2L, "Check Out");
        load();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(SERVICE, exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "");
            }
        });
        server.start();
        final DatagramSocket discovery = new DatagramSocket(DISCOVERY_PORT, InetAddress.getLoopbackAddress());
        Thread responder = new Thread(() -> answerDiscovery(discovery), "standard-server-discovery");
        responder.setDaemon(true);
        responder.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Sets a user's status, as an administrator of the server would.
     */
    public synchronized void setUserStatus(String loginName, UserStatus status) {
        users.get(loginName).setStatus(status);
    }

    /**
     * A certificate for localhost and 127.0.0.1, made by the JDK's keytool into a temporary
     * keystore.
     */
    private static SSLContext sslContext() throws Exception {
        File keystore = File.createTempFile("standard-server", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", new String(KEYSTORE_PASSWORD),
                "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * The client sends two bytes and then a text; the answer holds that text and the HTTPS port.
     */
    private void answerDiscovery(DatagramSocket socket) {
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if (request.getLength() > 2) {
                    byte[] answer = (new String(buffer, 2, request.getLength() - 2, StandardCharsets.US_ASCII) + " " + getPort())
                            .getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void load() throws IOException {
        InputStream in = StandardServer.class.getResourceAsStream("standard-server.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] f = line.trim().split(" +");
            if (f[0].equals("version")) {
                version = f[1];
            } else if (f[0].equals("user")) {
                ActiveUserView user = new ActiveUserView();
                user.setUserId(users.size() + 1);
                user.setLoginName(f[1]);
                user.setFirstName(f[3]);
                user.setLastName(f[4]);
                user.setStatus(UserStatus.valueOf(f[5]));
                user.setPhoto(StandardServer.class.getResourceAsStream(f[6]).readAllBytes());
                user.setAllRestrictedLocations(new ArrayList<GeoLocation>());
                users.put(f[1], user);
                passwords.put(f[1], f[2]);
            } else if (f[0].equals("location")) {
                List<GeoLocation> locations = users.get(f[1]).getAllRestrictedLocations();
                GeoLocation location = new GeoLocation();
                location.setLocationId(locations.size() + 1);
                location.setLat(Float.parseFloat(f[2]));
                location.setLon(Float.parseFloat(f[3]));
                location.setRestrictedRadius(Integer.parseInt(f[4]));
                location.setAllowBypass(Boolean.parseBoolean(f[5]));
                location.setDescription(f[6]);
                locations.add(location);
            } else if (f[0].equals("event")) {
                addEventLog(users.get(f[1]), Long.parseLong(f[2]), date(LocalDateTime.parse(f[3])), null);
            }
        }
    }

    private EventLogView addEventLog(ActiveUserView user, long eventId, Date time, String address) {
        EventLogView log = new EventLogView();
        log.setEventLogId(eventLogs.size() + 1);
        log.setEventId(eventId);
        log.setDescription(events.get(eventId));
        log.setTimeStamp(time);
        log.setAddress(address);
        log.setUserId(user.getUserId());
        log.setLoginName(user.getLoginName());
        log.setUserName(user.getFirstName() + " " + user.getLastName());
        eventLogs.add(log);
        return log;
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String call = exchange.getRequestURI().getPath().substring(SERVICE.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Element request = body.length > 0 ? DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement() : null;
        String[] credentials = credentials(exchange.getRequestHeaders().getFirst("Authorization"));
        boolean authorized = credentials[0].equals("user") && (credentials[1].equals("user") || devices.containsKey(credentials[1]));
        if (call.equals("version/isVersionSupported")) {
            send(exchange, 200, bare(ReturnCode.Ok, "<ReturnValue>" + (compareVersions(query.get("version"), version) <= 0) + "</ReturnValue>"));
        } else if (call.startsWith("userdevices/") && request != null) {
            send(exchange, 200, wrapped("PutDeviceByUser", putDeviceByUser(request)));
        } else if (call.equals("users/info/params") && authorized) {
            send(exchange, 200, userInfo(query.get("userName"), query.get("deviceCode")));
        } else if (call.equals("VerifyUser") && request != null && authorized) {
            send(exchange, 200, wrapped("VerifyUser", verifyUser(request)));
        } else if (call.equals("eventLogs/update") && request != null && authorized) {
            EventLogView log = eventLog(text(request, "EventLogId"));
            TaskEnrollEventData data = new TaskEnrollEventData();
            if (log != null) {
                log.setDescription(text(request, "Description"));
                data.setInsertedId(log.getEventLogId());
                data.setStatus(TaskEnrollmentStatusCode.Success);
            }
            send(exchange, 200, wrapped("UpdateEventLog", log != null ? code(ReturnCode.Ok) + value(data) : code(ReturnCode.Error)));
        } else if (call.startsWith("eventLogs/") && authorized) {
            EventLogView log = eventLog(call.substring("eventLogs/".length()));
            send(exchange, 200, bare(log != null ? ReturnCode.Ok : ReturnCode.Error, log != null ? value(log) : null));
        } else if (call.equals("raweventLogviews/rangefortask") && authorized) {
            send(exchange, 200, bare(ReturnCode.Ok, eventLogViews(query)));
        } else if (call.equals("usergroups/users") && authorized) {
            ActiveUserView user = users.get(query.get("userName"));
            send(exchange, 200, bare(user != null ? ReturnCode.Ok : ReturnCode.UserNotFound,
                    user != null ? value(listedUser(user, Boolean.parseBoolean(query.get("loadImage")))) : null));
        } else if (call.equals("devices") && authorized) {
            Device device = devices.get(query.get("deviceCode"));
            send(exchange, 200, bare(device != null ? ReturnCode.Ok : ReturnCode.DeviceNotFound, device != null ? value(device) : null));
        } else if (call.equals("events/description") && authorized) {
            boolean known = events.containsKey(Long.valueOf(query.get("eventId")));
            if (known) {
                events.put(Long.valueOf(query.get("eventId")), query.get("description"));
            }
            send(exchange, 200, bare(ReturnCode.Ok, "<ReturnValue>" + known + "</ReturnValue>"));
        } else if (call.matches("users/\\d+/personelDevices") && authorized) {
            send(exchange, 200, personnelDevice(pathUser(call), request, query.get("deviceId")));
        } else if (call.matches("users/\\d+/markAttendance") && request != null && authorized) {
            send(exchange, 200, wrapped("MarkAttendanceFromDevice", markAttendance(pathUser(call), request)));
        } else if (call.equals("SelfEnroll") && request != null && authorized) {
            send(exchange, 200, wrapped("SelfEnroll", selfEnroll(request)));
        } else {
            send(exchange, authorized ? 404 : 401, "");
        }
    }

    /**
     * Registers the entity's device code for the user whose login name and password hash match.
     */
    private String putDeviceByUser(Element request) throws Exception {
        String loginName = text(request, "loginName");
        ActiveUserView user = users.get(loginName);
        TaskEnrollmentStatusCode state = TaskEnrollmentStatusCode.Success;
        if (user == null) {
            state = TaskEnrollmentStatusCode.UserNotFound;
        } else if (!passwordMatches(loginName, text(request, "password"))) {
            state = TaskEnrollmentStatusCode.VerificationFailed;
        } else if (user.getStatus() == UserStatus.Blocked) {
            state = TaskEnrollmentStatusCode.UserBlocked;
        }
        Device device = new Device();
        if (state == TaskEnrollmentStatusCode.Success) {
            device.setDeviceId(devices.size() + 1);
            device.setDeviceCode(text(request, "DeviceCode"));
            device.setDescription(text(request, "Description"));
            device.setStatus(DeviceStatus.Active);
            devices.put(device.getDeviceCode(), device);
        }
        return code(ReturnCode.Ok) + value(device).replace("</ReturnValue>", "<TaskState>" + state + "</TaskState></ReturnValue>");
    }

    private String userInfo(String loginName, String deviceCode) throws Exception {
        ActiveUserView user = users.get(loginName);
        if (!devices.containsKey(deviceCode)) {
            return bare(ReturnCode.DeviceNotFound, null);
        }
        if (user == null) {
            return bare(ReturnCode.UserNotFound, null);
        }
        List<EventLogView> logs = logsOf(user.getUserId());
        EventLogView last = logs.isEmpty() ? null : logs.get(logs.size() - 1);
        user.setLastEventId(last != null ? last.getEventId() : 0);
        // .NET's smallest date stands for "never".
        user.setLastLogTime(last != null ? last.getTimeStamp() : new GregorianCalendar(1, 0, 1).getTime());
        return bare(ReturnCode.Ok, value(user));
    }

    /**
     * Why a picture of this user is refused (unknown, blocked, no readable picture), or null.
     */
    private static TaskEnrollmentStatusCode refusal(ActiveUserView user, byte[] image) throws IOException {
        if (user == null) {
            return TaskEnrollmentStatusCode.UserNotFound;
        } else if (user.getStatus() == UserStatus.Blocked) {
            return TaskEnrollmentStatusCode.UserBlocked;
        } else if (image.length == 0 || ImageIO.read(new ByteArrayInputStream(image)) == null) {
            return TaskEnrollmentStatusCode.VerificationFailed;
        }
        return null;
    }

    /**
     * Records a check-in after a check-out and the reverse, for the registered device's user.
     */
    private String verifyUser(Element request) throws Exception {
        if (!devices.containsKey(text(request, "deviceCode"))) {
            return code(ReturnCode.DeviceNotFound);
        }
        ActiveUserView user = users.get(text(request, "LoginName"));
        TaskEnrollEventData data = new TaskEnrollEventData();
        byte[] image = text(request, "IdentificationValue") == null ? new byte[0]
                : Base64.getMimeDecoder().decode(text(request, "IdentificationValue"));
        data.setStatus(refusal(user, image));
        if (data.getStatus() == null) {
            List<EventLogView> logs = logsOf(user.getUserId());
            long eventId = !logs.isEmpty() && logs.get(logs.size() - 1).getEventId() == 1 ? 2 : 1;
            EventLogView log = addEventLog(user, eventId, new Date(), text(request, "address"));
            Event event = new Event();
            event.setEventId(eventId);
            event.setDescription(log.getDescription());
            List<Event> events = new ArrayList<Event>();
            events.add(event);
            data.setStatus(TaskEnrollmentStatusCode.EnrolledForEvent);
            data.setEvents(events);
            data.setInsertedId(log.getEventLogId());
            data.setUserId(user.getUserId());
            data.setLoginName(user.getLoginName());
            data.setUserName(log.getUserName());
            data.setTimeStamp(log.getTimeStamp());
            data.setPhoto(Base64.getEncoder().encodeToString(user.getPhoto()));
            logs.add(log);
            LocalDate today = LocalDate.now();
            data.setDailyWork(duration(workedSeconds(logs, today, today)));
            data.setWeeklyWork(duration(workedSeconds(logs, today.with(DayOfWeek.MONDAY), today)));
            data.setMonthlyWork(duration(workedSeconds(logs, today.withDayOfMonth(1), today)));
        }
        return code(ReturnCode.Ok) + value(data);
    }

    /**
     * Stores the identification picture as the photo of the known user, who must be active, from
     * a registered device.
     */
    private String selfEnroll(Element request) throws Exception {
        if (!devices.containsKey(text(request, "deviceCode"))) {
            return code(ReturnCode.DeviceNotFound);
        }
        ActiveUserView user = users.get(text(request, "LoginName"));
        TaskEnrollEventData data = new TaskEnrollEventData();
        byte[] image = text(request, "IdentificationValue") == null ? new byte[0]
                : Base64.getMimeDecoder().decode(text(request, "IdentificationValue"));
        data.setStatus(refusal(user, image));
        if (data.getStatus() == null) {
            user.setPhoto(image);
            data.setStatus(TaskEnrollmentStatusCode.Success);
            data.setUserId(user.getUserId());
            data.setLoginName(user.getLoginName());
            data.setUserName(user.getFirstName() + " " + user.getLastName());
        }
        return code(ReturnCode.Ok) + value(data);
    }

    /**
     * Without a body, whether the personnel device is attached to the user; with one, attaches
     * the body's device when the body's password hash is the user's.
     */
    private String personnelDevice(ActiveUserView user, Element request, String deviceId) {
        Set<String> attached = user != null ? personnelDevices.computeIfAbsent(user.getUserId(), id -> new HashSet<String>())
                : new HashSet<String>();
        if (request == null) {
            return bare(ReturnCode.Ok, "<ReturnValue>" + attached.contains(deviceId) + "</ReturnValue>");
        }
        boolean attach = user != null && passwordMatches(user.getLoginName(), text(request, "password"));
        if (attach) {
            attached.add(text(request, "deviceId"));
        }
        return wrapped("AttachPersonnelDeviceToUser", code(ReturnCode.Ok) + "<ReturnValue>" + attach + "</ReturnValue>");
    }

    /**
     * Records a check-in after a check-out and the reverse for an active user, from a personnel
     * device attached to the user.
     */
    private String markAttendance(ActiveUserView user, Element request) {
        boolean marked = user != null && user.getStatus() == UserStatus.Active
                && personnelDevices.getOrDefault(user.getUserId(), new HashSet<String>()).contains(text(request, "deviceId"));
        if (marked) {
            List<EventLogView> logs = logsOf(user.getUserId());
            addEventLog(user, !logs.isEmpty() && logs.get(logs.size() - 1).getEventId() == 1 ? 2 : 1, new Date(), null);
        }
        return code(ReturnCode.Ok) + "<ReturnValue>" + marked + "</ReturnValue>";
    }

    /**
     * One day's event logs of a user, each with the log that pairs with it (-1 for none) and its
     * task instance status. From and to carry the same date-time; the day is taken from the date.
     * Start index and count -1 mean all.
     */
    private String eventLogViews(Map<String, String> query) throws Exception {
        LocalDate day = LocalDateTime.parse(query.get("from")).toLocalDate();
        List<EventLogView> logs = logsOf(Long.parseLong(query.get("userId")));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < logs.size(); i++) {
            EventLogView log = logs.get(i);
            if (localDate(log.getTimeStamp()).equals(day)) {
                EventLogView partner = partner(logs, i);
                boolean checkIn = log.getEventId() == 1;
                log.setPreviousEventLogId(!checkIn && partner != null ? partner.getEventLogId() : -1);
                log.setNextEventLogId(checkIn && partner != null ? partner.getEventLogId() : -1);
                log.setTaskInstanceStatus(partner != null ? TaskInstanceStatus.Valid
                        : !checkIn ? TaskInstanceStatus.DoesNotStartFromFirst
                        : i == logs.size() - 1 ? TaskInstanceStatus.CheckedIn : TaskInstanceStatus.SequenceNotFinished);
                rows.add(toXml(log));
            }
        }
        int startIndex = Integer.parseInt(query.get("startIndex"));
        int count = Integer.parseInt(query.get("count"));
        if (startIndex >= 0 && count >= 0) {
            rows = rows.subList(Math.min(startIndex, rows.size()), Math.min(startIndex + count, rows.size()));
        }
        return "<ReturnValue>" + String.join("", rows) + "</ReturnValue>";
    }

    /**
     * The check-out right after a check-in, or the check-in right before a check-out; null when
     * there is none.
     */
    private static EventLogView partner(List<EventLogView> logs, int i) {
        int j = logs.get(i).getEventId() == 1 ? i + 1 : i - 1;
        return j >= 0 && j < logs.size() && logs.get(j).getEventId() != logs.get(i).getEventId() ? logs.get(j) : null;
    }

    /**
     * Time between paired check-ins and check-outs, for check-ins from the first to the last day.
     */
    private static long workedSeconds(List<EventLogView> logs, LocalDate first, LocalDate last) {
        long seconds = 0;
        for (int i = 0; i < logs.size(); i++) {
            LocalDate day = localDate(logs.get(i).getTimeStamp());
            EventLogView partner = partner(logs, i);
            if (logs.get(i).getEventId() == 1 && partner != null && !day.isBefore(first) && !day.isAfter(last)) {
                seconds += (partner.getTimeStamp().getTime() - logs.get(i).getTimeStamp().getTime()) / 1000;
            }
        }
        return seconds;
    }

    private List<EventLogView> logsOf(long userId) {
        List<EventLogView> logs = new ArrayList<EventLogView>();
        for (EventLogView log : eventLogs) {
            if (log.getUserId() == userId) {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * The user of a "users/{userId}/..." call, or null.
     */
    private ActiveUserView pathUser(String call) {
        for (ActiveUserView user : users.values()) {
            if (String.valueOf(user.getUserId()).equals(call.split("/")[1])) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user as the user list gives it, with the photo only when asked for.
     */
    private static User listedUser(ActiveUserView view, boolean loadImage) {
        User user = new User();
        user.setUserId(view.getUserId());
        user.setLoginName(view.getLoginName());
        user.setFirstName(view.getFirstName());
        user.setLastName(view.getLastName());
        user.setStatus(view.getStatus());
        user.setPhoto(loadImage ? view.getPhoto() : null);
        return user;
    }

    /**
     * Whether the Base64 password hash sent is that of the user's password.
     */
    private boolean passwordMatches(String loginName, String hash) {
        return passwords.containsKey(loginName) && hash.trim().equals(
                Base64.getEncoder().encodeToString(PasswordUtil.convertToHashByteAscii(passwords.get(loginName))));
    }

    private EventLogView eventLog(String id) {
        for (EventLogView log : eventLogs) {
            if (String.valueOf(log.getEventLogId()).equals(id)) {
                return log;
            }
        }
        return null;
    }

    /**
     * Durations as .NET writes them, in whole seconds: PT#H#M#S.
     */
    private static String duration(long seconds) {
        return "PT" + seconds / 3600 + "H" + seconds / 60 % 60 + "M" + seconds % 60 + "S";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Text of the first element of that name in the request, or null.
     */
    private static String text(Element request, String name) {
        NodeList nodes = request.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    /**
     * User name and password of a Basic Authorization header; empty when there is none.
     */
    private static String[] credentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return new String[] { "", "" };
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return (credentials.contains(":") ? credentials : credentials + ":").split(":", 2);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return query;
    }

    /**
     * BARE reply: a root whose children are Code and, with a value, ReturnValue.
     */
    private static String bare(ReturnCode code, String value) {
        return "<Reply>" + code(code) + (value != null ? value : "") + "</Reply>";
    }

    /**
     * WRAPPED reply: the root, its first child (with no text between them) and in it Code and
     * ReturnValue.
     */
    private static String wrapped(String method, String codeAndValue) {
        return "<" + method + "Response><" + method + "Result>" + codeAndValue + "</" + method + "Result></" + method + "Response>";
    }

    private static String code(ReturnCode code) {
        return "<Code>" + code + "</Code>";
    }

    /**
     * The object as Simple XML writes it, with its root renamed to ReturnValue.
     */
    private String value(Object o) throws Exception {
        return toXml(o).replaceFirst("^<\\w+", "<ReturnValue").replaceFirst("</\\w+>\\s*$", "</ReturnValue>");
    }

    private String toXml(Object o) throws Exception {
        StringWriter xml = new StringWriter();
        persister.write(o, xml);
        return xml.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

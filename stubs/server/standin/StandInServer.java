/*
 * Stand-in for the provider's account gateway (/dnsnet/) and its streaming middleware (/smw/),
 * which can't be reached from here: one small HTTP server on a free loopback port, written from
 * what the app's DNSNetApiManager and SmwApiManager send and what their callers read. Its data
 * comes from stubs/data (system property standin.data) and is kept in memory: accounts with PIN
 * (printed to this log in place of an e-mail), password, vouchers, sessions, home zone and
 * packages; channels, shows generated from the clock, config texts, streaming links, recordings
 * per user, and placeholder images and a small media file, both made in code.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final Type STRINGS = new TypeToken<Map<String, String>>() {}.getType();
    /** Show times as the app's ApiManager.sGson reads them: ISO-8601 with offset, no millis. */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** recordProgramStartTime, in UTC. */
    private static final DateTimeFormatter RECORD_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /** From this local midnight on, each channel repeats the shows of the data file, starting at its own one. */
    private static final long EPOCH = LocalDate.of(2020, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Offset of nPVR in a usage rights string; the location adds 0 in home or 8 outside, HD adds 4. */
    private static final int NPVR = 2;

    private static StandInServer sInstance;

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final HttpServer server;
    private final String smw;
    private final String dnsnet;
    private final Account newAccount;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session token to e-mail. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Voucher code to the id of the package it unlocks. */
    private final Map<String, String> vouchers;
    private final Set<String> usedVouchers = new HashSet<>();
    private final List<Pack> packages;
    private final List<ChannelData> channels;
    private final List<ShowData> shows;
    private final Map<String, String> config;
    /** Middleware user id (MD5 of the e-mail) to its recordings. */
    private final Map<String, List<Recording>> recordings = new HashMap<>();
    private final byte[] media = wav();
    private long nextRecordingId = 1;
    private boolean homeZone = true;
    /** Added to the clock when a recording is made. */
    private long recordingClockOffset;

    static class Account {
        String email;
        String password;
        String pin;
        Set<String> tags;
        List<String> packages;
        int recordingMinutes;
        /** Install id (udid) to device id. */
        Map<String, String> devices = new HashMap<>();
    }

    static class AccountsFile {
        Account newAccount;
        List<Account> accounts;
    }

    static class Pack {
        String pid;
        String name;
        String price;
        List<Integer> channels;
    }

    static class ChannelData {
        int id;
        String name;
        int order;
        boolean hd;
        boolean timeshift;
        boolean recorded;
        boolean inHomeOnly;
        String channelLogo;
        String previewImage;
    }

    static class ShowData {
        String formatTitle;
        String title;
        String description;
        int minutes;
        int ageRating;
        String usageRights;
    }

    static class Text {
        String content;
        String lang = "de";

        Text(String content) {
            this.content = content;
        }
    }

    static class Show {
        String showId;
        int channelId;
        String start;
        String end;
        Text title;
        Text formatTitle;
        Text description;
        String imageUrl;
        int ageRating;
        String duration;
        String usageRights;
        transient long startMs;
        transient long endMs;
    }

    static class Recording {
        long id;
        long creationTime;
        String status;
        String userId;
        int channelId;
        String gracenoteId;
        long programStartTime;
        int durationMinutes;
        String title;
        String description;
        String usageRights;
        String imageUrl;
        long expirationTime;
        RecordingData recordingData = new RecordingData();
        transient long endMs;
        transient boolean hd;
        transient boolean failed;
    }

    static class RecordingData {
        boolean playAllowed;
        String playDisallowedReason;
        String streamUrl;
        boolean useDRM;
    }

    private StandInServer(Path data) throws IOException {
        AccountsFile file = read(data, "accounts.json", AccountsFile.class);
        newAccount = file.newAccount;
        for (Account account : file.accounts) {
            accounts.put(account.email, account);
        }
        vouchers = read(data, "vouchers.json", STRINGS);
        packages = read(data, "packages.json", new TypeToken<List<Pack>>() {}.getType());
        channels = read(data, "channels.json", new TypeToken<List<ChannelData>>() {}.getType());
        shows = read(data, "shows.json", new TypeToken<List<ShowData>>() {}.getType());
        config = read(data, "config.json", STRINGS);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        smw = base + "smw/";
        dnsnet = base + "dnsnet/";
        for (ChannelData channel : channels) {
            channel.channelLogo = smw + "images/logo-" + channel.id + ".png";
            channel.previewImage = smw + "images/preview-" + channel.id + ".png";
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once and points the app at it through the system properties
     * mobiletv.smw.url and mobiletv.dnsnet.url. The app reads them once, when its API classes
     * load, so later calls return the server already running.
     */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer(Paths.get(System.getProperty("standin.data", "stubs/data")));
            System.setProperty("mobiletv.smw.url", sInstance.smw);
            System.setProperty("mobiletv.dnsnet.url", sInstance.dnsnet);
        }
        return sInstance;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start();
        System.out.println("mobiletv.smw.url=" + server.smw);
        System.out.println("mobiletv.dnsnet.url=" + server.dnsnet);
    }

    /** The PIN last issued for the e-mail, or null when none is open. */
    public synchronized String lastPin(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.pin;
    }

    /** Whether callers count as being in the provider's home network (at first they do). */
    public synchronized void setHomeZone(boolean atHome) {
        homeZone = atHome;
    }

    /** Recordings added from now on count as made that many days earlier (0: now), as when they were made weeks ago. */
    public synchronized void setRecordingDaysAgo(int days) {
        recordingClockOffset = -days * DAY;
    }

    /** Ends every session, as when they expire: the next ping answers "relogin". */
    public synchronized void endSessions() {
        sessions.clear();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().substring(1).split("/", -1);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path[0].equals("dnsnet")) {
                gateway(ex, String.join("/", Arrays.copyOfRange(path, 1, path.length)), body);
            } else if (path[0].equals("smw") && path.length > 1) {
                middleware(ex, path, body);
            } else {
                fail(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            fail(ex, 500, e.toString());
        }
    }

    private void gateway(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> in = body.isEmpty() ? new HashMap<>() : gson.fromJson(body, STRINGS);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String token = auth.replaceFirst("^Bearer ", "");
        Account session = accounts.get(sessions.get(token));
        String email = in.get("email");
        Account account = accounts.get(email);
        switch (path) {
            case "account/register":
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    fail(ex, 400, "Invalid e-mail address");
                } else if (account != null && account.password != null) {
                    fail(ex, 409, "E-mail address already registered");
                } else {
                    account = gson.fromJson(gson.toJson(newAccount), Account.class);
                    account.email = email;
                    accounts.put(email, account);
                    newPin(account);
                    ok(ex, true);
                }
                break;
            case "account/pin":
            case "account/password":
                String password = in.get("password");
                if (account == null || account.pin == null || !account.pin.equals(in.get("pin"))) {
                    fail(ex, 403, "Wrong PIN");
                } else if (path.equals("account/pin")) {
                    ok(ex, true);
                } else if (password == null || password.length() < 4) {
                    fail(ex, 400, "The password needs at least 4 characters");
                } else {
                    account.password = password;
                    account.pin = null;
                    ok(ex, true);
                }
                break;
            case "account/password/reset":
                if (account == null || account.password == null) {
                    fail(ex, 404, "Unknown e-mail address");
                } else {
                    newPin(account);
                    ok(ex, true);
                }
                break;
            case "account/voucher":
                String code = String.valueOf(in.get("voucher")).toUpperCase(Locale.ROOT);
                if (account == null) {
                    fail(ex, 404, "Unknown e-mail address");
                } else if (!vouchers.containsKey(code)) {
                    fail(ex, 404, "Unknown voucher code");
                } else if (!usedVouchers.add(code)) {
                    fail(ex, 409, "This voucher code has already been used");
                } else {
                    if (!account.packages.contains(vouchers.get(code))) {
                        account.packages.add(vouchers.get(code));
                    }
                    ok(ex, true);
                }
                break;
            case "session/login":
                login(ex, auth, form(ex.getRequestURI().getRawQuery()).get("udid"));
                break;
            case "session/logout":
                if (session == null) {
                    fail(ex, 401, "relogin");
                } else {
                    sessions.remove(token);
                    ok(ex, true);
                }
                break;
            case "session/ping":
                if (session == null) {
                    fail(ex, 401, "relogin");
                } else {
                    ok(ex, true);
                }
                break;
            case "homezone":
                ok(ex, homeZone);
                break;
            case "packages":
                if (session == null) {
                    fail(ex, 401, "relogin");
                } else {
                    json(ex, 200, Map.of("result", true, "packages", packagesOf(session)));
                }
                break;
            default:
                fail(ex, 404, "Not found");
        }
    }

    private void newPin(Account account) {
        account.pin = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("PIN for " + account.email + ": " + account.pin);
    }

    /** Basic "email:password" gives a new session and the device id of this install. */
    private void login(HttpExchange ex, String auth, String udid) throws IOException {
        String[] credentials = auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)
                : new String[] {""};
        Account account = accounts.get(credentials[0]);
        if (account == null || account.password == null || credentials.length < 2 || !account.password.equals(credentials[1])) {
            json(ex, 401, Map.of("success", false));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.email);
        String deviceId = account.devices.computeIfAbsent(String.valueOf(udid), u -> UUID.randomUUID().toString());
        json(ex, 200, Map.of("success", true, "deviceId", deviceId, "token", token, "tags", account.tags));
    }

    private List<Map<String, Object>> packagesOf(Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Pack pack : packages) {
            List<Map<String, Object>> packChannels = new ArrayList<>();
            for (int id : pack.channels) {
                packChannels.add(Map.of("cid", "c" + id, "name", channel(id).name, "pos", packChannels.size() + 1));
            }
            list.add(Map.of("pid", pack.pid, "name", pack.name, "subscribed", account.packages.contains(pack.pid),
                    "price", pack.price, "channels", packChannels));
        }
        return list;
    }

    private List<ChannelData> subscribed(Account account) {
        List<ChannelData> list = new ArrayList<>();
        for (Pack pack : packages) {
            for (int id : pack.channels) {
                if (account.packages.contains(pack.pid) && !list.contains(channel(id))) {
                    list.add(channel(id));
                }
            }
        }
        return list;
    }

    private ChannelData channel(int id) {
        for (ChannelData channel : channels) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    private void middleware(HttpExchange ex, String[] path, String body) throws IOException {
        switch (path[1]) {
            case "config":
                if (config.containsKey(path[2])) {
                    json(ex, 200, Map.of("key", path[2], "value", config.get(path[2])));
                } else {
                    fail(ex, 404, "Unknown key");
                }
                break;
            case "channels":
                List<ChannelData> list = new ArrayList<>();
                for (String id : path[2].split(",")) {
                    ChannelData channel = id.matches("\\d+") ? channel(Integer.parseInt(id)) : null;
                    if (channel != null) {
                        list.add(channel);
                    }
                }
                if (path.length == 3) {
                    json(ex, 200, list);
                } else {
                    // channels/{ids}/shows: the next 24 hours; .../startts/{ms}/endts/{ms}: that window
                    long from = path.length == 8 ? Long.parseLong(path[5]) : System.currentTimeMillis();
                    long to = path.length == 8 ? Long.parseLong(path[7]) : from + DAY;
                    List<Show> result = new ArrayList<>();
                    for (ChannelData channel : list) {
                        result.addAll(schedule(channel, from, to));
                    }
                    json(ex, 200, result);
                }
                break;
            case "getStreamingLinks":
                links(ex, form(body));
                break;
            case "recordings":
                recordings(ex, path, form(ex.getRequestURI().getRawQuery()));
                break;
            case "images":
                send(ex, 200, "image/png", png(path[2]));
                break;
            case "media":
                send(ex, 200, "audio/wav", media);
                break;
            default:
                fail(ex, 404, "Not found");
        }
    }

    /** The shows of a channel that overlap [from, to). */
    private List<Show> schedule(ChannelData channel, long from, long to) {
        long cycle = 0;
        for (ShowData data : shows) {
            cycle += data.minutes * MINUTE;
        }
        long time = EPOCH + Math.floorDiv(from - EPOCH, cycle) * cycle;
        List<Show> list = new ArrayList<>();
        for (int k = channels.indexOf(channel) * 5; time < to; k++) {
            int index = k % shows.size();
            ShowData data = shows.get(index);
            Show show = new Show();
            show.startMs = time;
            show.endMs = time + data.minutes * MINUTE;
            show.showId = channel.id + "-" + time / MINUTE;
            show.channelId = channel.id;
            show.start = ISO.format(Instant.ofEpochMilli(show.startMs).atZone(ZoneId.systemDefault()));
            show.end = ISO.format(Instant.ofEpochMilli(show.endMs).atZone(ZoneId.systemDefault()));
            show.title = new Text(data.title);
            show.formatTitle = new Text(data.formatTitle);
            show.description = new Text(data.description);
            show.imageUrl = smw + "images/show-" + index + ".png";
            show.ageRating = data.ageRating;
            show.duration = String.valueOf(data.minutes);
            show.usageRights = data.usageRights;
            if (show.endMs > from) {
                list.add(show);
            }
            time = show.endMs;
        }
        return list;
    }

    /** A link per subscribed channel; channels marked inHomeOnly only for the in-home access type. */
    private void links(HttpExchange ex, Map<String, String> in) throws IOException {
        Account account = user(in.get("userId"));
        if (account == null || !account.tags.contains("streamLinks")) {
            fail(ex, 403, "No streams for this user");
            return;
        }
        boolean inHome = "DNSNET".equals(in.get("accessType"));
        List<Map<String, Object>> links = new ArrayList<>();
        for (ChannelData channel : subscribed(account)) {
            if (inHome || !channel.inHomeOnly) {
                links.add(Map.of("channelId", channel.id, "url", smw + "media/live-" + channel.id + ".wav?protocol="
                        + in.get("protocol") + "&accessType=" + in.get("accessType")));
            }
        }
        json(ex, 200, links);
    }

    /** recordings/user/{userId}/list, .../add, .../delete/{id}: each answers the user's whole list. */
    private void recordings(HttpExchange ex, String[] path, Map<String, String> query) throws IOException {
        String userId = path[3];
        Account account = user(userId);
        if (account == null || !account.tags.contains("npvr")) {
            json(ex, 403, Map.of("error", "Recordings are not booked"));
            return;
        }
        List<Recording> list = recordings.computeIfAbsent(userId, id -> new ArrayList<>());
        if (path[4].equals("add")) {
            ChannelData channel = channel(Integer.parseInt(query.get("recordChannelId")));
            long start = LocalDateTime.parse(query.get("recordProgramStartTime"), RECORD_TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
            Show show = channel == null ? null : schedule(channel, start, start + 1).get(0);
            if (show == null || show.startMs != start || !channel.recorded || !subscribed(account).contains(channel)
                    || !(allowed(show.usageRights, true, channel.hd) || allowed(show.usageRights, false, channel.hd))) {
                json(ex, 403, Map.of("error", "This show cannot be recorded"));
                return;
            }
            if (list.stream().noneMatch(r -> r.channelId == channel.id && r.programStartTime == start)) {
                Recording recording = new Recording();
                recording.id = nextRecordingId++;
                recording.creationTime = System.currentTimeMillis() + recordingClockOffset;
                recording.userId = userId;
                recording.channelId = channel.id;
                recording.gracenoteId = show.showId;
                recording.programStartTime = start;
                recording.durationMinutes = (int) ((show.endMs - start) / MINUTE);
                recording.title = show.formatTitle.content;
                recording.description = show.description.content;
                recording.usageRights = show.usageRights;
                recording.imageUrl = show.imageUrl;
                recording.expirationTime = show.endMs + 30 * DAY;
                recording.recordingData.streamUrl = smw + "media/recording-" + recording.id + ".wav";
                recording.endMs = show.endMs;
                recording.hd = channel.hd;
                // Past the account's minutes the recording is kept as failed.
                recording.failed = usedMinutes(list) + recording.durationMinutes > account.recordingMinutes;
                list.add(recording);
            }
        } else if (path[4].equals("delete") && !list.removeIf(r -> r.id == Long.parseLong(path[5]))) {
            json(ex, 404, Map.of("error", "Unknown recording"));
            return;
        }
        boolean inHome = "DNSNET".equals(query.get("accessType"));
        for (Recording recording : list) {
            recording.status = recording.failed ? "FAILED" : recording.endMs > System.currentTimeMillis() ? "WAITING" : "AVAILABLE";
            recording.recordingData.playAllowed = allowed(recording.usageRights, inHome, recording.hd);
            recording.recordingData.playDisallowedReason = recording.recordingData.playAllowed ? null : "NOT_ALLOWED_FOR_LOCATION";
        }
        int used = usedMinutes(list);
        json(ex, 200, Map.of("recordings", list, "accountDurationMinutes", account.recordingMinutes,
                "usedDurationMinutes", used, "availableDurationMinutes", Math.max(0, account.recordingMinutes - used)));
    }

    private static int usedMinutes(List<Recording> list) {
        return list.stream().filter(r -> !r.failed).mapToInt(r -> r.durationMinutes).sum();
    }

    /** nPVR right of a usage rights string, one '0'/'1' per location, frame size and usage. */
    private static boolean allowed(String rights, boolean inHome, boolean hd) {
        int pos = (inHome ? 0 : 8) + (hd ? 4 : 0) + NPVR;
        return pos < rights.length() && rights.charAt(pos) == '1';
    }

    /** The account whose middleware user id (MD5 of the e-mail, as the app sends it) is given. */
    private Account user(String userId) {
        for (Account account : accounts.values()) {
            if (md5(account.email).equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            map.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private <T> T read(Path dir, String name, Type type) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), type);
    }

    private void ok(HttpExchange ex, boolean success) throws IOException {
        json(ex, 200, Map.of("success", success, "error", ""));
    }

    private void fail(HttpExchange ex, int code, String error) throws IOException {
        json(ex, code, Map.of("success", false, "error", error));
    }

    private void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** A 160x90 PNG in one colour taken from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[160 * 90];
        Arrays.fill(pixels, name.hashCode() & 0xffffff);
        image.setRGB(0, 0, 160, 90, pixels, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Two seconds of a 440 Hz tone: 8 kHz, 8 bit, mono WAV. */
    private static byte[] wav() {
        int rate = 8000;
        int samples = 2 * rate;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            buffer.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return buffer.array();
    }
}

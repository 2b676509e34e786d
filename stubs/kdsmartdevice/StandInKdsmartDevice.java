/*
 * Stand-in for a field device running the KDSmart app, which can't be had here. It plays one device for
 * the trial exchange of 010_kdxchange, on 127.0.0.1 only:
 * - it announces itself to the exchange server, again every RETRY_MS until the reply is ALLOWED
 *   (GET <server>/kds2x/connect?serial=&deviceName=&protocolVersion=&port=, reply ALLOWED, PENDING or
 *   BLOCKED), and again after a /disconnect;
 * - it answers what KdsmartDevicePanel and the transfer requests ask of a device:
 *   GET /get/trials/, /get/traits/, /get/tags/, /get/tagBundles/, /get/traitBundles/, /get/lockdown/,
 *   /set/lockdown/?code=NNNN (lock) or code=UNLOCK, /get/trialData/?id=N, /delete/{trials,traits,tags}/?id=..&id=..,
 *   /disconnect, and POST /post/work/ (body: a KdsmartServerResponse as JSON, the work to store),
 *   each with serial= (this device's) and, from protocol 2 on, gsonDateFormat= (the date format of the JSON).
 * Every reply is a KdsmartServerResponse as JSON, computed from the data it holds; one to a /get/, /set/lockdown/
 * or /disconnect request also states the device itself (kdsmartVersionCode, kdsmartVersionName, databaseVersion,
 * demoDatabase); a wrong serial, an unknown id or a bad request sets its errorMessage. What it is sent, told to delete or to lock is kept in memory
 * while it runs; the data folder is only read.
 *
 * The data folder holds device.json: a KdsmartServerResponse as JSON with dates as yyyy-MM-dd (trialInfos,
 * traits, tags, listOfTraitsByTraitBundleName, listOfTagsByTagBundleName, lockdownMode, kdsmartVersionCode,
 * kdsmartVersionName, databaseVersion, demoDatabase). Examples: 010_kdxchange/src/test/resources/kdsmartdevice/.
 *
 * Usage: java -cp <classpath> kdsmartdevice.StandInKdsmartDevice PORT DATA_FOLDER EXCHANGE_SERVER_URL SERIAL
 *            DEVICE_NAME [PROTOCOL_VERSION [RETRY_MS]]
 * e.g. ... 8091 010_kdxchange/src/test/resources/kdsmartdevice/deviceA http://127.0.0.1:8090 SN-A "Device A"
 * PORT 0 takes a free port; PROTOCOL_VERSION defaults to 3, RETRY_MS to 2000.
 */
package kdsmartdevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.db.util.JsonUtil;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

public class StandInKdsmartDevice extends NanoHTTPD {

    public static final String DATA_FILE = "device.json";
    public static final String DATA_DATE_FORMAT = "yyyy-MM-dd";

    private final String exchangeServerUrl;
    private final String serial;
    private final String deviceName;
    private final int protocolVersion;
    private final long retryMillis;
    private final KdsmartServerResponse data;

    private final Object connectLock = new Object();
    private volatile boolean running;
    private boolean allowed;
    private int disconnects;
    private volatile String connectReply;

    /**
     * @param port the port to listen on (0: a free one)
     * @param exchangeServerUrl base URL of the exchange server, e.g. http://127.0.0.1:8090; null: no connect
     */
    public StandInKdsmartDevice(int port, File dataFolder, String exchangeServerUrl, String serial,
            String deviceName, int protocolVersion, long retryMillis) throws IOException {
        super("127.0.0.1", port);
        this.exchangeServerUrl = exchangeServerUrl == null ? null : exchangeServerUrl.replaceAll("/+$", "");
        this.serial = serial;
        this.deviceName = deviceName;
        this.protocolVersion = protocolVersion;
        this.retryMillis = retryMillis;
        try (Reader reader = Files.newBufferedReader(new File(dataFolder, DATA_FILE).toPath())) {
            data = JsonUtil.newGsonBuilder(DATA_DATE_FORMAT).create().fromJson(reader, KdsmartServerResponse.class);
        }
        if (data == null) {
            throw new IOException("Empty " + new File(dataFolder, DATA_FILE));
        }
        data.trialInfos = data.trialInfos == null ? new ArrayList<>() : new ArrayList<>(data.trialInfos);
        data.traits = data.traits == null ? new ArrayList<>() : new ArrayList<>(data.traits);
        data.tags = data.tags == null ? new ArrayList<>() : new ArrayList<>(data.tags);
        data.listOfTraitsByTraitBundleName = copyBundles(data.listOfTraitsByTraitBundleName);
        data.listOfTagsByTagBundleName = copyBundles(data.listOfTagsByTagBundleName);
        if (data.lockdownMode == null) {
            data.lockdownMode = Boolean.FALSE;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 5) {
            System.out.println("Usage: StandInKdsmartDevice PORT DATA_FOLDER EXCHANGE_SERVER_URL SERIAL DEVICE_NAME"
                    + " [PROTOCOL_VERSION [RETRY_MS]]");
            System.exit(1);
        }
        StandInKdsmartDevice device = new StandInKdsmartDevice(Integer.parseInt(args[0]), new File(args[1]),
                args[2], args[3], args[4], args.length > 5 ? Integer.parseInt(args[5]) : 3,
                args.length > 6 ? Long.parseLong(args[6]) : 2000);
        device.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("KDSmart stand-in '" + args[4] + "' (" + args[3] + ") listening on http://127.0.0.1:"
                + device.getListeningPort() + ", connecting to " + args[2]);
    }

    /** Also starts connecting to the exchange server (start() comes here too). */
    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        if (exchangeServerUrl != null) {
            running = true;
            Thread connectThread = new Thread(this::connectLoop, "connect " + serial);
            connectThread.setDaemon(daemon);
            connectThread.start();
        }
    }

    @Override
    public void stop() {
        synchronized (connectLock) {
            running = false;
            connectLock.notifyAll();
        }
        super.stop();
    }

    /** The data this device holds, changed in place by the requests it is sent; read it under its lock. */
    public KdsmartServerResponse getData() {
        return data;
    }

    /** The last reply to a connect (ALLOWED, PENDING, BLOCKED or what went wrong); null before any or after /disconnect. */
    public String getConnectReply() {
        return connectReply;
    }

    private void connectLoop() {
        while (running) {
            int before;
            boolean needed;
            synchronized (connectLock) {
                needed = ! allowed;
                before = disconnects;
            }
            if (needed) {
                String reply = connectOnce();
                synchronized (connectLock) {
                    if (! reply.equals(connectReply)) {
                        System.out.println(deviceName + " (" + serial + ") connect: " + reply);
                    }
                    connectReply = reply;
                    // a /disconnect while connecting wins: the device connects again
                    allowed = "ALLOWED".equals(reply) && before == disconnects;
                }
            }
            synchronized (connectLock) {
                try {
                    if (running && (allowed || before == disconnects)) {
                        connectLock.wait(allowed ? 0 : retryMillis);
                    }
                }
                catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private String connectOnce() {
        try {
            URL url = new URL(exchangeServerUrl + "/kds2x/connect?serial=" + encode(serial)
                    + "&deviceName=" + encode(deviceName) + "&protocolVersion=" + protocolVersion
                    + "&port=" + getListeningPort());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try {
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return status == 200 ? text : "HTTP " + status + " " + text;
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException e) {
            return "unreachable: " + e;
        }
    }

    private void disconnected() {
        synchronized (connectLock) {
            allowed = false;
            connectReply = null;
            disconnects++;
            connectLock.notifyAll();
        }
        System.out.println(deviceName + " (" + serial + ") disconnected, connecting again");
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> params = session.getParameters();
        KdsmartServerResponse reply;
        Response.Status status = Response.Status.OK;
        try {
            String body = session.getMethod() == Method.POST ? readBody(session) : null;
            Gson gson = JsonUtil.newGsonBuilder(first(params, "gsonDateFormat")).create();
            synchronized (data) {
                if (! serial.equals(first(params, "serial"))) {
                    reply = new KdsmartServerResponse("Wrong serial: " + first(params, "serial"));
                }
                else {
                    reply = handle(session.getUri(), params, body, gson);
                    if (reply == null) {
                        status = Response.Status.NOT_FOUND;
                        reply = new KdsmartServerResponse("Unknown request: " + session.getUri());
                    }
                }
                return newFixedLengthResponse(status, "application/json", gson.toJson(reply));
            }
        }
        catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(status, "application/json",
                    new Gson().toJson(new KdsmartServerResponse("Bad request: " + e.getMessage())));
        }
    }

    private KdsmartServerResponse handle(String uri, Map<String, List<String>> params, String body, Gson gson) {
        KdsmartServerResponse reply = new KdsmartServerResponse();
        reply.kdsmartVersionCode = data.kdsmartVersionCode;
        reply.kdsmartVersionName = data.kdsmartVersionName;
        reply.databaseVersion = data.databaseVersion;
        reply.demoDatabase = data.demoDatabase;
        switch (uri) {
        case "/get/trials/":
            reply.trialInfos = data.trialInfos;
            return reply;
        case "/get/traits/":
            reply.traits = data.traits;
            return reply;
        case "/get/tags/":
            reply.tags = data.tags;
            return reply;
        case "/get/tagBundles/":
            reply.listOfTagsByTagBundleName = data.listOfTagsByTagBundleName;
            return reply;
        case "/get/traitBundles/":
            reply.listOfTraitsByTraitBundleName = data.listOfTraitsByTraitBundleName;
            return reply;
        case "/get/lockdown/":
            reply.lockdownMode = data.lockdownMode;
            return reply;
        case "/set/lockdown/":
            String code = first(params, "code");
            if ("UNLOCK".equals(code) || (code != null && code.matches("[0-9]{4}"))) {
                data.lockdownMode = ! "UNLOCK".equals(code);
                reply.lockdownMode = data.lockdownMode;
                return reply;
            }
            return new KdsmartServerResponse("Bad lockdown code: " + code);
        case "/get/trialData/":
            List<Integer> ids = ids(params);
            for (TrialInfo trialInfo : data.trialInfos) {
                if (ids.size() == 1 && ids.get(0).equals(trialInfo.trial.getTrialId())) {
                    reply.trialInfos = List.of(trialInfo);
                    reply.traits = new ArrayList<>();
                    for (Trait trait : data.traits) {
                        if (trialInfo.trialTraitIds != null && trialInfo.trialTraitIds.contains(trait.getTraitId())) {
                            reply.traits.add(trait);
                        }
                    }
                    return reply;
                }
            }
            return new KdsmartServerResponse("Unknown trial id: " + ids);
        case "/delete/trials/":
            return delete(data.trialInfos, trialInfo -> trialInfo.trial.getTrialId(), ids(params), "trial", null);
        case "/delete/traits/":
            return delete(data.traits, Trait::getTraitId, ids(params), "trait", data.listOfTraitsByTraitBundleName);
        case "/delete/tags/":
            return delete(data.tags, Tag::getTagId, ids(params), "tag", data.listOfTagsByTagBundleName);
        case "/post/work/":
            return storeWork(body == null ? null : gson.fromJson(body, KdsmartServerResponse.class));
        case "/disconnect":
        case "/disconnect/":
            disconnected();
            return reply;
        default:
            return null;
        }
    }

    /** Removes all the ids given (also from the bundles), or none when one of them is unknown. */
    private static <T> KdsmartServerResponse delete(List<T> list, Function<T, Integer> idOf, List<Integer> ids,
            String what, Map<String, List<T>> bundles) {
        Set<Integer> unknown = new LinkedHashSet<>(ids);
        for (T t : list) {
            unknown.remove(idOf.apply(t));
        }
        if (! unknown.isEmpty()) {
            return new KdsmartServerResponse("Unknown " + what + " id(s): " + unknown);
        }
        list.removeIf(t -> ids.contains(idOf.apply(t)));
        if (bundles != null) {
            bundles.values().forEach(bundle -> bundle.removeIf(t -> ids.contains(idOf.apply(t))));
        }
        return new KdsmartServerResponse();
    }

    /** Adds, or replaces by id or bundle name, what the work holds; a bundle's members join the device's list. */
    private KdsmartServerResponse storeWork(KdsmartServerResponse work) {
        if (work == null) {
            throw new IllegalArgumentException("no work in the request body");
        }
        List<Trait> traits = new ArrayList<>(orEmpty(work.traits));
        orEmpty(work.listOfTraitsByTraitBundleName).values().forEach(traits::addAll);
        List<Tag> tags = new ArrayList<>(orEmpty(work.tags));
        orEmpty(work.listOfTagsByTagBundleName).values().forEach(tags::addAll);
        List<TrialInfo> trialInfos = orEmpty(work.trialInfos);
        if (trialInfos.isEmpty() && traits.isEmpty() && tags.isEmpty()
                && orEmpty(work.listOfTraitsByTraitBundleName).isEmpty() && orEmpty(work.listOfTagsByTagBundleName).isEmpty()) {
            throw new IllegalArgumentException("no trials, traits, tags or bundles in the work");
        }
        for (TrialInfo trialInfo : trialInfos) {
            if (trialInfo == null || trialInfo.trial == null || trialInfo.trial.getTrialId() == null) {
                throw new IllegalArgumentException("a trial without an id");
            }
        }
        if (traits.stream().anyMatch(t -> t == null || t.getTraitId() == null)
                || tags.stream().anyMatch(t -> t == null || t.getTagId() == null)) {
            throw new IllegalArgumentException("a trait or tag without an id");
        }
        trialInfos.forEach(trialInfo -> put(data.trialInfos, trialInfo, ti -> ti.trial.getTrialId()));
        traits.forEach(trait -> put(data.traits, trait, Trait::getTraitId));
        tags.forEach(tag -> put(data.tags, tag, Tag::getTagId));
        orEmpty(work.listOfTraitsByTraitBundleName).forEach((name, list) ->
                data.listOfTraitsByTraitBundleName.put(name, new ArrayList<>(list)));
        orEmpty(work.listOfTagsByTagBundleName).forEach((name, list) ->
                data.listOfTagsByTagBundleName.put(name, new ArrayList<>(list)));
        return new KdsmartServerResponse();
    }

    private static <T> void put(List<T> list, T item, Function<T, Integer> idOf) {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(idOf.apply(list.get(i)), idOf.apply(item))) {
                list.set(i, item);
                return;
            }
        }
        list.add(item);
    }

    private static List<Integer> ids(Map<String, List<String>> params) {
        List<Integer> ids = new ArrayList<>();
        for (String id : params.getOrDefault("id", Collections.emptyList())) {
            try {
                ids.add(Integer.valueOf(id.trim()));
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("not an id: " + id);
            }
        }
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("no id given");
        }
        return ids;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
        new DataInputStream(session.getInputStream()).readFully(body);
        return body.length == 0 ? null : new String(body, StandardCharsets.UTF_8);
    }

    private static <T> Map<String, List<T>> copyBundles(Map<String, List<T>> bundles) {
        Map<String, List<T>> copy = new LinkedHashMap<>();
        orEmpty(bundles).forEach((name, list) -> copy.put(name, new ArrayList<>(orEmpty(list))));
        return copy;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    private static <K, V> Map<K, V> orEmpty(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in for a BrAPI v1 server, which can't be had here. It serves only what the marker viewer's
 * BrapiClient calls (token, variantsets, variants, markerpositions, calls/download) from the data
 * files in one folder, so that File > Open via BrAPI… can be run and tested on this machine.
 *
 * The folder holds brapi.json:
 *   {"users": {"name": "password", ...},
 *    "variantSets": [{"variantSetDbId": 1, "variantSetName": "...", "studyName": "...",
 *      "variants": [{"variantDbId": 11, "variantNames": ["m1"], "variantType": "SNP", "platformName": "...",
 *                    "positions": [{"mapName": "...", "linkageGroupName": "1", "position": 10.5}]}]}]}
 * and, for each variant set, <variantSetDbId>.csv: a "marker,sample..." header, then one row a variant name.
 *
 * Usage: java -cp <jar> brapi.BrapiStandInServer PORT DATA_FOLDER [PAGE_SIZE]
 * Base URL for the client: http://localhost:PORT/brapi/v1
 */
package brapi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

public class BrapiStandInServer extends NanoHTTPD {

    public static final String BASE_PATH = "/brapi/v1";

    static class Position {
        String mapName;
        String linkageGroupName;
        Double position;
    }

    static class VariantData {
        Long variantDbId;
        List<String> variantNames;
        String variantType;
        String platformName;
        List<Position> positions = new ArrayList<>();
    }

    static class VariantSetData {
        Long variantSetDbId;
        String variantSetName;
        String studyName;
        List<VariantData> variants = new ArrayList<>();
    }

    static class Data {
        Map<String, String> users = new HashMap<>();
        List<VariantSetData> variantSets = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final File folder;
    private final Data data;
    private final int pageSize;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public BrapiStandInServer(int port, File folder, int pageSize) throws IOException {
        super("localhost", port);
        this.folder = folder;
        this.pageSize = pageSize;
        this.data = gson.fromJson(new String(Files.readAllBytes(new File(folder, "brapi.json").toPath()),
                StandardCharsets.UTF_8), Data.class);
    }

    public String getBaseUrl() {
        return "http://localhost:" + getListeningPort() + BASE_PATH;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: BrapiStandInServer PORT DATA_FOLDER [PAGE_SIZE]");
            System.exit(1);
        }
        BrapiStandInServer server = new BrapiStandInServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 100);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("BrAPI stand-in serving " + server.getBaseUrl());
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (! uri.startsWith(BASE_PATH + "/")) {
            return error(Response.Status.NOT_FOUND, "Not found: " + uri);
        }
        String[] path = uri.substring(BASE_PATH.length() + 1).split("/");
        try {
            if (path.length == 1 && "token".equals(path[0]) && session.getMethod() == Method.POST) {
                return login(session);
            }
            String auth = session.getHeaders().get("authorization");
            if (auth == null || ! auth.startsWith("Bearer ") || ! tokens.contains(auth.substring(7))) {
                return error(Response.Status.UNAUTHORIZED, "A valid access token is required");
            }
            Map<String, String> params = session.getParms();
            if (path.length == 1 && "variantsets".equals(path[0])) {
                List<Map<String, Object>> sets = new ArrayList<>();
                for (VariantSetData vs : data.variantSets) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("variantSetDbId", vs.variantSetDbId);
                    m.put("variantSetName", vs.variantSetName);
                    m.put("studyName", vs.studyName);
                    m.put("variantCount", vs.variants.size());
                    m.put("callSetCount", readCalls(vs).get(0).length - 1);
                    sets.add(m);
                }
                return page(sets, params.get("pageToken"));
            }
            VariantSetData vs = path.length >= 2 && "variantsets".equals(path[0]) ? findVariantSet(path[1]) : null;
            if (path.length == 3 && vs != null && "variants".equals(path[2])) {
                List<Map<String, Object>> variants = new ArrayList<>();
                for (VariantData v : vs.variants) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("variantDbId", v.variantDbId);
                    m.put("variantNames", v.variantNames);
                    m.put("variantSetDbId", List.of(vs.variantSetDbId));
                    m.put("variantType", v.variantType);
                    m.put("platformName", v.platformName);
                    variants.add(m);
                }
                return page(variants, params.get("pageToken"));
            }
            if (path.length == 4 && vs != null && "calls".equals(path[2]) && "download".equals(path[3])) {
                String csv = new String(Files.readAllBytes(callsFile(vs).toPath()), StandardCharsets.UTF_8);
                return newFixedLengthResponse(Response.Status.OK, "text/csv", csv);
            }
            if (path.length == 1 && "markerpositions".equals(path[0])) {
                List<Position> positions = new ArrayList<>();
                String variantDbId = params.get("variantDbId");
                for (VariantSetData set : data.variantSets) {
                    for (VariantData v : set.variants) {
                        if (String.valueOf(v.variantDbId).equals(variantDbId)) {
                            positions.addAll(v.positions);
                        }
                    }
                }
                return page(positions, params.get("pageToken"));
            }
            return error(Response.Status.NOT_FOUND, "Not found: " + uri);
        }
        catch (IOException e) {
            return error(Response.Status.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * Takes only username and password from the JSON body and ignores any other field, such as
     * grant_type or client_id, which BrAPI v1's token call also accepts.
     */
    private Response login(IHTTPSession session) throws IOException {
        Map<String, String> body = new HashMap<>();
        try {
            session.parseBody(body);
        }
        catch (ResponseException e) {
            return error(Response.Status.BAD_REQUEST, e.getMessage());
        }
        @SuppressWarnings("unchecked")
        Map<String, String> credentials = gson.fromJson(body.get("postData"), Map.class);
        String username = credentials == null ? null : credentials.get("username");
        String password = credentials == null ? null : credentials.get("password");
        if (username == null || password == null || ! password.equals(data.users.get(username))) {
            return error(Response.Status.UNAUTHORIZED, "Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("metadata", metadata(null));
        reply.put("access_token", token);
        reply.put("expires_in", 3600);
        reply.put("userDisplayName", username);
        return json(reply);
    }

    /** One page of a list, starting at the index given by the page token. */
    private Response page(List<?> all, String pageToken) {
        // The page token here is a plain start index, and the client's page and pageSize query
        // parameters are ignored in favour of the fixed pageSize. BrAPI v1 honours both. With
        // pageSize 100 and 250 items, no token gives items 0 to 99 and next token "100"; token
        // "200" gives items 200 to 249 and no next token.
        int from = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("metadata", metadata(to < all.size() ? String.valueOf(to) : null));
        reply.put("result", Map.of("data", all.subList(Math.min(from, to), to)));
        return json(reply);
    }

    /**
     * Pagination carries only pageSize and nextPageToken, with no currentPage, totalCount or
     * totalPages. The metadata also has no status or datafiles lists, both of which BrAPI v1
     * metadata includes.
     */
    private Map<String, Object> metadata(String nextPageToken) {
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("pageSize", pageSize);
        pagination.put("nextPageToken", nextPageToken);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("pagination", pagination);
        return metadata;
    }

    private VariantSetData findVariantSet(String id) {
        for (VariantSetData vs : data.variantSets) {
            if (String.valueOf(vs.variantSetDbId).equals(id)) {
                return vs;
            }
        }
        return null;
    }

    private File callsFile(VariantSetData vs) {
        return new File(folder, vs.variantSetDbId + ".csv");
    }

    private List<String[]> readCalls(VariantSetData vs) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(callsFile(vs).toPath(), StandardCharsets.UTF_8)) {
            rows.add(line.split(","));
        }
        return rows;
    }

    private Response json(Object reply) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(reply));
    }

    private Response error(Response.Status status, String message) {
        return newFixedLengthResponse(status, "text/plain", message);
    }
}

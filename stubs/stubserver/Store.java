/*
 * Holds the server's data in two parts: a Seed parsed once from the seed file, and a mutable State
 * that is read from the state file when it exists (a null parse result gives a fresh State). save
 * writes only the State, first to a sibling temporary file and then moved atomically over the old
 * one. Spot look-ups scan the seed spots followed by the created spots, so a seed spot comes first
 * when two share an id. spotJson merges a spot's fields with one user's save and note, which are
 * taken from nested user-to-spot maps that putMark fills and timestamps.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The stand-in's data: the read-only seed (spots, regions, threads, places, offline packages) and
 * the mutable state (clients, sessions, users, saves, notes, created spots, messages), which is
 * written to the state file after every change and read back at start.
 */
final class Store {

    static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- seed rows (field names are the client's JSON names) ----

    static final class Spot {
        String id = "", place_id, title = "", subtitle, subtitle2 = "", toplabel, desc, website, address, telephone, hotelinfo;
        int type, spot_star;
        String photo, spot_photo_l_remote_url, photofn, morephotos;
        double lat, lng;
        String country_id, country_name, country_code, concept_id, state_id, city_id, area_id;
        float ranking;
        String opening = "", photoref = "", hcurl = "";
        long updated;   // server only: last change, unix seconds
        String creator; // server only: user id of the creator
    }

    static final class Region {
        String title = "", country_id, country_code, concept_id, state_id, city_id, area_id, abbreviation;
        double lat, lng;
        float zoom;
        boolean is_display = true;
    }

    /** A forum thread about a spot; type is a thread type key (hotel, restaurant, poi, ...). */
    static final class Post {
        String id = "", gid = "", type = "other", title = "", username = "", forum = "", forumid = "", image;
        String[] preview = {};
        long dateline;
    }

    /** A Google place that the Places stand-in also knows. */
    static final class Place {
        String place_id = "", name = "", address = "", phone = "", website = "";
        double lat, lng;
    }

    /** An offline package; sizes, versions and paths are computed (see Packages). */
    static final class Pkg {
        String code = "", gtype = "", gid = "", title = "", subtitle = "", parent_code = "", skmupdated = "", photos_version = "";
        int level;
        double lat, lng, lat_min, lng_min, lat_max, lng_max;
        float zoom;
    }

    static final class Seed {
        String api_key = "local-stub-key", rules = "";
        boolean iscn;
        long seed_time = 1704067200L;
        List<Region> countries = new ArrayList<>(), concepts = new ArrayList<>(), states = new ArrayList<>(),
                cities = new ArrayList<>(), areas = new ArrayList<>();
        List<Spot> spots = new ArrayList<>();
        List<Post> threads = new ArrayList<>();
        List<Place> places = new ArrayList<>();
        List<Pkg> packages = new ArrayList<>();
    }

    // ---- mutable state ----

    static final class Client { String id, secret, name, version, platform, platformversion, uniqueid; long created; }
    static final class Session { String client, user; long created; }
    static final class User { String id, name, email, md5; long joined, active; }
    /** A save (save) or a note (text) of one user on one spot, with its change time. */
    static final class Mark { boolean save; String text; long updated; }
    static final class Message { String user, name, email, subject, message; long time; }
    static final class Suggestion { String user, pagename, address, place_id, source; double lat, lng; long time; }
    static final class Reset { String user, email; long time; }

    static final class State {
        long nextClient = 1, nextUser = 1, nextSpot = 900001;
        Map<String, Client> clients = new LinkedHashMap<>();
        Map<String, Session> sessions = new LinkedHashMap<>();
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, Map<String, Mark>> saves = new LinkedHashMap<>();
        Map<String, Map<String, Mark>> notes = new LinkedHashMap<>();
        List<Spot> spots = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Suggestion> suggestions = new ArrayList<>();
        List<Reset> resets = new ArrayList<>();
    }

    final Seed seed;
    final State state;
    private final Path stateFile;

    Store(Path seedFile, Path stateFile) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JSON.fromJson(in, Seed.class);
        }
        this.stateFile = stateFile;
        if (Files.exists(stateFile)) {
            try (Reader in = Files.newBufferedReader(stateFile, StandardCharsets.UTF_8)) {
                State loaded = JSON.fromJson(in, State.class);
                state = loaded != null ? loaded : new State();
            }
        } else {
            state = new State();
        }
    }

    /** Writes the state file (to a temporary file first, then moved over the old one). */
    void save() {
        try {
            Path dir = stateFile.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            Path tmp = stateFile.resolveSibling(stateFile.getFileName() + ".tmp");
            try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                PRETTY.toJson(state, out);
            }
            Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write state file " + stateFile, e);
        }
    }

    String apiKey() {
        return System.getProperty("stub.apikey", seed.api_key);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- look-ups ----

    List<Spot> spots() {
        return Stream.concat(seed.spots.stream(), state.spots.stream()).collect(Collectors.toList());
    }

    Spot spot(String id) {
        if (id == null) return null;
        for (Spot s : spots()) if (s.id.equals(id)) return s;
        return null;
    }

    Spot spotByPlace(String placeId) {
        if (placeId == null || placeId.isBlank()) return null;
        for (Spot s : spots()) if (placeId.equals(s.place_id)) return s;
        return null;
    }

    User userByName(String name) {
        for (User u : state.users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : state.users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The regions of one kind: countries, concepts, states, cities or areas. */
    List<Region> regions(String kind) {
        switch (kind) {
            case "countries": return seed.countries;
            case "concepts": return seed.concepts;
            case "states": return seed.states;
            case "cities": return seed.cities;
            case "areas": return seed.areas;
            default: return List.of();
        }
    }

    /** The id of a spot or region for a gtype (country, concept, state, city, area). */
    static String regionId(String gtype, Spot s) {
        switch (gtype) {
            case "country": return s.country_id;
            case "concept": return s.concept_id;
            case "state": return s.state_id;
            case "city": return s.city_id;
            case "area": return s.area_id;
            default: return null;
        }
    }

    static String regionId(String gtype, Region r) {
        switch (gtype) {
            case "country": return r.country_id;
            case "concept": return r.concept_id;
            case "state": return r.state_id;
            case "city": return r.city_id;
            case "area": return r.area_id;
            default: return null;
        }
    }

    Region region(String gtype, String id) {
        if (id == null || id.isEmpty()) return null;
        String kind = gtype.equals("country") ? "countries" : gtype.equals("city") ? "cities" : gtype + "s";
        for (Region r : regions(kind))
            if (id.equals(regionId(gtype, r))) return r;
        return null;
    }

    /** A spot as the client's SpotWithMeta reads it, with the user's save and note. */
    JsonObject spotJson(Spot s, String user, String base) {
        JsonObject o = JSON.toJsonTree(s).getAsJsonObject();
        o.remove("updated");
        o.remove("creator");
        for (String k : new String[] {"photo", "spot_photo_l_remote_url", "morephotos"})
            if (o.has(k)) o.addProperty(k, abs(base, o.get(k).getAsString()));
        Mark save = mark(state.saves, user, s.id), note = mark(state.notes, user, s.id);
        o.addProperty("save", save != null && save.save);
        if (note != null && note.text != null && !note.text.isEmpty()) o.addProperty("note", note.text);
        return o;
    }

    static String abs(String base, String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    Mark mark(Map<String, Map<String, Mark>> table, String user, String spotId) {
        if (user == null) return null;
        Map<String, Mark> m = table.get(user);
        return m == null ? null : m.get(spotId);
    }

    Mark putMark(Map<String, Map<String, Mark>> table, String user, String spotId) {
        Mark m = table.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(spotId, k -> new Mark());
        m.updated = now();
        return m;
    }
}

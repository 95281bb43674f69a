package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.trim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/** api.php?api_m=map and ajax.php?do=mapsugg, computed from the store. */
final class MapApi {

    static final int PAGE = 30;        // spots per page (RemoteMapDataRepository.PAGE_SIZE)
    static final int THREAD_PAGE = 5;  // threads per page (the client sends pages=5)
    static final int AD_AFTER = 2;     // each non-empty page has one ad row after its second row (or its last)
    private static final String[] KINDS = {"countries", "concepts", "states", "cities", "areas"};
    private static final Map<String, String[]> KIND_IDS = Map.of(
            "countries", new String[] {"country_id", "country_code"},
            "concepts", new String[] {"concept_id", "country_id"},
            "states", new String[] {"state_id", "concept_id", "country_id", "abbreviation"},
            "cities", new String[] {"city_id", "state_id", "concept_id", "country_id"},
            "areas", new String[] {"area_id", "city_id"});
    private static final Map<String, String> GTYPE = Map.of(
            "countries", "country", "concepts", "concept", "states", "state", "cities", "city", "areas", "area");

    private final Store store;
    private final Packages packages;

    MapApi(Store store, Packages packages) {
        this.store = store;
        this.packages = packages;
    }

    JsonElement handle(Req r, Store.User u) {
        String user = u == null ? null : u.id;
        if (r.has("discover")) return "spot".equals(r.q("gtype")) ? detail(r, user) : discover(r, user);
        if (r.has("bzsearch")) return threads(r, store.spot(r.q("gid")), r.q("sieve"), intOf(r.q("page"), 1));
        if (r.has("bound")) return bound(r, user);
        if (r.has("linker")) return linker(r);
        if (r.has("sugg")) return suggest(r, user);
        if (r.has("create")) return create(r, user);
        if (r.has("sync")) {
            if (r.has("paths")) return paths(r);
            if (r.f("data") != null) return pushSaves(r, user);
            if (r.has("countries") || r.has("resources")) return regions(r);
            if (r.has("saves") || r.has("notes")) return pull(r, user);
        }
        if (r.has("note")) return note(r, user);
        if (r.has("iscn")) return obj("status", "OK", "iscn", Boolean.getBoolean("stub.iscn") || store.seed.iscn);
        throw new Fail(400, "unknown map operation");
    }

    // ---- spot lists ----

    /** Spots of a region (or all spots without gtype), paged. */
    private JsonElement discover(Req r, String user) {
        String gtype = trim(r.q("gtype")), gid = trim(r.q("gid"));
        if (!gtype.isEmpty() && !Set.of("country", "concept", "state", "city", "area").contains(gtype))
            throw new Fail(400, "unknown gtype " + gtype);
        Stream<Store.Spot> rows = store.spots().stream().filter(s -> gtype.isEmpty() || gid.equals(Store.regionId(gtype, s)));
        JsonObject out = obj("tag", trim(r.q("tag")));
        page(r, user, rows, out, "listings");
        return out;
    }

    /** Spots inside the map bounds (edges excluded), paged. */
    private JsonElement bound(Req r, String user) {
        double ne = dbl(r, "nelat"), sw = dbl(r, "swlat"), east = dbl(r, "nelng"), west = dbl(r, "swlng");
        Stream<Store.Spot> rows = store.spots().stream().filter(s -> s.lat < ne && s.lat > sw
                && (west <= east ? s.lng > west && s.lng < east : s.lng > west || s.lng < east));
        JsonObject out = obj("permission", true, "allalone", 0, "gazetteer", new JsonArray());
        page(r, user, rows, out, "spots");
        return out;
    }

    /**
     * Filters by type (filter[]), orders by ranking or by distance from baselat/baselng (sort=1),
     * puts the tag spot first on the first page, and pages by cursor (an offset; -1 at the end).
     */
    private void page(Req r, String user, Stream<Store.Spot> rows, JsonObject out, String key) {
        Set<Integer> types = new HashSet<>();
        for (String f : r.all("filter[]")) {
            switch (f) {
                case "spot": types.add(0); break;
                case "transit": types.add(1); types.add(2); break;
                case "restaurant": types.add(3); break;
                case "hotel": types.add(4); break;
                default: break;
            }
        }
        String tag = trim(r.q("tag"));
        Comparator<Store.Spot> order = Comparator.comparingDouble((Store.Spot s) -> -s.ranking);
        if ("1".equals(r.q("sort")) && r.q("baselat") != null && r.q("baselng") != null) {
            double lat = dbl(r, "baselat"), lng = dbl(r, "baselng"), k = Math.pow(Math.cos(Math.toRadians(lat)), 2);
            order = Comparator.comparingDouble(s -> (lat - s.lat) * (lat - s.lat) + (lng - s.lng) * (lng - s.lng) * k);
        }
        List<Store.Spot> list = rows.filter(s -> types.isEmpty() || types.contains(s.type)).filter(s -> !s.id.equals(tag))
                .sorted(order.thenComparing(s -> s.id)).collect(Collectors.toList());
        int offset = Math.max(0, intOf(r.q("cursor"), 0));
        JsonArray spots = new JsonArray();
        Store.Spot tagged = store.spot(tag);
        if (r.q("cursor") == null && tagged != null) spots.add(store.spotJson(tagged, user, r.base));
        for (Store.Spot s : list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size())))
            spots.add(store.spotJson(s, user, r.base));
        // An Audience Network native ad (com.fenrovo.model.AdType.AD_FB_NATIVE); it isn't counted by the cursor.
        addAd(spots, obj("id", "ad-" + offset, "title", "", "type", 100, "ad_type", 101, "ad_id", "stub-spot-list-ad",
                "ad_refresh_rate", 30));
        out.add("pager", obj("cursor", offset + PAGE < list.size() ? offset + PAGE : -1));
        out.add(key, spots);
    }

    /** One spot with the first page of all its threads, or {"detail": null}. */
    private JsonElement detail(Req r, String user) {
        Store.Spot s = store.spot(r.q("gid"));
        if (s == null) return new JsonObject();
        JsonObject detail = store.spotJson(s, user, r.base);
        detail.add("bzsearch", threads(r, s, "all", 1));
        return obj("detail", detail);
    }

    /** A spot's threads of one type (sieve; all when absent), newest first, THREAD_PAGE a page. */
    private JsonObject threads(Req r, Store.Spot s, String sieve, int page) {
        if (s == null) throw new Fail(404, "no spot " + r.q("gid"));
        String type = sieve == null || sieve.isBlank() ? "all" : sieve;
        List<Store.Post> all = store.seed.threads.stream().filter(t -> t.gid.equals(s.id) && (type.equals("all") || t.type.equals(type)))
                .sorted(Comparator.comparingLong((Store.Post t) -> -t.dateline)).collect(Collectors.toList());
        int pages = (all.size() + THREAD_PAGE - 1) / THREAD_PAGE, from = Math.max(0, (page - 1) * THREAD_PAGE);
        JsonArray result = new JsonArray();
        for (Store.Post t : all.subList(Math.min(from, all.size()), Math.min(from + THREAD_PAGE, all.size()))) {
            result.add(obj("link", r.base + "/forum/showthread.php?t=" + t.id, "title", t.title,
                    "meta", "by " + t.username + " in " + t.forum, "sieve", label(t.type), "preview", t.preview,
                    "image", Store.abs(r.base, t.image), "avatar", r.base + "/img/avatar-" + StubServer.enc(t.username) + ".png",
                    "username", t.username, "memberurl", r.base + "/forum/member.php?username=" + StubServer.enc(t.username),
                    "forum", t.forum, "forumid", t.forumid, "dateline", String.valueOf(t.dateline), "prefix", ""));
        }
        // An AdMob native ad (AdType.AD_ADMOB_NATIVE_ADV); pages counts threads only.
        addAd(result, obj("prefix", "AD", "title", "", "ad_type", 103, "ad_id", "stub-thread-list-ad", "ad_refresh_rate", 30));
        return obj("page", page, "pages", pages, "gid", s.id.matches("\\d{1,9}") ? Integer.valueOf(s.id) : null,
                "type", type, "result", result);
    }

    private static void addAd(JsonArray rows, JsonObject ad) {
        if (!rows.isEmpty()) rows.asList().add(Math.min(AD_AFTER, rows.size()), ad);
    }

    private static String label(String type) {
        return type.isEmpty() ? "" : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }

    // ---- places and new spots ----

    /** The spot of a Google place id. */
    private JsonElement linker(Req r) {
        Store.Spot s = "google".equals(r.q("type")) ? store.spotByPlace(r.q("id")) : null;
        if (s == null) return obj("status", "ZERO_RESULTS", "tag", "");
        return obj("status", "OK", "tag", s.id, "url", "map/api.php?discover&gtype=spot&gid=" + s.id);
    }

    /** Remembers a Google place that the client looked at (one record per place id). */
    private JsonElement suggest(Req r, String user) {
        String name = trim(r.q("pagename"));
        if (name.isEmpty()) throw new Fail(400, "pagename missing");
        Store.Suggestion s = new Store.Suggestion();
        s.user = user;
        s.pagename = name;
        s.address = r.q("address");
        s.place_id = r.q("place_id");
        s.source = r.q("source");
        String[] latlng = trim(r.q("latlng")).split(",\\s*");
        if (latlng.length == 2) {
            s.lat = parse(latlng[0], "latlng");
            s.lng = parse(latlng[1], "latlng");
        }
        s.time = Store.now();
        if (s.place_id != null) store.state.suggestions.removeIf(old -> s.place_id.equals(old.place_id));
        store.state.suggestions.add(s);
        store.save();
        return obj("status", "OK");
    }

    /** Creates a spot for a Google place (or returns the one that has its place id). */
    private JsonElement create(Req r, String user) {
        String name = trim(r.q("name")), placeId = r.q("place_id");
        Store.Spot s = store.spotByPlace(placeId);
        if (s == null) {
            if (name.isEmpty()) throw new Fail(400, "name missing");
            s = new Store.Spot();
            s.id = String.valueOf(store.state.nextSpot++);
            s.title = name;
            s.place_id = placeId;
            s.address = r.q("address");
            s.subtitle = s.address;
            s.lat = dbl(r, "lat");
            s.lng = dbl(r, "lng");
            s.updated = Store.now();
            s.creator = user;
            locate(s, r.q("country_code"), r.q("country_name"));
            store.state.spots.add(s);
        }
        if ("false".equals(r.q("nosave")) && user != null) store.putMark(store.state.saves, user, s.id).save = true;
        store.save();
        String countryId = s.country_id == null ? "" : s.country_id;
        // forsugg=1 asks for the place's suggestion record too, as the reply sample in BzSpotCreationResult shows.
        JsonObject sugg = "1".equals(r.q("forsugg")) ? obj("country_id", countryId, "lat", s.lat, "lng", s.lng) : null;
        return obj("create", "OK", "tag", s.id, "country_id", countryId, "sugg", sugg);
    }

    /** Gives a new spot the regions of the nearest seed city (within 0.5°) and area (within 0.05°). */
    private void locate(Store.Spot s, String countryCode, String countryName) {
        Store.Region city = nearest(store.seed.cities, s, 0.5);
        if (city != null) {
            s.city_id = city.city_id;
            s.state_id = city.state_id;
            s.concept_id = city.concept_id;
            s.country_id = city.country_id;
            List<Store.Region> areas = store.seed.areas.stream().filter(a -> city.city_id.equals(a.city_id)).collect(Collectors.toList());
            Store.Region area = nearest(areas, s, 0.05);
            if (area != null) s.area_id = area.area_id;
        }
        for (Store.Region c : store.seed.countries)
            if (c.country_code.equalsIgnoreCase(trim(countryCode))) s.country_id = c.country_id;
        Store.Region country = store.region("country", s.country_id);
        s.country_code = country != null ? country.country_code : countryCode;
        s.country_name = country != null ? country.title : countryName;
    }

    private static Store.Region nearest(List<Store.Region> regions, Store.Spot s, double within) {
        Store.Region best = null;
        double bestD = within * within;
        for (Store.Region g : regions) {
            double d = (g.lat - s.lat) * (g.lat - s.lat) + (g.lng - s.lng) * (g.lng - s.lng);
            if (d <= bestD) {
                best = g;
                bestD = d;
            }
        }
        return best;
    }

    // ---- sync ----

    /** Regions and offline packages changed since lastupdate (all without it). */
    private JsonElement regions(Req r) {
        long since = longOf(r.q("lastupdate"), 0);
        JsonObject out = obj("time", Store.now());
        for (String kind : KINDS) {
            if (!r.has(kind)) continue;
            JsonArray rows = new JsonArray();
            if (store.seed.seed_time >= since) {
                for (Store.Region g : store.regions(kind)) {
                    JsonObject o = Store.JSON.toJsonTree(g).getAsJsonObject();
                    for (String id : KIND_IDS.get(kind)) if (!o.has(id)) o.addProperty(id, "");
                    rows.add(o);
                }
            }
            out.add(kind, rows);
        }
        if (r.has("resources")) {
            JsonArray rows = new JsonArray();
            for (Store.Pkg p : store.seed.packages)
                if (packages.version(p) >= since) rows.add(packages.json(p, r.base));
            out.add("resources", rows);
        }
        return out;
    }

    /**
     * The user's saves (full spots with save true/false) and notes changed after lastupdate, so a
     * push stamped in the second of the answer's time doesn't come back on the next pull.
     */
    private JsonElement pull(Req r, String user) {
        long since = longOf(r.q("lastupdate"), 0);
        JsonArray saves = new JsonArray(), notes = new JsonArray();
        if (user != null) {
            store.state.saves.getOrDefault(user, Map.of()).forEach((id, m) -> {
                Store.Spot s = store.spot(id);
                if (s != null && m.updated > since) saves.add(store.spotJson(s, user, r.base));
            });
            store.state.notes.getOrDefault(user, Map.of()).forEach((id, m) -> {
                if (m.updated <= since) return;
                String text = m.text == null ? "" : m.text;
                notes.add(obj("gid", id, "note", text, "isnote", !text.isEmpty(), "note_updated", m.updated));
            });
        }
        JsonObject out = obj("time", Store.now());
        if (r.has("saves")) out.add("saves", saves);
        if (r.has("notes")) out.add("notes", notes);
        return out;
    }

    /** Sets or clears the user's saves from data=[{"id":..,"save":1|0}]; failures go to save_err. */
    private JsonElement pushSaves(Req r, String user) {
        JsonArray data;
        try {
            data = JsonParser.parseString(r.f("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "data is not a JSON array");
        }
        JsonArray errors = new JsonArray();
        for (JsonElement e : data) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonElement id = item.get("id"), save = item.get("save");
            String spotId = id != null && id.isJsonPrimitive() ? id.getAsString() : "";
            if (user == null || store.spot(spotId) == null || save == null || !save.isJsonPrimitive()) {
                errors.add(spotId);
                continue;
            }
            store.putMark(store.state.saves, user, spotId).save = Set.of("1", "true").contains(save.getAsString());
        }
        store.save();
        return obj("time", Store.now(), "save_err", errors);
    }

    /** Sets the user's note on a spot; an empty text deletes it. */
    private JsonElement note(Req r, String user) {
        if (user == null) throw new Fail(403, "not logged in");
        String gid = trim(r.f("gid")), text = r.f("text") == null ? "" : r.f("text");
        if (store.spot(gid) == null) throw new Fail(404, "no spot " + gid);
        store.putMark(store.state.notes, user, gid).text = text;
        store.save();
        return obj("status", "OK", "isnote", !text.isEmpty());
    }

    /** Absolute URLs of an offline package's spots archive and thumbs zip. */
    private JsonElement paths(Req r) {
        Store.Pkg p = packages.find(r.q("code"));
        if (p == null) throw new Fail(404, "no package " + r.q("code"));
        return obj("paths", obj("spotpath", packages.url(p, "spots", r.base), "thumbpath", packages.url(p, "thumbs", r.base)),
                "time", Store.now());
    }

    /** The Places stand-in's lookup: a seed place or a suggested one, by place id; 404 when unknown. */
    JsonObject place(String placeId) {
        for (Store.Place p : store.seed.places)
            if (p.place_id.equals(placeId))
                return obj("place_id", p.place_id, "name", p.name, "address", p.address, "lat", p.lat, "lng", p.lng,
                        "phone", p.phone, "website", p.website);
        for (Store.Suggestion s : store.state.suggestions)
            if (placeId != null && placeId.equals(s.place_id))
                return obj("place_id", s.place_id, "name", s.pagename, "address", s.address == null ? "" : s.address,
                        "lat", s.lat, "lng", s.lng, "phone", "", "website", "");
        throw new Fail(404, "no place " + placeId);
    }

    // ---- ajax.php?do=mapsugg ----

    /** Mode 0: own regions and spots whose title holds the fragment; mode 1: known Google places. */
    JsonArray suggestions(String fragment, String mode) {
        JsonArray out = new JsonArray();
        if (fragment.isEmpty()) return out;
        String f = fragment.toLowerCase(Locale.ROOT);
        if ("1".equals(mode)) {
            Set<String> seen = new HashSet<>();
            for (Store.Place p : store.seed.places)
                if (hit(f, p.name, p.address) && seen.add(p.place_id)) out.add(row(p.name, p.address, "google", p.place_id, null));
            for (Store.Suggestion s : store.state.suggestions)
                if (s.place_id != null && hit(f, s.pagename, s.address) && seen.add(s.place_id))
                    out.add(row(s.pagename, s.address, "google", s.place_id, null));
            return out;
        }
        for (String kind : KINDS) {
            String gtype = GTYPE.get(kind);
            for (Store.Region g : store.regions(kind))
                if (hit(f, g.title)) out.add(row(g.title, parents(gtype, g), gtype, Store.regionId(gtype, g), null));
        }
        store.spots().stream().filter(s -> hit(f, s.title)).sorted(Comparator.comparingDouble(s -> -s.ranking)).limit(10)
                .forEach(s -> out.add(row(s.title, s.subtitle != null ? s.subtitle : s.address, "spot", s.id, s.id)));
        return out;
    }

    private static boolean hit(String fragment, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(fragment)) return true;
        return false;
    }

    private static JsonArray row(String title, String subtitle, String gtype, String gid, String tag) {
        JsonArray names = new JsonArray();
        names.add(title);
        if (subtitle != null && !subtitle.isEmpty()) names.add(subtitle);
        JsonArray row = new JsonArray();
        row.add(names);
        row.add(gtype);
        row.add(gid);
        if (tag != null) row.add(tag);
        return row;
    }

    /** The titles of a region's parents, nearest first: "Tokyo, Kanto, Japan". */
    private String parents(String gtype, Store.Region g) {
        List<String> names = new ArrayList<>();
        Store.Region from = g;
        if (gtype.equals("area")) {
            from = store.region("city", g.city_id);
            if (from == null) return "";
            names.add(from.title);
            gtype = "city";
        }
        List<String> up = List.of("state", "concept", "country");
        for (String level : up.subList(Math.max(0, up.indexOf(gtype) + 1), up.size()))
            addTitle(names, level, Store.regionId(level, from));
        return String.join(", ", names);
    }

    private void addTitle(List<String> names, String gtype, String id) {
        Store.Region r = store.region(gtype, id);
        if (r != null) names.add(r.title);
    }

    // ---- parsing ----

    private static double dbl(Req r, String key) {
        return parse(r.q(key), key);
    }

    private static double parse(String v, String key) {
        try {
            return Double.parseDouble(trim(v));
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad number " + key + "=" + v);
        }
    }

    private static int intOf(String v, int dflt) {
        try {
            return v == null || v.isBlank() ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad number " + v);
        }
    }

    private static long longOf(String v, long dflt) {
        try {
            return v == null || v.isBlank() ? dflt : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad number " + v);
        }
    }
}

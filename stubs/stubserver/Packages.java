package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * The files of the offline packages, built from the store, and the images the JSON points at:
 *   /offline/CODE/spots.zip?v=V   zip with entry spots_CODE (JSON array of spots), DES/ECB/PKCS5 under
 *                                 the first 8 bytes of ASCII "bbkz"+CODE, zero-padded (DownloadMapsJobService)
 *   /offline/CODE/thumbs.zip?v=V  plain zip of PNGs named as the spots' photofn
 *   /maps/CODE.skm                the map package that the map SDK stand-in downloads
 *   /img/NAME.png                 a generated PNG (spot photos, thumbs, avatars)
 * All with Range (206). V is the package's spots version; an outdated V gets 410.
 */
final class Packages {

    private static final long ZIP_TIME = 1704067200000L;  // fixed entry time: the same spots give the same bytes
    private static final int SKM_SIZE = 16384;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Store store;
    private final Map<String, byte[]> cache = new HashMap<>();

    Packages(Store store) {
        this.store = store;
    }

    Store.Pkg find(String code) {
        for (Store.Pkg p : store.seed.packages) if (p.code.equals(code)) return p;
        return null;
    }

    private List<Store.Spot> spotsOf(Store.Pkg p) {
        return store.spots().stream().filter(s -> p.gid.equals(Store.regionId(p.gtype, s))).collect(Collectors.toList());
    }

    /** The version of a package's spots and thumbs: the latest change of its spots (seed time at least). */
    long version(Store.Pkg p) {
        long v = store.seed.seed_time;
        for (Store.Spot s : spotsOf(p)) v = Math.max(v, s.updated);
        return v;
    }

    String url(Store.Pkg p, String kind, String base) {
        return base + "/offline/" + StubServer.enc(p.code) + "/" + kind + ".zip?v=" + version(p);
    }

    /** The package as the client's BzOfflineMap reads it in the pull of regions and packages. */
    JsonObject json(Store.Pkg p, String base) {
        JsonObject o = Store.JSON.toJsonTree(p).getAsJsonObject();
        long v = version(p);
        o.addProperty("skmsize", skm(p).length);
        o.addProperty("skmpath", base + "/maps/" + StubServer.enc(p.code) + ".skm");
        o.addProperty("spotpath", url(p, "spots", base));
        o.addProperty("spotsize", spots(p, base).length);
        o.addProperty("spotupdated", v);
        o.addProperty("thumbpath", url(p, "thumbs", base));
        o.addProperty("thumbsize", thumbs(p).length);
        o.addProperty("thumbupdated", v);
        return o;
    }

    // ---- building ----

    /** The spots archive: zip, then DES as the client decrypts it. */
    byte[] spots(Store.Pkg p, String base) {
        return cache.computeIfAbsent("spots|" + p.code + "|" + version(p) + "|" + base, k -> {
            JsonArray rows = new JsonArray();
            for (Store.Spot s : spotsOf(p)) {
                JsonObject o = store.spotJson(s, null, base);
                o.remove("save");
                rows.add(o);
            }
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put("spots_" + p.code, Store.JSON.toJson(rows).getBytes(StandardCharsets.UTF_8));
            return des(p.code, zip(entries), Cipher.ENCRYPT_MODE);
        });
    }

    /** The thumbs zip; empty (size 0, which the client skips) when no spot has a photofn. */
    byte[] thumbs(Store.Pkg p) {
        return cache.computeIfAbsent("thumbs|" + p.code + "|" + version(p), k -> {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Store.Spot s : spotsOf(p))
                if (s.photofn != null && !s.photofn.isBlank()) entries.put(s.photofn, png(s.photofn));
            return entries.isEmpty() ? new byte[0] : zip(entries);
        });
    }

    /** The map package: a text header, then bytes drawn from a generator seeded by the code. */
    byte[] skm(Store.Pkg p) {
        return cache.computeIfAbsent("skm|" + p.code + "|" + p.skmupdated, k -> {
            byte[] head = String.format("SKM stand-in package %s version %s bounds %s,%s %s,%s%n",
                    p.code, p.skmupdated, p.lat_min, p.lng_min, p.lat_max, p.lng_max).getBytes(StandardCharsets.US_ASCII);
            byte[] out = new byte[SKM_SIZE];
            new Random(p.code.hashCode()).nextBytes(out);
            System.arraycopy(head, 0, out, 0, Math.min(head.length, out.length));
            return out;
        });
    }

    /** DES/ECB/PKCS5Padding; the key is the first 8 bytes of ASCII "bbkz"+code, zero-padded. */
    static byte[] des(String code, byte[] data, int mode) {
        try {
            byte[] key = Arrays.copyOf(("bbkz" + code).getBytes(StandardCharsets.US_ASCII), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(ZIP_TIME);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A 64x64 PNG whose colours come from the name. */
    static byte[] png(String name) {
        int h = name.hashCode(), color = 0x404040 | (h & 0xbfbfbf), light = color | 0x808080;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) img.setRGB(x, y, x > 16 && x < 48 && y > 16 && y < 48 ? light : color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- serving ----

    Reply serve(Req r) {
        String[] part = r.path.split("/");
        if (r.path.startsWith("/img/") && part.length == 3)
            return ranged(r, png(part[2].replaceFirst("\\.png$", "")), "image/png");
        if (r.path.startsWith("/maps/") && part.length == 3 && part[2].endsWith(".skm"))
            return ranged(r, skm(pkg(part[2].substring(0, part[2].length() - 4))), "application/octet-stream");
        if (r.path.startsWith("/offline/") && part.length == 4) {
            Store.Pkg p = pkg(part[2]);
            if (r.q("v") != null && !r.q("v").equals(String.valueOf(version(p)))) throw new Fail(410, "package " + p.code + " has a newer version");
            if (part[3].equals("spots.zip")) return ranged(r, spots(p, r.base), "application/octet-stream");
            if (part[3].equals("thumbs.zip") && thumbs(p).length > 0) return ranged(r, thumbs(p), "application/zip");
        }
        throw new Fail(404, "not found: " + r.path);
    }

    private Store.Pkg pkg(String code) {
        Store.Pkg p = find(URLDecoder.decode(code, StandardCharsets.UTF_8));
        if (p == null) throw new Fail(404, "no package " + code);
        return p;
    }

    /** The whole file (200), or the one range asked for (206), or 416 for a range past the end. */
    static Reply ranged(Req r, byte[] data, String type) {
        Reply reply = new Reply();
        reply.type = type;
        reply.headers.put("Accept-Ranges", "bytes");
        reply.body = data;
        String range = r.headers.getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) return reply;
        long len = data.length, start, end;
        if (m.group(1).isEmpty()) {            // bytes=-N: the last N bytes
            start = Math.max(0, len - Long.parseLong(m.group(2)));
            end = len - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (start >= len || start > end) {
            reply.status = 416;
            reply.body = new byte[0];
            reply.headers.put("Content-Range", "bytes */" + len);
            return reply;
        }
        reply.status = 206;
        reply.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
        reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        return reply;
    }
}

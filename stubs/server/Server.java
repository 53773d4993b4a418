/*
 * Stand-in for the clerk app's backend service, which can't be had: a small HTTP server on 127.0.0.1 that
 * serves every path the app calls, with real logic on in-memory state (accounts, SMS codes, tokens, uploads,
 * activities, articles, earnings), seeded from seed.txt next to this file. SMS codes are printed on the console.
 * JDK 17 only. Run from the repository root: java stubs/server/Server.java [port]   (default 8080, or -Dport=...)
 * Seed data is read next to this source file, or from -Ddpxg.server.dir=<folder> (default stubs/server) when
 * the class is loaded in-process, e.g. by tests calling Server.start(port).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    /** A request answered with an HTTP error status and {"result":false,"msg":...}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    record Act(String phone, Map<String, Object> data) {
    }

    static final Path DIR, UPLOADS;
    static final Random RND = new SecureRandom();
    // Seed tables keep the seed line's fields, the record kind at index 0.
    static final List<String[]> cities = new ArrayList<>(), zones = new ArrayList<>(), brands = new ArrayList<>(),
            stores = new ArrayList<>(), categories = new ArrayList<>();
    static final TreeMap<Long, String[]> articles = new TreeMap<>();
    /** Users by phone; keys are the User JSON names plus phone, password, approved, reject, address, mall. */
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>(), uuids = new HashMap<>();
    /** The last SMS code sent to each phone. */
    public static final Map<String, String> codes = new HashMap<>();
    /** Per phone: weeks ago -> counts (invited clerks, invited users, likes, shares, special tasks). */
    static final Map<String, TreeMap<Integer, int[]>> weeks = new HashMap<>();
    static final TreeMap<Long, Act> acts = new TreeMap<>();
    static int[] rate = new int[5];
    static long lastActId;

    static final String[] PROFILE = {"nickname", "nickname", "cardNumber", "creditCardNumber", "cardOwner",
            "creditCardAccountName", "cardBank", "creditCardBank", "address", "address", "zoneid", "zoneCode"};
    static final String[] MATERIAL = {"i1", "image1", "i2", "image2", "i3", "image3", "i4", "image4"};
    static final String[] COUNTS = {"inviteAssistant", "inviteNormalUser", "collect", "redirect", "specialTask"};
    static final String[] MONEYS = {"inviteAssistantMoney", "inViteNormalUserMoney", "collectMoney", "redirectMoney",
            "specialTaskMoney"};

    static {
        try {
            String source = System.getProperty("jdk.launcher.sourcefile"); // set by a source-file launch
            DIR = Path.of(System.getProperty("dpxg.server.dir",
                    source != null ? Path.of(source).toAbsolutePath().getParent().toString() : "stubs/server"));
            UPLOADS = Files.createTempDirectory("dpxg-uploads");
            for (String line : Files.readAllLines(DIR.resolve("seed.txt"), UTF_8)) {
                String[] f = line.split("\\|", -1);
                switch (line.isBlank() || line.startsWith("#") ? "" : f[0]) {
                    case "city" -> cities.add(f);
                    case "zone" -> zones.add(f);
                    case "brand" -> brands.add(f);
                    case "store" -> stores.add(f);
                    case "category" -> categories.add(f);
                    case "article" -> articles.put(Long.valueOf(f[1]), f);
                    case "rate" -> rate = ints(f, 1);
                    case "week" -> weeks.computeIfAbsent(f[1], k -> new TreeMap<>()).put(Integer.valueOf(f[2]), ints(f, 3));
                    case "activity" -> activity(users.get(f[1]), form(new HashMap<>(), f[3]), f[2].equals("add"));
                    case "user" -> {
                        Map<String, String> p = form(new HashMap<>(), f[1]);
                        register(p);
                        for (String k : new String[]{"approved", "reject", "inviteCode"})
                            if (p.containsKey(k)) users.get(p.get("t")).put(k, p.get(k));
                    }
                    default -> {
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ (uploads in " + UPLOADS + ")");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Server::handle);
        server.start();
        return server;
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        URI uri = x.getRequestURI(); // a path starting with "//" is parsed as an authority and a path
        String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                + uri.getRawPath()).replaceAll("/{2,}", "/");
        Map<String, String> p = form(new HashMap<>(), uri.getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(p, new String(body, UTF_8));
        String host = x.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
        int code = 200;
        String out;
        try {
            Object r = route(x, path, p, body, type, base);
            if (r == null) return; // a file, already sent
            out = json(r);
        } catch (Fail e) {
            code = e.code;
            out = json(fail(e.getMessage()));
        } catch (RuntimeException e) {
            code = 400;
            out = json(fail("Bad request: " + e));
        }
        System.out.println(x.getRequestMethod() + " " + path + " -> " + code);
        send(x, code, "application/json;charset=UTF-8", out.getBytes(UTF_8));
    }

    static Object route(HttpExchange x, String path, Map<String, String> p, byte[] body, String type, String base)
            throws IOException {
        Map<String, String> me = null;
        if (path.startsWith("/api/")) {
            String h = x.getRequestHeaders().getFirst("Authorization");
            String phone = tokens.get(h != null && h.startsWith("Bearer ") ? h.substring(7) : "");
            me = users.get(phone != null ? phone : tokens.get(p.get("access_token")));
            if (me == null) throw new Fail(401, "Unauthorized.");
        }
        String t = p.get("t");
        switch (path) {
            case "/client/assistant/login.mapi": {
                Map<String, String> u = users.get(t);
                if (u == null || !u.get("password").equals(p.get("password")))
                    return m("result", false, "msg", "Wrong phone number or password.", "error", "PASSWORD_ERROR");
                if (!"1".equals(u.get("approved")))
                    return m("result", false, "msg", "The account is being approved.", "error", "USER_APPROVING");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, t);
                return m("result", true, "value", token);
            }
            case "/api/assistantinfo.mapi":
                return ok(user(me, base));
            case "/assistant/user/add/1.mapi":
                if (t == null || !t.matches("\\d{11}")) return fail("Invalid phone number.");
                if (users.containsKey(t)) return fail("Phone number is used.");
                return sms(t);
            case "/assistant/user/add/2.mapi": {
                if (!codeOk(p)) return fail("Wrong verification code.");
                String uuid = UUID.randomUUID().toString();
                uuids.put(uuid, t);
                return m("result", true, "msg", uuid);
            }
            case "/client/assistant/verify/nickname.mapi":
                return m("result", !empty(p.get("nickname")) && !nicknameUsed(p.get("nickname"), null));
            case "/assistant/user/add/3.mapi":
                if (t == null || !t.equals(uuids.get(p.get("uuid")))) throw new Fail(400, "Phone number is not verified.");
                register(p);
                uuids.remove(p.get("uuid"));
                return m("result", true);
            case "/client/assistant/fp/1.mapi":
                return users.containsKey(t) ? sms(t) : fail("Phone number is not registered.");
            case "/client/assistant/fp/2.mapi":
                if (!users.containsKey(t) || !codeOk(p)) return fail("Wrong verification code.");
                users.get(t).put("password", password(p.get("newpassword")));
                return m("result", true);
            case "/api/changePassword.mapi":
                if (!me.get("password").equals(p.get("o"))) return fail("The old password is not valid.");
                me.put("password", password(p.get("n")));
                return m("result", true);
            case "/provinceCity/cities.mapi":
                return cities.stream().map(c -> m("code", c[1], "provinceAndCity", c[2])).toList();
            case "/provinceCity/getZones.mapi":
                return zones.stream().filter(z -> z[2].equals(p.get("cityCode"))).map(Server::zone).toList();
            case "/provinceCity/getZone.mapi":
                return zone(zones.stream().filter(z -> z[3].equals(p.get("zone"))
                                && find(cities, 1, z[2])[2].endsWith("," + p.get("city"))).findFirst()
                        .orElseThrow(() -> new Fail(404, "No such zone.")));
            case "/client/brand.mapi":
                return brands.stream().map(b -> m("id", Long.valueOf(b[1]), "name", b[2])).toList();
            case "/common/image": {
                String name = Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + ".jpg";
                Files.write(UPLOADS.resolve(name), filePart(body, type));
                return ok("upload/" + name);
            }
            case "/api/assistant/user/update.mapi":
                if (empty(p.getOrDefault("nickname", "-"))) return fail("The nickname is empty.");
                if (nicknameUsed(p.get("nickname"), me)) return fail("Nickname is used.");
                profile(me, p);
                return m("result", true);
            case "/api/assistant/user/update/material.mapi":
                set(me, p, MATERIAL);
                me.put("reject", "0"); // the new proof photos are checked again
                return m("result", true);
            case "/api/assistant/user/update/image.mapi":
                if (empty(p.get("imagePath"))) return fail("No image.");
                me.put("image", p.get("imagePath"));
                return m("result", true);
            case "/api/assistant/report.mapi":
                return m("result", true, "object", report(me.get("phone")));
            case "/api/assistant/article/list.mapi": {
                long start = Long.parseLong(p.getOrDefault("start", "0"));
                int count = Math.max(1, Math.min(100, Integer.parseInt(p.getOrDefault("count", "20"))));
                return ok((start > 0 ? articles.headMap(start, false) : articles).descendingMap().values().stream()
                        .limit(count).map(a -> article(a, base)).toList());
            }
            case "/client/category.mapi":
                return ok(categories.stream().filter(c -> c[2].equals("0")).map(c -> m("id", Long.valueOf(c[1]),
                        "name", c[3], "subCategories", categories.stream().filter(s -> s[2].equals(c[1]))
                                .map(s -> m("id", Long.valueOf(s[1]), "name", s[3])).toList())).toList());
            case "/api/activity/create.mapi":
            case "/api/activity/add.mapi":
                return ok(shown(activity(me, p, path.endsWith("add.mapi")), base));
            case "/api/activity/my.mapi": {
                String phone = me.get("phone");
                return ok(acts.descendingMap().values().stream().filter(a -> a.phone().equals(phone))
                        .map(a -> shown(a, base)).toList());
            }
            default:
        }
        Matcher g;
        if ((g = match("/client/brand/(\\d+)/store\\.mapi", path)) != null) {
            String id = g.group(1);
            if (find(brands, 1, id) == null) throw new Fail(404, "No such brand.");
            return stores.stream().filter(s -> s[1].equals(id)).map(s -> m("name", s[2], "addressBrief", s[3],
                    "zoneName", zoneName(s[4]), "mall", empty(s[5]) ? null : m("name", s[5]))).toList();
        }
        if ((g = match("/api/(\\d+)/activity/remove\\.mapi", path)) != null) {
            Act a = acts.get(Long.valueOf(g.group(1)));
            if (a == null || !a.phone().equals(me.get("phone"))) return fail("No such activity.");
            acts.remove(Long.valueOf(g.group(1)));
            return m("result", true);
        }
        if ((g = match("/upload/([\\w.-]+)", path)) != null) {
            Path f = UPLOADS.resolve(g.group(1));
            if (!Files.isRegularFile(f)) f = DIR.resolve("upload").resolve(g.group(1));
            if (!Files.isRegularFile(f)) throw new Fail(404, "No such file.");
            send(x, 200, f.toString().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
            return null;
        }
        if ((g = match("/article/(\\d+)\\.html", path)) != null && articles.containsKey(Long.valueOf(g.group(1)))) {
            String[] a = articles.get(Long.valueOf(g.group(1)));
            a[3] = String.valueOf(Integer.parseInt(a[3]) + 1);
            String img = empty(a[6]) ? "" : "<img src=\"/" + a[6] + "\" width=\"100%\">";
            send(x, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + a[4] + "</title></head><body><h1>" + a[4] + "</h1><p>" + a[2] + "</p>" + img + "<p>" + a[5]
                    + "</p></body></html>").getBytes(UTF_8));
            return null;
        }
        throw new Fail(404, "Not found: " + path);
    }

    // ---- accounts

    static Map<String, Object> sms(String phone) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return m("result", true);
    }

    /** The code is right for the phone; a right code is used up. */
    static boolean codeOk(Map<String, String> p) {
        String t = p.get("t");
        return t != null && p.get("code") != null && p.get("code").equals(codes.get(t)) && codes.remove(t) != null;
    }

    static String password(String s) {
        if (s == null || s.length() < 6) throw new Fail(400, "The password is too short.");
        return s;
    }

    static boolean nicknameUsed(String n, Map<String, String> me) {
        return users.values().stream().anyMatch(u -> u != me && u.get("nickname").equals(n));
    }

    /** Creates a clerk from the registration fields; it waits for approval. */
    static void register(Map<String, String> p) {
        String t = p.get("t");
        if (t == null || !t.matches("\\d{11}")) throw new Fail(400, "Invalid phone number.");
        if (users.containsKey(t)) throw new Fail(400, "Phone number is used.");
        if (empty(p.get("nickname")) || nicknameUsed(p.get("nickname"), null)) throw new Fail(400, "Nickname is used.");
        Map<String, String> u = new HashMap<>();
        u.put("id", String.valueOf(users.size() + 1));
        u.put("phone", t);
        u.put("password", password(p.get("password")));
        u.put("approved", "0");
        u.put("image", p.get("imagePath"));
        String code;
        do {
            code = RND.ints(6, 0, 32).mapToObj(i -> "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".substring(i, i + 1))
                    .collect(Collectors.joining());
        } while (find(users.values(), code) != null);
        u.put("inviteCode", code);
        set(u, p, MATERIAL);
        profile(u, p);
        Map<String, String> inviter = find(users.values(), p.get("in"));
        if (inviter != null)
            weeks.computeIfAbsent(inviter.get("phone"), k -> new TreeMap<>()).computeIfAbsent(0, k -> new int[5])[0]++;
        users.put(t, u);
    }

    static Map<String, String> find(Collection<Map<String, String>> us, String inviteCode) {
        return us.stream().filter(u -> u.get("inviteCode").equals(inviteCode)).findFirst().orElse(null);
    }

    /** Applies the profile fields; an empty brandname or store keeps the current one. */
    static void profile(Map<String, String> u, Map<String, String> p) {
        set(u, p, PROFILE);
        if (!empty(p.get("brandname"))) {
            String name = p.get("brandname");
            String[] b = brands.stream().filter(r -> r[2].equalsIgnoreCase(name)).findFirst().orElse(null);
            if (b == null) {
                long id = brands.stream().mapToLong(r -> Long.parseLong(r[1])).max().orElse(0) + 1;
                brands.add(b = new String[]{"brand", String.valueOf(id), name});
            }
            u.put("brandName", b[2]);
        }
        if (!empty(p.get("store"))) {
            String name = p.get("store");
            String[] b = find(brands, 2, u.get("brandName"));
            String[] s = b == null ? null : stores.stream().filter(r -> r[1].equals(b[1]) && r[2].equals(name))
                    .findFirst().orElse(null);
            if (s == null && b != null) // a store the service didn't know yet
                stores.add(s = new String[]{"store", b[1], name, u.get("address"), u.get("zoneCode"), ""});
            u.put("storeName", name);
            u.put("mall", s == null ? "" : s[5]);
        }
    }

    /** Copies the present parameters named at even indexes to the user keys that follow them. */
    static void set(Map<String, String> u, Map<String, String> p, String[] keys) {
        for (int i = 0; i < keys.length; i += 2) if (p.containsKey(keys[i])) u.put(keys[i + 1], p.get(keys[i]));
    }

    static Map<String, Object> user(Map<String, String> u, String base) {
        String[] z = find(zones, 1, u.get("zoneCode")), c = z == null ? null : find(cities, 1, z[2]);
        String mall = u.get("mall");
        Map<String, Object> j = m("id", Long.valueOf(u.get("id")), "reject", "1".equals(u.get("reject")),
                "image", abs(u.get("image"), base), "cityName", c == null ? null : c[2].split(",")[1],
                "zoneName", z == null ? null : z[3], "store", m("name", u.get("storeName"), "addressBrief",
                        u.get("address"), "zoneName", z == null ? null : z[3], "mall", empty(mall) ? null : m("name", mall)));
        for (String k : new String[]{"nickname", "image1", "image2", "image3", "image4", "storeName", "brandName",
                "creditCardAccountName", "creditCardNumber", "creditCardBank", "zoneCode", "inviteCode"})
            j.put(k, u.get(k));
        return j;
    }

    /** Weekly earnings, this week first, with every week up to the oldest one that has data. */
    static List<Object> report(String phone) {
        List<Object> out = new ArrayList<>();
        TreeMap<Integer, int[]> w = weeks.getOrDefault(phone, new TreeMap<>());
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int k = 0; !w.isEmpty() && k <= w.lastKey(); k++) {
            int[] n = w.getOrDefault(k, new int[5]);
            Map<String, Object> e = m("from", monday.minusWeeks(k) + " 00:00:00",
                    "to", monday.minusWeeks(k).plusDays(6) + " 23:59:59", "thisWeek", k == 0);
            long total = 0;
            for (int i = 0; i < 5; i++) {
                long cents = (long) n[i] * rate[i];
                total += cents;
                e.put(COUNTS[i], n[i]);
                e.put(MONEYS[i], cents / 100.0);
            }
            e.put("total", total / 100.0);
            out.add(e);
        }
        return out;
    }

    // ---- content

    static Map<String, Object> article(String[] a, String base) {
        long time = LocalDateTime.parse(a[2].replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return m("id", Long.valueOf(a[1]), "title", a[4], "summary", a[5], "picUrl", abs(a[6], base),
                "createTime", time, "view", Integer.valueOf(a[3]), "url", base + "/article/" + a[1] + ".html");
    }

    /**
     * Stores an activity of the user: types 3 (single item) and 4 (promotion) from create, 0 to 2 from add
     * (publish). The images img1..img9 become its items.
     */
    static Act activity(Map<String, String> u, Map<String, String> p, boolean publish) {
        int type = Integer.parseInt(p.getOrDefault("type", "-1"));
        if (publish ? type < 0 || type > 2 : type != 3 && type != 4) throw new Fail(400, "Unknown activity type.");
        String content = p.get(publish ? "content" : "title");
        if (empty(content)) throw new Fail(400, "The content is empty.");
        long end;
        try {
            String[] d = p.get("to").split("-");
            end = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).atTime(23, 59, 59)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid end date.");
        }
        Map<String, Object> a = m("id", lastActId + 1, "type", type, "scope", Integer.parseInt(p.getOrDefault("scope", "0")),
                "content", content, "detail", p.getOrDefault("detail", ""), "discountInfo", "", "endTime", end,
                "mallName", u.get("mall"), "collectCount", 0);
        if (type == 3) {
            float now = Float.parseFloat(p.getOrDefault("currentPrice", "-1"));
            float was = Float.parseFloat(p.getOrDefault("originalPrice", "0"));
            if (!(now >= 0 && was > 0)) throw new Fail(400, "Invalid price.");
            a.put("currentPrice", now);
            a.put("originalPrice", was);
        }
        List<Object> items = new ArrayList<>();
        for (int i = 1; i <= 9; i++) if (!empty(p.get("img" + i))) items.add(m("imageUrl", p.get("img" + i)));
        a.put("activityItems", items);
        Act act = new Act(u.get("phone"), a);
        acts.put(++lastActId, act);
        return act;
    }

    static Map<String, Object> shown(Act a, String base) {
        Map<String, Object> j = new LinkedHashMap<>(a.data());
        j.put("author", user(users.get(a.phone()), base));
        return j;
    }

    static Map<String, Object> zone(String[] z) {
        return m("code", z[1], "provinceAndCity", z[3]);
    }

    static String zoneName(String code) {
        String[] z = find(zones, 1, code);
        return z == null ? "" : z[3];
    }

    // ---- plumbing

    static String[] find(List<String[]> rows, int col, String value) {
        return rows.stream().filter(r -> r[col].equals(value)).findFirst().orElse(null);
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A path relative to the server as an absolute URL (the app loads some images without adding BASE_URL). */
    static String abs(String path, String base) {
        return empty(path) ? null : path.startsWith("http") ? path : base + "/" + path;
    }

    static int[] ints(String[] f, int from) {
        return Arrays.stream(f, from, f.length).mapToInt(Integer::parseInt).toArray();
    }

    static Map<String, String> form(Map<String, String> p, String s) {
        if (!empty(s))
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return p;
    }

    /** The bytes of the multipart part named "file". */
    static byte[] filePart(byte[] body, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Fail(400, "Not a multipart request.");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h > 0 && part.substring(0, h).matches("(?is).*\\bname=\"file\".*")) {
                String data = part.substring(h + 4);
                data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
                if (!data.isEmpty()) return data.getBytes(ISO_8859_1);
            }
        }
        throw new Fail(400, "No file.");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return m("result", true, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return m("result", false, "msg", msg);
    }

    /** JSON of maps (null values left out), collections, strings, numbers and booleans. */
    static String json(Object o) {
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
            return b.append('"').toString();
        }
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().filter(e -> e.getValue() != null)
                    .map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(Server::json).collect(Collectors.joining(",", "[", "]"));
        return String.valueOf(o);
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}

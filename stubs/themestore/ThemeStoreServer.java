/*
 * Stand-in for the theme store's servers, which can't be had: the store API under
 * OnlineUtils.URL_OF_HOST ("APP/..." form POSTs answered with JSON), the static-resource hosts
 * (images, theme packages and ringtones served as files) and the wallpaper service ("/wp/..."
 * GETs). It works from the small catalogue in catalogue.json and the files under static/ beside
 * this file, keeps what clients post per session, and as an app-store stand-in answers unpaid:
 * only a test's own call to markPaid makes an item paid.
 *
 * Start (from the project root, as root for port 80):
 *     mvn -q -B compile exec:java -Dexec.mainClass=themestore.ThemeStoreServer
 * main takes [port [dataDir]], by default 80 and stubs/themestore. The JVM setting
 * -Djdk.net.hosts.file=stubs/hosts points the hosts that the code names at this machine.
 */
package themestore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ThemeStoreServer implements HttpHandler {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR_SERVER = 1002;
    public static final int RESULT_SESSION_OUT_OF_TIME = 1003;
    public static final int RESULT_USER_NOT_EXIST = 1004;
    /** Trade status of QueryResTradeStatus: paid, unpaid, bad session, bad resource. */
    public static final int TRADE_PAID = 1;
    public static final int TRADE_UNPAID = 2;
    public static final int STATUS_INVALID_SESSION_ID = -1;
    public static final int STATUS_INVALID_RES_ID = -3;

    /** The static host the code names; absolute image URLs of the wallpaper service point here. */
    static final String STATIC_HOST = "http://static.theme.store.example/static/theme2/";
    /** The image sizes the code picks from, as "_<width>x<height>"; each is served by the one image. */
    static final String[] WALLPAPER_SIZES = {"_160x133", "_245x218", "_326x290", "_394x328", "_489x435",
            "_960x800", "_1080x960", "_1440x1280", "_2160x1920"};

    private static class Session {
        final Set<Integer> favourites = new LinkedHashSet<Integer>();
        final Set<Integer> paid = new HashSet<Integer>();
        final List<JsonObject> orders = new ArrayList<JsonObject>();
        Integer custUserId;
        String nickName;
        String image;
    }

    private final Gson gson = new Gson();
    private final File dataDir;
    private final HttpServer server;
    private final List<JsonObject> resources = new ArrayList<JsonObject>();
    private final List<JsonObject> rings = new ArrayList<JsonObject>();
    private final List<JsonObject> wallpapers = new ArrayList<JsonObject>();
    private final List<JsonObject> banners = new ArrayList<JsonObject>();
    private final List<JsonObject> specials = new ArrayList<JsonObject>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, Integer> users = new HashMap<String, Integer>();
    private final Map<Integer, List<JsonObject>> comments = new HashMap<Integer, List<JsonObject>>();
    private final Set<String> commentSigns = new HashSet<String>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private int nextId = 1;

    public ThemeStoreServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        addAll(resources, catalogue.getAsJsonArray("resources"));
        addAll(rings, catalogue.getAsJsonArray("rings"));
        addAll(wallpapers, catalogue.getAsJsonArray("wallpapers"));
        addAll(banners, catalogue.getAsJsonArray("banners"));
        addAll(specials, catalogue.getAsJsonArray("specials"));
        for (JsonObject res : resources) {
            res.addProperty("size", staticFile(packagePath(res)).length());
        }
        for (JsonObject ring : rings) {
            ring.addProperty("size", staticFile(ring.get("location").getAsString()).length());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static ThemeStoreServer start(int port, File dataDir) throws IOException {
        ThemeStoreServer s = new ThemeStoreServer(port, dataDir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** A test's own call: marks resId paid for that session, as the payment service would. */
    public synchronized void markPaid(String sessionId, int resId) {
        Session session = sessions.get(sessionId);
        JsonObject res = resource(resId);
        JsonObject order = null;
        for (JsonObject o : session.orders) {
            if (o.get("resId").getAsInt() == resId) {
                order = o;
            }
        }
        if (order == null) {
            order = newOrder(session, res);
        }
        order.addProperty("TradeStatus", 1);
        order.addProperty("PayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        session.paid.add(resId);
    }

    /** The order with this trade number, made in any session, or null: for the billing stand-in. */
    public synchronized JsonObject order(String tradeNo) {
        for (Session s : sessions.values()) {
            for (JsonObject o : s.orders) {
                if (o.get("TradeNo").getAsString().equals(tradeNo)) {
                    return o;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dir = new File(args.length > 1 ? args[1] : "stubs/themestore");
        start(port, dir);
        System.out.println("theme store stand-in on port " + port);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = decodeForm(ex.getRequestURI().getRawQuery());
            int app = path.indexOf("/APP/");
            if (path.startsWith("/wp/")) {
                sendJson(ex, wallpaperService(path.substring(4), params));
            } else if (app >= 0) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = new HashMap<String, byte[]>();
                if (type != null && type.startsWith("multipart/form-data")) {
                    parts = decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9));
                    for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                        params.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
                    }
                } else {
                    params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
                }
                JsonObject reply;
                synchronized (this) {
                    reply = store(path.substring(app + 5), params, parts);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(ex, reply);
                }
            } else if (path.startsWith("/static/") && path.indexOf('/', 8) > 0) {
                String rel = path.substring(path.indexOf('/', 8) + 1);
                byte[] upload = uploads.get(rel);
                File f = staticFile(rel);
                if (upload != null) {
                    send(ex, 200, "image/png", upload);
                } else if (f.isFile() && f.getCanonicalPath().startsWith(
                        new File(dataDir, "static").getCanonicalPath() + File.separator)) {
                    send(ex, 200, contentType(rel), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject store(String call, Map<String, String> p, Map<String, byte[]> parts) {
        if ("ReqSessionId".equals(call)) {
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Session());
            JsonObject o = new JsonObject();
            o.addProperty("sessionId", id);
            return o;
        }
        Session s = sessions.get(String.valueOf(p.get("sessionId")));
        if (s == null) {
            JsonObject o = result(RESULT_SESSION_OUT_OF_TIME, "session out of time");
            o.addProperty("status", STATUS_INVALID_SESSION_ID);
            return o;
        }
        JsonObject res = resource(intParam(p, "resId", -1));
        JsonObject o = result(RESULT_OK, "ok");
        if ("QueryResComment".equals(call)) {
            List<JsonObject> list = new ArrayList<JsonObject>(commentsOf(intParam(p, "resId", -1)));
            Collections.reverse(list);
            o.add("data", page(list, p, "list"));
        } else if ("QueryResList".equals(call) || "QueryResFavorite".equals(call)) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            String type = p.get("resTypeId");
            String charge = p.get("chargeType");
            for (JsonObject r : resources) {
                boolean paidItem = r.get("isPay").getAsInt() == 1;
                if ((type == null || type.equals(r.get("resTypeId").getAsString()))
                        && (!"01".equals(charge) || !paidItem) && (!"02".equals(charge) || paidItem)
                        && (call.equals("QueryResList") || s.favourites.contains(r.get("resId").getAsInt()))) {
                    list.add(forSession(r, s));
                }
            }
            sortByOrderType(list, p.get("orderType"), "lastUpdateTime");
            o = page(list, p, "resList");
            o.addProperty("result", RESULT_OK);
            o.addProperty("msg", "ok");
            o.addProperty("status", 1);
            o.addProperty("resTypeId", intParam(p, "resTypeId", 0));
        } else if ("QueryResDetail".equals(call)) {
            if (res == null) {
                return result(RESULT_ERROR_SERVER, "no such resource");
            }
            int id = res.get("resId").getAsInt();
            views.put(id, count(views.get(id)) + 1);
            o = forSession(res, s);
            o.addProperty("resTypeId", res.get("resTypeId").getAsString());
            o.addProperty("size", res.get("size").getAsString());
            o.addProperty("commentsNum", String.valueOf(commentsOf(id).size()));
            o.addProperty("favoriteCount", favouriteCount(id));
            o.addProperty("favoriteFlag", s.favourites.contains(id) ? "1" : "0");
            o.addProperty("publishDate", res.get("lastUpdateTime").getAsString());
            o.addProperty("resMd5", md5(staticFile(packagePath(res))));
            o.addProperty("status", 1);
        } else if ("QueryResDownload".equals(call)) {
            if (res == null) {
                o.addProperty("status", STATUS_INVALID_RES_ID);
            } else if (res.get("isPay").getAsInt() == 1 && !s.paid.contains(res.get("resId").getAsInt())) {
                o.addProperty("status", 0);
            } else {
                download("res" + res.get("resId").getAsInt());
                o.addProperty("downUrl", packagePath(res));
                o.addProperty("status", 1);
            }
        } else if ("QueryResTradeStatus".equals(call)) {
            o.addProperty("status", res == null ? STATUS_INVALID_RES_ID
                    : res.get("isPay").getAsInt() != 1 || s.paid.contains(res.get("resId").getAsInt())
                            ? TRADE_PAID : TRADE_UNPAID);
        } else if ("ReqCreateOrder".equals(call)) {
            if (res == null || res.get("isPay").getAsInt() != 1) {
                o.addProperty("status", 0);
            } else {
                JsonObject order = newOrder(s, res);
                o.addProperty("status", 1);
                o.add("TradeNo", order.get("TradeNo"));
                o.add("TradeStatus", order.get("TradeStatus"));
                o.add("LenovoPayId", order.get("LenovoPayId"));
            }
        } else if ("QueryPaymentRecords".equals(call)) {
            JsonArray records = new JsonArray();
            for (JsonObject order : s.orders) {
                if (order.get("TradeStatus").getAsInt() == 1) {
                    records.add(order);
                }
            }
            o.add("PayRecordsList", records);
        } else if ("QueryBannerList".equals(call)) {
            JsonArray list = new JsonArray();
            for (JsonObject b : banners) {
                if (b.get("bannerType").getAsString().equals(p.get("bannerType"))) {
                    list.add(b);
                }
            }
            o.add("bannerList", list);
        } else if ("QueryAlbumInfo".equals(call)) {
            JsonObject banner = null;
            for (JsonObject b : banners) {
                if (b.get("bannerId").getAsString().equals(p.get("bannerId"))) {
                    banner = b;
                }
            }
            if (banner == null) {
                return result(RESULT_ERROR_SERVER, "no such album");
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement id : banner.getAsJsonArray("resIds")) {
                list.add(forSession(resource(id.getAsInt()), s));
            }
            o = page(list, p, "resList");
            o.addProperty("status", 1);
            o.add("bannerId", banner.get("bannerId"));
            JsonArray ringList = new JsonArray();
            for (JsonElement id : banner.getAsJsonArray("ringIds")) {
                ringList.add(byId(rings, "ringId", id.getAsLong()));
            }
            o.add("ringList", ringList);
            JsonArray wpList = new JsonArray();
            for (JsonElement id : banner.getAsJsonArray("wallpaperIds")) {
                JsonObject wp = byId(wallpapers, "id", id.getAsLong());
                JsonObject t = new JsonObject();
                t.addProperty("wpId", wp.get("id").getAsString());
                t.add("name", wp.get("name"));
                t.add("author", wp.get("author"));
                t.add("source", wp.get("source"));
                JsonArray images = new JsonArray();
                for (String size : WALLPAPER_SIZES) {
                    JsonObject image = new JsonObject();
                    image.add("location", wp.get("image"));
                    image.addProperty("width", Integer.parseInt(size.substring(1, size.indexOf('x'))));
                    image.addProperty("height", Integer.parseInt(size.substring(size.indexOf('x') + 1)));
                    images.add(image);
                }
                t.add("imageList", images);
                wpList.add(t);
            }
            o.add("wallpaperList", wpList);
        } else if ("QueryRingtoneList".equals(call)) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject r : rings) {
                JsonObject ring = r.deepCopy();
                ring.addProperty("downloadCount", count(downloads.get("ring" + r.get("ringId"))));
                list.add(ring);
            }
            sortByOrderType(list, p.get("orderType"), "ringId");
            o = page(list, p, "ringList");
            o.addProperty("status", 1);
        } else if ("AddResComment".equals(call)) {
            String content = p.get("content");
            int replyId = intParam(p, "replyId", 0);
            JsonObject parent = null;
            if (res != null) {
                for (JsonObject c : commentsOf(res.get("resId").getAsInt())) {
                    if (c.get("id").getAsInt() == replyId) {
                        parent = c;
                    }
                }
            }
            if (s.custUserId == null) {
                return result(RESULT_USER_NOT_EXIST, "login first");
            } else if (res == null || content == null || content.trim().length() == 0
                    || (replyId != 0 && parent == null)) {
                return result(RESULT_ERROR_SERVER, "bad comment");
            }
            if (p.get("sign") == null || commentSigns.add(p.get("sign"))) {
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId++);
                c.addProperty("replyId", replyId);
                c.addProperty("originalId", parent == null ? 0
                        : parent.get("replyId").getAsInt() == 0 ? parent.get("id").getAsInt()
                                : parent.get("originalId").getAsInt());
                c.addProperty("custUserId", s.custUserId);
                c.addProperty("userName", s.nickName);
                c.addProperty("headImage", s.image);
                c.addProperty("content", content);
                commentsOf(res.get("resId").getAsInt()).add(c);
            }
        } else if ("AddResFavorite".equals(call)) {
            if (res == null) {
                return result(RESULT_ERROR_SERVER, "no such resource");
            }
            s.favourites.add(res.get("resId").getAsInt());
        } else if ("DelResFavorite".equals(call)) {
            for (String id : String.valueOf(p.get("resIdList")).split(",")) {
                s.favourites.remove(Integer.valueOf(intParam(Collections.singletonMap("id", id.trim()), "id", -1)));
            }
        } else if ("CustUserLogin".equals(call)) {
            String st = p.get("st");
            if (st == null || st.length() == 0 || "null".equals(st)) {
                return result(RESULT_USER_NOT_EXIST, "no such user");
            }
            if (!users.containsKey(st)) {
                users.put(st, 10000 + users.size() + 1);
            }
            s.custUserId = users.get(st);
            if (s.nickName == null) {
                s.nickName = "user" + s.custUserId;
            }
            JsonObject data = new JsonObject();
            data.addProperty("nickName", s.nickName);
            data.addProperty("image", s.image);
            data.addProperty("custUserId", s.custUserId);
            o.add("data", data);
        } else if ("CustUserLogout".equals(call)) {
            s.custUserId = null;
        } else if ("EditUserInfo".equals(call)) {
            if (s.custUserId == null) {
                return result(RESULT_USER_NOT_EXIST, "login first");
            } else if (p.get("nickName") == null || p.get("nickName").trim().length() == 0) {
                return result(RESULT_ERROR_SERVER, "empty nickName");
            }
            s.nickName = p.get("nickName");
        } else if ("QueryUserExtInfo".equals(call)) {
            JsonObject data = new JsonObject();
            data.addProperty("favoriteCount", s.favourites.size());
            o.add("data", data);
        } else if ("UploadHeadImage".equals(call)) {
            byte[] image = parts.get("headImage");
            if (s.custUserId == null) {
                return result(RESULT_USER_NOT_EXIST, "login first");
            } else if (image == null || image.length == 0) {
                return result(RESULT_ERROR_SERVER, "no image");
            }
            String rel = "upload/" + s.custUserId + "-" + (nextId++) + ".png";
            uploads.put(rel, image);
            s.image = STATIC_HOST + rel;
            o.addProperty("data", s.image);
        } else if ("DownloadRingtone".equals(call) || "DownloadWallpaper".equals(call)) {
            boolean ring = "DownloadRingtone".equals(call);
            String id = ring ? p.get("ringId") : p.get("wpId");
            boolean known = false;
            for (JsonObject item : ring ? rings : wallpapers) {
                known |= item.get(ring ? "ringId" : "id").getAsString().equals(id);
            }
            if (known) {
                download((ring ? "ring" : "wp") + id);
            }
            o.addProperty("status", known ? 1 : STATUS_INVALID_RES_ID);
        } else {
            return null;
        }
        return o;
    }

    /** The wallpaper service: s is the 0-based offset and t the page size. */
    private JsonObject wallpaperService(String call, Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if ("special".equals(call)) {
            list.addAll(specials);
            sortDesc(list, "addtime");
            JsonArray out = new JsonArray();
            for (JsonObject sp : slice(list, p)) {
                JsonObject copy = new JsonObject();
                copy.add("id", sp.get("id"));
                copy.add("nm", sp.get("nm"));
                copy.addProperty("ic", STATIC_HOST + sp.get("ic").getAsString());
                copy.add("addtime", sp.get("addtime"));
                out.add(copy);
            }
            o.add("specials", out);
            return o;
        }
        for (JsonObject wp : wallpapers) {
            boolean take = "hot".equals(call) || "new".equals(call)
                    || ("type".equals(call) && wp.get("type").getAsString().equals(p.get("type")));
            if ("speciallist".equals(call)) {
                for (JsonObject sp : specials) {
                    take |= sp.get("id").getAsString().equals(p.get("sid"))
                            && sp.getAsJsonArray("wallpaperIds").contains(wp.get("id"));
                }
            }
            if (take) {
                list.add(wp);
            }
        }
        sortDesc(list, "hot".equals(call) || "hot".equals(p.get("sort")) ? "rank" : "addtime");
        JsonArray out = new JsonArray();
        for (JsonObject wp : slice(list, p)) {
            JsonObject w = new JsonObject();
            for (String key : new String[] {"id", "name", "author", "rank", "source", "dynamic", "packagename"}) {
                w.add(key, wp.get(key));
            }
            JsonObject fobjs = new JsonObject();
            for (String size : WALLPAPER_SIZES) {
                fobjs.addProperty(size, STATIC_HOST + wp.get("image").getAsString());
            }
            w.add("fobjs", fobjs);
            out.add(w);
        }
        o.add("wallpapers", out);
        return o;
    }

    private List<JsonObject> slice(List<JsonObject> list, Map<String, String> p) {
        int from = Math.min(Math.max(intParam(p, "s", 0), 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(intParam(p, "t", 20), 0)));
    }

    /** One page by the 1-based start index si and the page size count; endPage 0 is the last. */
    private JsonObject page(List<JsonObject> list, Map<String, String> p, String key) {
        int from = Math.min(Math.max(intParam(p, "si", 1) - 1, 0), list.size());
        int to = Math.min(list.size(), from + Math.max(intParam(p, "count", 20), 0));
        JsonObject o = new JsonObject();
        o.addProperty("si", from + 1);
        o.addProperty("count", to - from);
        o.addProperty("allCount", list.size());
        o.addProperty("endPage", to < list.size() ? 1 : 0);
        o.add(key, gson.toJsonTree(list.subList(from, to)));
        return o;
    }

    /** orderType 1 newest first, 2 most viewed, 3 most downloaded; others keep catalogue order. */
    private void sortByOrderType(List<JsonObject> list, String orderType, String newestKey) {
        if ("1".equals(orderType)) {
            sortDesc(list, newestKey);
        } else if ("2".equals(orderType)) {
            sortDesc(list, "views");
        } else if ("3".equals(orderType)) {
            sortDesc(list, "downloadCount");
        }
    }

    private static void sortDesc(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = a.has(key) ? a.get(key).getAsString() : "";
                String y = b.has(key) ? b.get(key).getAsString() : "";
                if (x.matches("\\d+") && y.matches("\\d+")) {
                    return Long.compare(Long.parseLong(y), Long.parseLong(x));
                }
                return y.compareTo(x);
            }
        });
    }

    /** A copy of a resource as this session sees it. */
    private JsonObject forSession(JsonObject res, Session s) {
        int id = res.get("resId").getAsInt();
        JsonObject o = res.deepCopy();
        o.addProperty("hasPay", s.paid.contains(id) ? 1 : 0);
        o.addProperty("favoriteFlag", s.favourites.contains(id) ? "1" : "0");
        o.addProperty("downloadCount", String.valueOf(count(downloads.get("res" + id))));
        o.addProperty("views", count(views.get(id)));
        return o;
    }

    private JsonObject newOrder(Session s, JsonObject res) {
        JsonObject order = new JsonObject();
        int n = nextId++;
        order.addProperty("resId", res.get("resId").getAsInt());
        order.addProperty("ResName", res.get("name").getAsString());
        order.addProperty("Amount", res.get("price").getAsDouble());
        order.addProperty("TradeNo", "TS" + n);
        order.addProperty("TradeStatus", 0);
        order.addProperty("LenovoPayId", n);
        s.orders.add(order);
        return order;
    }

    private int favouriteCount(int resId) {
        int n = 0;
        for (Session s : sessions.values()) {
            n += s.favourites.contains(resId) ? 1 : 0;
        }
        return n;
    }

    private List<JsonObject> commentsOf(int resId) {
        if (!comments.containsKey(resId)) {
            comments.put(resId, new ArrayList<JsonObject>());
        }
        return comments.get(resId);
    }

    private void download(String key) {
        downloads.put(key, count(downloads.get(key)) + 1);
    }

    private JsonObject resource(int resId) {
        return byId(resources, "resId", resId);
    }

    private static JsonObject byId(List<JsonObject> list, String key, long id) {
        for (JsonObject o : list) {
            if (o.get(key).getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    private static String packagePath(JsonObject res) {
        return "packages/" + res.get("resId").getAsInt() + ".zip";
    }

    private File staticFile(String rel) {
        return new File(new File(dataDir, "static"), rel);
    }

    private static JsonObject result(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    private static int count(Integer n) {
        return n == null ? 0 : n;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
    }

    private static String md5(File f) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    /** Name/value pairs of a query string or form body: for the billing stand-in too. */
    public static Map<String, String> decodeForm(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.length() == 0) {
            return map;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** Parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> decodeMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = new byte[Math.max(next - 2 - (headerEnd + 4), 0)];
            System.arraycopy(body, headerEnd + 4, value, 0, value.length);
            parts.put(name, value);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}

/*
 * Stand-in for the vendor's servers behind the account SDK (not to be had here): the dispatch
 * service (LDS) that tells the SDK where the sign-in server is, and the sign-in server (USS) that
 * LenovoIdServerApi calls. A plain in-memory server: it keeps accounts (name, password, bound
 * phone or e-mail, bound third-party ids), checks passwords and verification codes, issues and
 * checks login tickets (TGT) and per-realm service tickets (ST), signs in by the one-key SMS that
 * the carrier hands it (receiveSms: a test, with the message the phone sent), and answers errors as
 * {"Error":{"Code":"USS-0xxx"}}. The SDK reaches it through host names that the JVM's hosts file
 * (stubs/hosts) points at 127.0.0.2.
 */
package com.lenovo.lsf.lenovoid.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each request goes through serve, which routes by path, runs api under the instance lock that the
 * synchronized test hooks also take, and turns a thrown Failure into that HTTP status with the
 * JSON error body. Login answers issue a TGT good for 30 days and, given a realm, an ST good for
 * an hour; both expire by wall-clock seconds, and byTgt also refuses a ticket whose account name
 * no longer exists. Verification codes are six digits stored under type:account; checkCode removes
 * a code once it matches, while knownCode leaves it for a later call. Logout drops the TGT and
 * every ST for that name, and account/change drops the old name's TGTs. Query and form-body
 * parameters are merged, and the body's value wins when both give the same name. The captcha route
 * draws its five digits outside the lock and stores them under the caller's token, and register
 * uses them up on one attempt whether or not it matches.
 */
public class SignInServerStandIn {
    /** Where the dispatch service sends the SDK for "uss". */
    private static final String USS_BASE = "http://uss.service.example/";
    /** Where it sends the web cashier SDK for "rpay001": the billing stand-in (mpay/cashier). */
    private static final String PAY_BASE = "http://billing.service.example/";
    private static final long TGT_TTL = 30L * 24 * 3600;
    private static final long ST_TTL = 3600;
    /** The number that one-key SMS go to. */
    private static final String ONEKEY_NUMBER = "10690000";

    private static class Account {
        String name;
        String password;
        String userId;
        String location = "cn";
        String deputy;
        /** The password of the last one-key sign-in from this account's number; login takes it. */
        String onekey;
        final List<String[]> thirds = new ArrayList<String[]>();
    }

    private static class Ticket {
        final String name;
        final String realm;
        final long expires;

        Ticket(String name, String realm, long ttl) {
            this.name = name;
            this.realm = realm;
            this.expires = System.currentTimeMillis() / 1000 + ttl;
        }

        boolean valid() {
            return System.currentTimeMillis() / 1000 < expires;
        }
    }

    private static class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Ticket> tgts = new HashMap<String, Ticket>();
    private final Map<String, Ticket> sts = new HashMap<String, Ticket>();
    /** Verification codes sent, by "type:account". */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private String lastCaptcha;
    /** The one-key registrations handed out: query key to password. */
    private final Map<String, String> onekeys = new HashMap<String, String>();
    /** The poll's answers, by query key, once the one-key SMS has come. */
    private final Map<String, String> onekeyAnswers = new HashMap<String, String>();
    private HttpServer server;
    private int nextUserId = 10001;

    public synchronized void addAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.userId = String.valueOf(nextUserId++);
        accounts.put(name, a);
    }

    /** The last verification code the server "sent" to an account for a purpose (type). */
    public synchronized String sentCode(String account, int type) {
        return codes.get(type + ":" + account);
    }

    /** The text of the last captcha picture drawn, as a user reads it off the picture. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /**
     * The carrier hands the server an SMS from a phone number: a one-key query key sent to the
     * server's number finds or creates the account of that number; other texts are dropped.
     */
    public synchronized void receiveSms(String from, String to, String text) {
        String password = onekeys.get(text);
        if (password == null || !ONEKEY_NUMBER.equals(to) || onekeyAnswers.containsKey(text)) {
            return;
        }
        // status 0: the SMS made the account, with the one-key password; 1: the account existed
        boolean made = !accounts.containsKey(from);
        if (made) {
            addAccount(from, password);
        }
        Account a = accounts.get(from);
        a.onekey = password;
        onekeyAnswers.put(text, "{\"Username\":\"" + from + "\",\"Password\":\"" + password
                + "\",\"Status\":" + (made ? 0 : 1) + ",\"PasswordSet\":\""
                + (a.password == null ? 0 : 1) + "\"}");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.2", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            if (path.equals("/addr/1.0/query")) {
                String base = "russ001".equals(p.get("sid")) ? USS_BASE
                        : "rpay001".equals(p.get("sid")) ? PAY_BASE : null;
                if (base == null) {
                    throw new Failure(404, "USS-0404");
                }
                type = "text/xml";
                body = ("<ServiceAddress><Address>" + base + "</Address><TTL>86400</TTL>"
                        + "</ServiceAddress>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/captcha")) {
                type = "image/png";
                body = captcha(p.get("token"));
            } else if (path.startsWith("/api/")) {
                synchronized (this) {
                    body = api(path.substring(5), p).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                throw new Failure(404, "USS-0404");
            }
        } catch (Failure f) {
            status = f.status;
            type = "application/json";
            body = ("{\"Error\":{\"Code\":\"" + f.code + "\"}}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private String api(String call, Map<String, String> p) throws Failure {
        if (call.equals("login")) {
            Account a = existing(p.get("account"));
            if (a.onekey == null || !a.onekey.equals(p.get("password"))) {
                checkPassword(a, p.get("password"));
            }
            return loginAnswer(a, null);
        } else if (call.equals("login/code")) {
            String name = p.get("account");
            checkCode(1, name, p.get("code"));
            Account a = accounts.get(name);
            if (a == null) {
                addAccount(name, null);
                a = accounts.get(name);
                if (p.get("location") != null) {
                    a.location = p.get("location");
                }
            }
            return loginAnswer(a, null);
        } else if (call.equals("login/token")) {
            Ticket st = sts.get(p.get("token"));
            if (st == null || !st.valid()) {
                throw new Failure(401, "USS-0120");
            }
            return loginAnswer(accounts.get(st.name), p.get("realm"));
        } else if (call.equals("st")) {
            Account a = byTgt(p.get("tgt"));
            String realm = p.get("realm");
            if (realm == null || realm.length() == 0) {
                throw new Failure(400, "USS-0135");
            }
            String st = newTicket(sts, new Ticket(a.name, realm, ST_TTL));
            return "{\"ST\":\"" + st + "\",\"TTL\":\"" + ST_TTL + "\"}";
        } else if (call.equals("logout")) {
            Ticket t = tgts.remove(p.get("tgt"));
            if (t == null) {
                throw new Failure(401, "USS-0120");
            }
            sts.values().removeIf(s -> s.name.equals(t.name));
            return "{}";
        } else if (call.equals("account/exist")) {
            existing(p.get("account"));
            return "{}";
        } else if (call.equals("account/canuse")) {
            free(p.get("account"));
            return "{}";
        } else if (call.equals("verifycode")) {
            int type = Integer.parseInt(p.get("type"));
            String name = p.get("account");
            if (type == 2) {
                existing(name);
            } else if (type == 4 || type == 5) {
                byTgt(p.get("tgt"));
                free(name);
            }
            codes.put(type + ":" + name, String.valueOf(100000 + random.nextInt(900000)));
            return "{}";
        } else if (call.equals("verifycode/check")) {
            knownCode(Integer.parseInt(p.get("type")), p.get("account"), p.get("code"));
            return "{}";
        } else if (call.equals("password/modify")) {
            Account a = existing(p.get("account"));
            if ("3".equals(p.get("type"))) {
                if (byTgt(p.get("proof")) != a) {
                    throw new Failure(401, "USS-0120");
                }
            } else {
                checkCode(2, a.name, p.get("proof"));
            }
            a.password = password(p.get("password"));
            return "{}";
        } else if (call.equals("password/set")) {
            Account a = existing(p.get("account"));
            checkPassword(a, p.get("oldpassword"));
            a.password = password(p.get("password"));
            return "{}";
        } else if (call.equals("deputy/bind")) {
            Account a = byTgt(p.get("tgt"));
            checkCode(5, p.get("sub"), p.get("code"));
            a.deputy = p.get("sub");
            return "{}";
        } else if (call.equals("deputy/unbind")) {
            Account a = byTgt(p.get("tgt"));
            if (a.deputy == null || !a.deputy.equals(p.get("sub"))) {
                throw new Failure(400, "USS-0111");
            }
            a.deputy = null;
            return "{}";
        } else if (call.equals("third/list")) {
            Account a = byTgt(p.get("tgt"));
            StringBuilder qq = new StringBuilder();
            StringBuilder sina = new StringBuilder();
            for (String[] t : a.thirds) {
                StringBuilder sb = "sina".equals(t[0]) ? sina : qq;
                sb.append(sb.length() > 0 ? "," : "").append("{\"tid\":\"").append(t[1]).append("\"}");
            }
            return "{\"qqsns\":[" + qq + "],\"sina\":[" + sina + "]}";
        } else if (call.equals("third/unbind")) {
            Account a = byTgt(p.get("tgt"));
            boolean removed = a.thirds.removeIf(t -> t[0].equals(p.get("type"))
                    && t[1].equals(p.get("tid")));
            if (!removed) {
                throw new Failure(400, "USS-0111");
            }
            return "{}";
        } else if (call.equals("third/bind")) {
            String name = p.get("account");
            Account a;
            if ("1".equals(p.get("register"))) {
                free(name);
                addAccount(name, password(p.get("password")));
                a = accounts.get(name);
            } else {
                a = existing(name);
                checkPassword(a, p.get("password"));
            }
            String token = p.get("accesstoken");
            if (token == null || token.length() == 0) {
                throw new Failure(400, "USS-0135");
            }
            a.thirds.add(new String[] { p.get("type"), Integer.toHexString(token.hashCode()) });
            return loginAnswer(a, null);
        } else if (call.equals("account/change")) {
            Account a = byTgt(p.get("tgt"));
            if (!a.name.equals(p.get("account"))) {
                throw new Failure(401, "USS-0120");
            }
            checkPassword(a, p.get("password"));
            String newName = p.get("newaccount");
            free(newName);
            checkCode(4, newName, p.get("code"));
            accounts.remove(a.name);
            a.name = newName;
            accounts.put(newName, a);
            tgts.values().removeIf(t -> t.name.equals(p.get("account")));
            return "{}";
        } else if (call.equals("register")) {
            String name = p.get("account");
            String expected = captchas.remove(p.get("captchatoken"));
            if (expected == null || !expected.equalsIgnoreCase(p.get("captcha"))) {
                throw new Failure(400, "USS-0140");
            }
            free(name);
            addAccount(name, password(p.get("password")));
            if (p.get("country") != null) {
                accounts.get(name).location = p.get("country");
            }
            return "{}";
        } else if (call.equals("register/phonecode")) {
            String name = p.get("account");
            free(name);
            codes.put("1:" + name, String.valueOf(100000 + random.nextInt(900000)));
            return "{}";
        } else if (call.equals("userinfo")) {
            Account a;
            if (p.get("tgt") != null && p.get("tgt").length() > 0) {
                a = byTgt(p.get("tgt"));
            } else {
                Ticket st = sts.get(p.get("st"));
                if (st == null || !st.valid() || !st.realm.equals(p.get("realm"))) {
                    throw new Failure(401, "USS-0120");
                }
                a = accounts.get(st.name);
            }
            return "{\"Userid\":\"" + a.userId + "\",\"Username\":\"" + a.name
                    + "\",\"Location\":\"" + a.location + "\""
                    + (a.deputy == null ? "" : ",\"BindAccount\":\"" + a.deputy + "\"") + "}";
        } else if (call.equals("onekey/data")) {
            String query = "LID" + Long.toHexString(random.nextLong());
            String pwd = String.valueOf(100000 + random.nextInt(900000));
            onekeys.put(query, pwd);
            return "{\"Body\":\"" + query + "\",\"Numbers\":[\"" + ONEKEY_NUMBER + "\"],\"Query\":\"" + query
                    + "\",\"Password\":\"" + pwd + "\"}";
        } else if (call.equals("onekey/result")) {
            if (!onekeys.containsKey(p.get("query"))) {
                throw new Failure(400, "USS-0135");
            }
            String answer = onekeyAnswers.get(p.get("query"));
            return answer == null ? "{\"Pending\":true}" : answer;
        }
        throw new Failure(404, "USS-0404");
    }

    private String loginAnswer(Account a, String realm) {
        String tgt = newTicket(tgts, new Ticket(a.name, null, TGT_TTL));
        String ret = "{\"Username\":\"" + a.name + "\",\"Userid\":\"" + a.userId + "\",\"TGT\":\""
                + tgt + "\",\"TTL\":\"" + TGT_TTL + "\",\"Location\":\"" + a.location + "\"";
        if (realm != null) {
            ret += ",\"ST\":\"" + newTicket(sts, new Ticket(a.name, realm, ST_TTL))
                    + "\",\"STTTL\":\"" + ST_TTL + "\"";
        }
        return ret + "}";
    }

    private String newTicket(Map<String, Ticket> into, Ticket t) {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        into.put(id, t);
        return id;
    }

    private Account existing(String name) throws Failure {
        Account a = name == null ? null : accounts.get(name);
        if (a == null) {
            throw new Failure(404, "USS-0103");
        }
        return a;
    }

    private void free(String name) throws Failure {
        if (name == null || name.length() == 0) {
            throw new Failure(400, "USS-0135");
        }
        if (accounts.containsKey(name)) {
            throw new Failure(409, "USS-0104");
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.deputy)) {
                throw new Failure(409, "USS-0104");
            }
        }
    }

    private Account byTgt(String tgt) throws Failure {
        Ticket t = tgt == null ? null : tgts.get(tgt);
        if (t == null || !t.valid() || !accounts.containsKey(t.name)) {
            throw new Failure(401, "USS-0120");
        }
        return accounts.get(t.name);
    }

    private static void checkPassword(Account a, String password) throws Failure {
        if (a.password == null || !a.password.equals(password)) {
            throw new Failure(401, "USS-0101");
        }
    }

    private static String password(String password) throws Failure {
        if (password == null || password.length() < 4 || password.length() > 20) {
            throw new Failure(400, "USS-0231");
        }
        return password;
    }

    /** Checks a code and uses it up. */
    private void checkCode(int type, String account, String code) throws Failure {
        knownCode(type, account, code);
        codes.remove(type + ":" + account);
    }

    /** Checks a code and keeps it for the change that it guards. */
    private void knownCode(int type, String account, String code) throws Failure {
        String sent = codes.get(type + ":" + account);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(400, "USS-0140");
        }
    }

    private byte[] captcha(String token) throws Failure {
        if (token == null || token.length() == 0) {
            throw new Failure(400, "USS-0135");
        }
        String text = Integer.toString(10000 + random.nextInt(90000));
        synchronized (this) {
            lastCaptcha = text;
            captchas.put(token, text);
        }
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(text, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new Failure(500, "USS-0500");
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
                        URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }
}

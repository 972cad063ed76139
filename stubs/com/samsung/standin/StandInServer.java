/*
 * A stand-in for the billing backend (pay, coupon, account and notice server) that the SDK's
 * HttpReqTask and PopupRequester talk to. It is a plain local server on loopback, for tests and
 * example runs only: it opens the SDK's request envelope (SecurityCodeBody) with its own RSA key
 * pair, made at start, answers each /v4.1/... path from the request and standin-data.json, keeps
 * the orders it creates (each one unpaid until a test calls markPaid), serves solid-colour
 * placeholder PNGs under /img/ (icons, captcha, ad, notice pictures) and a bare HTML page under
 * /page/ (web pay and link targets). It reads stubs/com/samsung/standin/standin-data.json from
 * the working directory (the project's root).
 *
 * Start: new StandInServer(port).useForSdk() in a test (port 0 picks a free one), or
 * `java -Dstandin.port=8090 ... com.samsung.standin.StandInServer`, which prints the two system properties a
 * run of the SDK sets: sdk.server.url and sdk.server.publicKey.
 */
package com.samsung.standin;

import com.samsung.sdk.notice.util.security.CryptoUtils;
import com.samsung.sdk.notice.util.security.StreamCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class StandInServer {
    static final String DATA_FILE = "stubs/com/samsung/standin/standin-data.json";

    private final HttpServer http;
    private final KeyPair keys;
    final JSONObject data;
    /** Orders made by the pay and recharge paths, by order id. */
    final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Transactions opened by begin session, by TT. */
    final Map<String, JSONObject> trans = new ConcurrentHashMap<>();
    /** SMS codes sent, by phone. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Users that passed real-name, and the protocols agreed to. */
    final Set<String> rnaPassed = ConcurrentHashMap.newKeySet();
    final Set<String> agreed = ConcurrentHashMap.newKeySet();

    public StandInServer(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The server's public key, X.509 in Base64: the value of sdk.server.publicKey. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Points the SDK (this JVM) at this server. */
    public StandInServer useForSdk() {
        System.setProperty("sdk.server.url", url());
        System.setProperty("sdk.server.publicKey", publicKey());
        return this;
    }

    /** A test's own call: the order is reported paid from now on. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                reply(ex, 200, png(path));
                return;
            }
            if (path.startsWith("/page/")) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                reply(ex, 200, ("<html><body>Stand-in page " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(ex.getRequestBody().readAllBytes());
            in.read();
            StreamCodec.readInt(in);
            byte[] sealed = StreamCodec.readBytes(in);
            byte[] wrappedKey = StreamCodec.readBytes(in);
            byte[] signature = StreamCodec.readBytes(in);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] aesKey = rsa.doFinal(wrappedKey);
            byte[] request = CryptoUtils.aesDecrypt(aesKey, sealed);
            if (!Arrays.equals(signature, CryptoUtils.md5(concat(request, aesKey)))) {
                reply(ex, 200, new byte[]{101});
                return;
            }
            JSONObject answer = answer(path, new JSONObject(new String(request, StandardCharsets.UTF_8)));
            if (answer == null) {
                reply(ex, 404, new byte[0]);
                return;
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            StreamCodec.writeBytes(CryptoUtils.aesEncrypt(aesKey, body), out);
            StreamCodec.writeBytes(CryptoUtils.md5(concat(body, aesKey)), out);
            reply(ex, 200, out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The reply to one request, or null for a path this server does not know. Tests may override
     * it to make the server misbehave.
     */
    protected JSONObject answer(String path, JSONObject request) throws Exception {
        return new Answers(this).answer(path, request);
    }

    /** A copy of json in which every text starting with /img/ or /page/ is a URL of this server. */
    JSONObject withHost(JSONObject json) throws Exception {
        return (JSONObject) withHost((Object) new JSONObject(json.toString()));
    }

    private Object withHost(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                o.put(k, withHost(o.get(k)));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, withHost(a.get(i)));
            }
        } else if (v instanceof String && (((String) v).startsWith("/img/") || ((String) v).startsWith("/page/"))) {
            return url() + v;
        }
        return v;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws Exception {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 96x96 PNG in one colour taken from the path, so different pictures look different. */
    private static byte[] png(String path) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8090));
        System.out.println("-Dsdk.server.url=" + server.url());
        System.out.println("-Dsdk.server.publicKey=" + server.publicKey());
    }
}

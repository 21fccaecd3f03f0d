// Stand-in for the game's drawings server (not available here): a small in-memory HTTP server on 127.0.0.1.
package com.fenrovex.pixasso.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class DrawingsServer {
    private static final int PAGE = 12, GRID = 20, CELL = 10;

    private static class Drawing {
        int id, likes;
        String name, cells;
    }

    private final HttpServer http;
    private final List<Drawing> drawings = new ArrayList<Drawing>();

    private DrawingsServer(HttpServer http) { this.http = http; }

    public static DrawingsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final DrawingsServer server = new DrawingsServer(http);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { server.handle(ex); }
        });
        http.start();
        return server;
    }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        DrawingsServer server = start(Integer.parseInt(args[0]));
        System.out.println("Drawings server on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if ("POST".equals(method) && path.endsWith("/json_server.php")) {
                form(ex, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && path.endsWith("/json_server_uplaod.php")) {
                upload(ex);
            } else if ("GET".equals(method) && path.contains("/accepted/") && path.endsWith(".png")) {
                png(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
            } else {
                send(ex, 404, null, null);
            }
        } catch (RuntimeException e) {
            send(ex, 400, null, null);
        } finally {
            ex.close();
        }
    }

    private void form(HttpExchange ex, String body) throws IOException {
        Map<String, String> f = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (f.containsKey("page") && f.containsKey("order")) {
            json(ex, page(Integer.parseInt(f.get("page").trim()), Integer.parseInt(f.get("order").trim())));
        } else if (f.containsKey("like_id") || f.containsKey("unlike_id")) {
            boolean like = f.containsKey("like_id");
            JsonObject o = new JsonObject();
            o.addProperty("result", like(f.get(like ? "like_id" : "unlike_id"), like ? 1 : -1));
            json(ex, o.toString());
        } else if (f.containsKey("download_name")) {
            Drawing d = find(f.get("download_name"));
            if (d == null) send(ex, 404, null, null);
            else json(ex, d.cells);
        } else {
            send(ex, 400, null, null);
        }
    }

    private synchronized String page(int page, final int order) {
        List<Drawing> sorted = new ArrayList<Drawing>(drawings);
        Collections.sort(sorted, new Comparator<Drawing>() {
            public int compare(Drawing a, Drawing b) {
                if (order == 1 && a.likes != b.likes) return b.likes - a.likes;
                return b.id - a.id;
            }
        });
        JsonArray list = new JsonArray();
        for (int i = Math.max(page, 0) * PAGE; page >= 0 && i < sorted.size() && i < (page + 1) * PAGE; i++) {
            Drawing d = sorted.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("drawing_id", String.valueOf(d.id));
            o.addProperty("drawing_name", d.name);
            o.addProperty("num_likes", d.likes);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("drawings", list);
        return o.toString();
    }

    private synchronized boolean like(String id, int delta) {
        for (Drawing d : drawings) {
            if (String.valueOf(d.id).equals(id == null ? null : id.trim())) {
                d.likes += delta;
                return true;
            }
        }
        return false;
    }

    // The latest upload wins when a name was uploaded more than once.
    private synchronized Drawing find(String name) {
        for (int i = drawings.size() - 1; i >= 0; i--) if (drawings.get(i).name.equals(name)) return drawings.get(i);
        return null;
    }

    private synchronized void add(String name, String cells) {
        Drawing d = new Drawing();
        d.id = drawings.size() + 1;
        d.name = name;
        d.cells = cells;
        drawings.add(d);
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) { send(ex, 400, null, null); return; }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps bytes to chars one to one, so indexes are byte offsets.
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; at = body.indexOf(boundary, at + boundary.length())) {
            int head = at + boundary.length(), blank = body.indexOf("\r\n\r\n", head);
            if (blank < 0) break;
            String headers = body.substring(head, blank);
            int fn = headers.indexOf("filename=\"");
            if (fn < 0) continue;
            int end = body.indexOf("\r\n" + boundary, blank + 4);
            if (end < 0) break;
            String file = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
            String name = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
            if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
            String cells = new String(body.substring(blank + 4, end).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            if (name.isEmpty() || !JsonParser.parseString(cells).isJsonArray()) break;
            add(name, cells);
            send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 400, null, null);
    }

    private void png(HttpExchange ex, String name) throws IOException {
        Drawing d = find(name);
        if (d == null) { send(ex, 404, null, null); return; }
        BufferedImage img = new BufferedImage(GRID * CELL, GRID * CELL, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, GRID * CELL, GRID * CELL);
        for (JsonElement e : JsonParser.parseString(d.cells).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            g.setColor(new Color((int) c.get("colour").getAsLong(), true));
            g.fillRect(c.get("column").getAsInt() * CELL, c.get("row").getAsInt() * CELL, CELL, CELL);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

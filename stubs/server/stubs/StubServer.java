/*
 * Stand-in for the two servers the app talks to, which cannot be had here: the catalogue server
 * (categories and products, with the product images it serves itself) and the shop server
 * (users, albums and their uploaded images, shipping, coupons, both kinds of orders and the card
 * payment page, a billing stand-in whose verification always answers unpaid). One plain JDK HTTP
 * server on loopback at a port chosen at start; answers are computed from stubs/data and from the
 * requests, in the shapes the app's Requester expects.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlevel.picsati.helpers.MD5;
import com.torlevel.picsati.helpers.PicsatiConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

    /** An order as the shop received it: the decoded fields, and the cart rows for a cart order. */
    public static class Order {
        public String id;
        public String kind;
        public Map<String, String> fields = new LinkedHashMap<>();
        public JsonArray cartItems;
    }

    private final File dataDir;
    private final File storeDir;
    private final JsonObject catalogue;
    private final JsonObject shop;
    private HttpServer server;
    private String base;

    public final List<JsonObject> users = new ArrayList<>();
    /** Album id to the id of the user who created it. */
    public final Map<String, String> albums = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();

    public StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = Files.createTempDirectory("picsati-stub").toFile();
        this.catalogue = read(new File(dataDir, "catalogue.json"));
        this.shop = read(new File(dataDir, "shop.json"));
        for (JsonElement user : shop.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject().deepCopy());
        }
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String catalogBaseURL() {
        return base + "/api/";
    }

    public String shopBaseURL() {
        return base + "/index.php?r=";
    }

    /** The uploaded images of an album, by file name. */
    public File[] albumImages(String albumId) {
        File[] files = new File(storeDir, "album" + albumId).listFiles();
        return files == null ? new File[0] : files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = split(exchange.getRequestURI().getRawQuery(), false);
            if (path.startsWith("/images/")) {
                File file = new File(new File(dataDir, "images"), new File(path).getName());
                if (file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/api/categories")) {
                sendJson(exchange, categories(query.containsKey("parent_id") ? Integer.parseInt(query.get("parent_id")) : 0));
            } else if (path.equals("/api/products")) {
                sendJson(exchange, products(query));
            } else if (path.equals("/index.php") && query.containsKey("r")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                shopRoute(exchange, query.get("r"), query, body);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, error("Server error: " + e));
        }
    }

    // ---- catalogue

    private String image(String name) {
        return base + "/images/" + name;
    }

    private JsonArray categories(int parentId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("parent_id").getAsInt() == parentId) {
                JsonObject out = category.deepCopy();
                out.addProperty("image", image(category.get("image").getAsString()));
                result.add(out);
            }
        }
        return result;
    }

    private JsonArray products(Map<String, String> query) {
        JsonArray result = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            boolean wanted = query.containsKey("category_id")
                    ? product.get("category_id").getAsString().equals(query.get("category_id"))
                    : query.containsKey("featured") ? product.get("featured").getAsBoolean()
                    : query.containsKey("trending") && product.get("trending").getAsBoolean();
            if (wanted) {
                result.add(productJson(product));
            }
        }
        return result;
    }

    private JsonObject productJson(JsonObject product) {
        JsonObject out = new JsonObject();
        out.addProperty("id", product.get("id").getAsInt());
        out.addProperty("name", product.get("name").getAsString());
        out.addProperty("description", product.get("description").getAsString());
        out.addProperty("category_id", product.get("category_id").getAsString());
        JsonArray images = new JsonArray();
        for (JsonElement name : product.getAsJsonArray("images")) {
            images.add(image(name.getAsString()));
        }
        out.add("images", images);
        out.addProperty("thumbnail", images.get(0).getAsString());
        double minPrice = Double.MAX_VALUE;
        JsonArray variants = new JsonArray();
        for (JsonElement element : product.getAsJsonArray("variants")) {
            JsonObject variant = element.getAsJsonObject().deepCopy();
            double price = variant.get("price").getAsDouble();
            minPrice = Math.min(minPrice, price);
            variant.addProperty("product_id", product.get("id").getAsString());
            variant.addProperty("price_text", money(price));
            JsonArray variantImages = new JsonArray();
            for (JsonElement name : variant.getAsJsonArray("images")) {
                variantImages.add(image(name.getAsString()));
            }
            variant.add("images", variantImages);
            variants.add(variant);
        }
        out.add("variants", variants);
        out.addProperty("min_price", String.valueOf((long) minPrice));
        out.addProperty("min_price_text", "From " + money(minPrice));
        return out;
    }

    private static String money(double price) {
        return price == Math.floor(price) ? "$" + (long) price : String.format("$%.2f", price);
    }

    private JsonObject variant(int id) {
        for (JsonElement product : catalogue.getAsJsonArray("products")) {
            for (JsonElement variant : product.getAsJsonObject().getAsJsonArray("variants")) {
                if (variant.getAsJsonObject().get("id").getAsInt() == id) {
                    return variant.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- shop

    private static boolean hashMatches(String hash, String text) {
        return hash != null && hash.equals(MD5.crypt(PicsatiConstants.getHashKey() + text));
    }

    private JsonObject user(String key, String value) {
        for (JsonObject user : users) {
            if (value != null && value.equalsIgnoreCase(user.get(key).getAsString())) {
                return user;
            }
        }
        return null;
    }

    private void shopRoute(HttpExchange exchange, String route, Map<String, String> query, String body) throws IOException {
        Map<String, String> form = split(body, true);
        switch (route) {
            case "appServices/login": {
                JsonObject user = user("email", form.get("email"));
                if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                    sendJson(exchange, error("Wrong email or password"));
                } else {
                    sendJson(exchange, data(publicUser(user)));
                }
                break;
            }
            case "appServices/Register": {
                for (String field : new String[]{"email", "password", "firstName", "lastName", "mobile"}) {
                    if (form.get(field) == null || form.get(field).trim().isEmpty()) {
                        sendJson(exchange, error("The field " + field + " is required"));
                        return;
                    }
                }
                if (user("email", form.get("email")) != null) {
                    sendJson(exchange, error("This email is already registered"));
                    return;
                }
                JsonObject user = new JsonObject();
                user.addProperty("userId", String.valueOf(users.size() + 1));
                for (String field : new String[]{"email", "password", "firstName", "lastName", "mobile"}) {
                    user.addProperty(field, form.get(field).trim());
                }
                users.add(user);
                sendJson(exchange, data(publicUser(user)));
                break;
            }
            case "appServices/forgetPassword": {
                JsonObject user = user("email", form.get("email"));
                if (user == null) {
                    sendJson(exchange, error("No account uses this email address"));
                } else {
                    JsonObject message = new JsonObject();
                    message.addProperty("message", "A new password was sent to " + user.get("email").getAsString());
                    sendJson(exchange, data(message));
                }
                break;
            }
            case "appServices/createMobileAlbum": {
                String userId = query.get("id");
                if (!hashMatches(query.get("hash"), userId)) {
                    sendJson(exchange, error("Invalid hash value"));
                } else if (user("userId", userId) == null) {
                    sendJson(exchange, error("Unknown user " + userId));
                } else {
                    String albumId = String.valueOf(albums.size() + 1);
                    albums.put(albumId, userId);
                    JsonObject album = new JsonObject();
                    album.addProperty("id", albumId);
                    album.addProperty("hash", MD5.crypt(PicsatiConstants.getHashKey() + albumId));
                    sendJson(exchange, data(album));
                }
                break;
            }
            case "appServices/saveMobileAlbumImage":
                saveAlbumImage(exchange, form);
                break;
            case "appServices/GetShippingMethodPrice":
                shipping(exchange, query);
                break;
            case "appServices/ApplyCoupon": {
                JsonObject coupon = null;
                for (JsonElement element : shop.getAsJsonArray("coupons")) {
                    if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(form.get("couponNumber")).trim())) {
                        coupon = element.getAsJsonObject();
                    }
                }
                if (coupon == null) {
                    // An unknown code is refused by a successful reply whose data carries no value.
                    sendJson(exchange, data(new JsonObject()));
                } else {
                    JsonObject value = new JsonObject();
                    value.addProperty("value", coupon.get("value").getAsString());
                    value.addProperty("type", coupon.get("type").getAsString());
                    sendJson(exchange, data(value));
                }
                break;
            }
            case "weDoServices/saveOrder":
                weDoOrder(exchange, body);
                break;
            case "productServices/saveOrder":
                cartOrder(exchange, form);
                break;
            case "appServices/payment": {
                String returnUrl = shopBaseURL() + "appServices/apgVoidReturn&orderId=" + query.get("orderId");
                sendHtml(exchange, "<html><body><h1>Card payment</h1><p>Order " + query.get("orderId") + "</p>"
                        + "<a id=\"pay\" href=\"" + returnUrl + "\">Pay</a></body></html>");
                break;
            }
            case "appServices/apgVoidReturn":
                sendHtml(exchange, "<html><body><p>Returning to the app</p></body></html>");
                break;
            case "appServices/verifyMobilePayment": {
                // Billing stand-in: no payment is ever completed.
                JsonObject unpaid = new JsonObject();
                unpaid.addProperty("error", 1);
                unpaid.addProperty("message", "The payment of order " + query.get("orderId") + " was not completed");
                sendJson(exchange, unpaid);
                break;
            }
            default:
                sendJson(exchange, error("Unknown service " + route));
        }
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    private void saveAlbumImage(HttpExchange exchange, Map<String, String> form) throws IOException {
        String albumId = form.get("albumId");
        if (!hashMatches(form.get("hash"), albumId)) {
            sendJson(exchange, error("Invalid hash value"));
            return;
        }
        if (!albums.containsKey(albumId)) {
            sendJson(exchange, error("Unknown album " + albumId));
            return;
        }
        byte[] image = Base64.getDecoder().decode(form.get("image"));
        if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            sendJson(exchange, error("The image is not a JPEG file"));
            return;
        }
        String name = albumId + "_" + form.get("index") + "_of_" + form.get("total") + ".jpg";
        File dir = new File(storeDir, "album" + albumId);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), image);
        JsonObject saved = new JsonObject();
        saved.addProperty("name", name);
        sendJson(exchange, data(saved));
    }

    private void shipping(HttpExchange exchange, Map<String, String> query) throws IOException {
        String code = query.get("id");
        if (!hashMatches(query.get("hash"), code)) {
            sendJson(exchange, error("Invalid hash value"));
            return;
        }
        String zone = null;
        for (JsonElement country : shop.getAsJsonArray("countries")) {
            if (country.getAsJsonObject().get("code").getAsString().equals(code)) {
                zone = country.getAsJsonObject().get("zone").getAsString();
            }
        }
        if (zone == null) {
            sendJson(exchange, error("We do not ship to " + code));
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement method : shop.getAsJsonObject("shipping").getAsJsonArray(zone)) {
            JsonObject item = method.getAsJsonObject().deepCopy();
            item.addProperty("countryId", code);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("hash", MD5.crypt(PicsatiConstants.getHashKey() + code));
        sendJson(exchange, data(result));
    }

    private void weDoOrder(HttpExchange exchange, String body) throws IOException {
        Map<String, String> pairs = split(body, false);
        String hash = pairs.remove("hash");
        StringBuilder hashed = new StringBuilder();
        for (Map.Entry<String, String> pair : new TreeMap<>(pairs).entrySet()) {
            hashed.append(pair.getKey()).append('=').append(pair.getValue());
        }
        if (!hashMatches(hash, hashed.toString())) {
            sendJson(exchange, error("Invalid hash value"));
            return;
        }
        Order order = new Order();
        order.kind = "weDoItForYou";
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            order.fields.put(pair.getKey(), decode(pair.getValue()));
        }
        String userId = order.fields.get("userId");
        if (user("userId", userId) == null) {
            sendJson(exchange, error("Unknown user " + userId));
            return;
        }
        if (!userId.equals(albums.get(order.fields.get("albumId")))) {
            sendJson(exchange, error("Unknown album " + order.fields.get("albumId")));
            return;
        }
        order.id = String.valueOf(orders.size() + 1);
        orders.add(order);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", order.id);
        result.addProperty("paymentUrl", "1".equals(order.fields.get("paymentMethod"))
                ? shopBaseURL() + "appServices/payment&orderId=" + order.id : "");
        sendJson(exchange, data(result));
    }

    private void cartOrder(HttpExchange exchange, Map<String, String> form) throws IOException {
        String userId = form.get("userId");
        if (!hashMatches(form.get("hash"), userId)) {
            sendJson(exchange, error("Invalid hash value"));
            return;
        }
        if (user("userId", userId) == null) {
            sendJson(exchange, error("Unknown user " + userId));
            return;
        }
        JsonObject model = JsonParser.parseString(form.get("order")).getAsJsonObject();
        JsonArray items = model.getAsJsonArray("cartItems");
        if (items == null || items.size() == 0) {
            sendJson(exchange, error("The order has no items"));
            return;
        }
        double total = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject variant = variant(item.get("VariantId").getAsInt());
            if (variant == null) {
                sendJson(exchange, error("Unknown product option " + item.get("VariantId")));
                return;
            }
            total += variant.get("price").getAsDouble() * item.get("Quantity").getAsInt();
        }
        if (Math.abs(total - Double.parseDouble(model.get("total").getAsString())) > 0.001) {
            sendJson(exchange, error("The order total does not match the prices: " + money(total)));
            return;
        }
        Order order = new Order();
        order.kind = "cart";
        order.id = String.valueOf(orders.size() + 1);
        order.cartItems = items;
        for (String field : new String[]{"firstName", "lastName", "email", "mobile", "total"}) {
            order.fields.put(field, model.has(field) ? model.get(field).getAsString() : "");
        }
        orders.add(order);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", order.id);
        sendJson(exchange, data(result));
    }

    // ---- plumbing

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /**
     * Splits k=v pairs on '&' and the first '=' and URL-decodes each value, as a form body or a
     * query is read; the values are plain text or, when base64 is set, Base64 text.
     */
    private static Map<String, String> split(String text, boolean base64) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                result.put(pair.substring(0, eq), base64 ? decode(value) : value);
            }
        }
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static JsonObject data(JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("error", "");
        result.add("data", data);
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package com.alvorio.dailyhoroscope.server;

import com.alvorio.dailyhoroscope.helper.AppConfig;
import com.alvorio.dailyhoroscope.helper.AppConstants;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.google.android.gms.location.places.CityTable;
import com.google.android.gms.location.places.Place;
import com.payumoney.graphics.cache.ImageUrlHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server and the outside look-ups (stubs/server, see README and
 * ../shared/SERVER.md): a JDK HttpServer on 127.0.0.1 at a free port. The controller dispatches on
 * "rt", the md5 of a request kind's name; answers are built from the request's own fields and the
 * current date. The time-zone answer comes from the nearest city of the Places replacement's table
 * and java.time. What it was sent is kept in memory, for later answers and for the tests.
 */
public class AppServer {

    /** One request the controller received: its kind's name and its form fields. */
    public static final class Received {
        public final String kind;
        public final Map<String, String> params;

        Received(String kind, Map<String, String> params) {
            this.kind = kind;
            this.params = params;
        }
    }

    private interface Handler {
        String answer(Map<String, String> params) throws JSONException;
    }

    private static final String[] KINDS = {"REG-USER", "ADD-PROFILE", "DAILY-HORO", "REWARD_DAILY", "DAILY_CAP",
            "BUY_DAILY", "PAY_FAIL", "FULL-HORO", "CHECK_SUBSCRIPTION_STATUS", "HORO_CAP", "BUY_HORO", "GET-SAMPLE-PDF",
            "ASTRO-DAY", "PORUTHAM", "MATCH_CAP", "BUY_MATCH", "PRODUCT_ENTRY", "TRANSIT_ENTRY", "PRODUCT_CAP", "TRANSIT_CAP",
            "PRODUCT_PURCHASE", "REFRESH_TOKEN", "SUPREQ", "FEEDBACK"};
    /** The PayU hash request's literal rt, compared as it stands. */
    private static final String PAYMENT_HASH_RT = "1acef6de826972f486d8ec702d09a911";
    /** The push reports' literal rts: received and opened. */
    private static final String PUSH_RECEIVED_RT = "30f3cbbf37f75821f877e2c9f382f4b5";
    private static final String PUSH_OPENED_RT = "d2e2af286f3a083acaa6234473b9738f";

    private final HttpServer http;
    private final Map<String, String> kindByRt = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /** Server user ids given by REG-USER, by email. */
    public final Map<String, String> userIds = Collections.synchronizedMap(new HashMap<String, String>());
    /** Charts sent by ADD-PROFILE, by userid. */
    public final Map<String, List<String>> profiles = Collections.synchronizedMap(new HashMap<String, List<String>>());
    public volatile String countryCode = "IN";
    /** Report credits left, by userid; none unless a test sets them. */
    public final Map<String, Integer> credits = Collections.synchronizedMap(new HashMap<String, Integer>());

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String kind : KINDS) {
            kindByRt.put(AppUtils.md5Hash(kind), kind);
        }
        kindByRt.put(PAYMENT_HASH_RT, "PAYMENT_HASH");
        kindByRt.put(PUSH_RECEIVED_RT, "PUSH_RECEIVED");
        kindByRt.put(PUSH_OPENED_RT, "PUSH_OPENED");
        handlers.put("REG-USER", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                String email = p.get("email");
                String id = "U" + AppUtils.md5Hash(email).substring(0, 10);
                userIds.put(email, id);
                return new JSONObject().put("error", 0).put("userid", id).toString();
            }
        });
        handlers.put("ADD-PROFILE", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                String userId = p.get("userid");
                if (!profiles.containsKey(userId)) {
                    profiles.put(userId, new ArrayList<String>());
                }
                profiles.get(userId).add(p.get("input"));
                return new JSONObject().put("error", 0).put("profiles", profiles.get(userId).size()).toString();
            }
        });
        handlers.put("DAILY-HORO", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return dailyPredictions(p);
            }
        });
        handlers.put("REWARD_DAILY", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("message", "Your reward (" + p.get("input") + ") opened the prediction of "
                        + p.get("reqid") + ".").toString();
            }
        });
        handlers.put("DAILY_CAP", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("title", "Daily prediction")
                        .put("features", new JSONArray().put("Read the next prediction now").put("Written for your birth chart"))
                        .toString();
            }
        });
        handlers.put("BUY_DAILY", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("message", "Thank you. The prediction of " + p.get("reqid") + " is open.").toString();
            }
        });
        Handler noted = new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("error", 0).toString();
            }
        };
        handlers.put("PAY_FAIL", noted);
        handlers.put("REFRESH_TOKEN", noted);
        handlers.put("PUSH_RECEIVED", noted);
        handlers.put("PUSH_OPENED", noted);
        handlers.put("FULL-HORO", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return fullHoroscope(p);
            }
        });
        handlers.put("CHECK_SUBSCRIPTION_STATUS", new Handler() {
            public String answer(Map<String, String> p) {
                Integer left = credits.get(p.get("userid"));
                return String.valueOf(left == null ? 0 : left);
            }
        });
        handlers.put("HORO_CAP", reportCaption("In-depth horoscope report", "All sections of your chart, sent to %s",
                "Dasa periods year by year", "749"));
        handlers.put("BUY_HORO", reportBought("in-depth report"));
        handlers.put("GET-SAMPLE-PDF", new Handler() {
            public String answer(Map<String, String> p) {
                String t = p.get("t");
                String kind = "por".equals(t) ? "Marriage matching" : t == null || "hor".equals(t) ? "Horoscope" : titleOf(t);
                return "<html><body><h1>" + kind + " sample report</h1><p>Language: " + p.get("l") + "</p></body></html>";
            }
        });
        handlers.put("ASTRO-DAY", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return almanac(new JSONObject(p.get("input")).getString("dob"));
            }
        });
        handlers.put("PORUTHAM", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                JSONObject match = new JSONObject(p.get("input"));
                String html = "<table><tr><th>" + match.optString("BName") + "</th><th>" + match.optString("GName")
                        + "</th></tr><tr><td colspan=\"2\">Porutham type " + match.optInt("poruthamType")
                        + ", report in " + match.optString("language") + "</td></tr></table>";
                return new JSONObject().put("html", html).put("reqid", "M-" + p.get("userid") + "-" + p.get("profile")).toString();
            }
        });
        handlers.put("MATCH_CAP", reportCaption("Marriage matching report", "All ten poruthams of the couple, sent to %s",
                "Dosha checks of both charts", "499"));
        handlers.put("BUY_MATCH", reportBought("marriage report"));
        handlers.put("PRODUCT_ENTRY", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return products("Yearly forecast", "Career report");
            }
        });
        handlers.put("TRANSIT_ENTRY", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return products("Saturn transit", "Jupiter transit");
            }
        });
        Handler productCaption = new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                String sku = p.get("sku");
                return new JSONObject().put("title", titleOf(sku)).put("buttonText", "Choose the language")
                        .put("features", new JSONArray().put(titleOf(sku) + " for %s").put("Sent to your email"))
                        .put("languages", new JSONArray().put("ENG-English").put("HIN-हिंदी (Hindi)"))
                        .put("caption", "The report in English for you").put("priceValue", priceOf(sku))
                        .put("isHowToEnabled", true).put("howToButtonText", "How to avail")
                        .put("howToDetails", new JSONArray().put("Choose the language").put("Pay for " + titleOf(sku))
                                .put("The report reaches your email"))
                        .toString();
            }
        };
        handlers.put("PRODUCT_CAP", productCaption);
        handlers.put("TRANSIT_CAP", productCaption);
        handlers.put("PRODUCT_PURCHASE", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("message", "Your " + titleOf(p.get("sku")) + " will be sent to %s.").toString();
            }
        });
        handlers.put("PAYMENT_HASH", new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                // This joins only these eleven fields with "|" and hashes them with SHA-512.
                // PayU's own payment hash sequence also carries empty trailing fields and the
                // merchant's salt, so this value will not equal a hash PayU itself computes for
                // the same payment.
                String joined = String.join("|", p.get("key"), p.get("txnid"), p.get("amount"), p.get("productinfo"),
                        p.get("firstname"), p.get("email"), p.get("udf1"), p.get("udf2"), p.get("udf3"), p.get("udf4"), p.get("udf5"));
                return new JSONObject().put("payment_hash", sha512(joined)).toString();
            }
        });
        Handler support = new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                for (String field : new String[]{"name", "email", "phone", "query"}) {
                    if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                        return new JSONObject().put("error", 1).put("message", "Please give your " + field + ".").toString();
                    }
                }
                return new JSONObject().put("error", 0).put("message", "Thank you, " + p.get("name")
                        + ". We will write to " + p.get("email") + " soon.").toString();
            }
        };
        handlers.put("SUPREQ", support);
        handlers.put("FEEDBACK", support);
        http.createContext("/", this::handle);
        http.start();
    }

    /** A report's purchase screen: its title, two features and its price. */
    private static Handler reportCaption(final String title, final String feature, final String otherFeature, final String price) {
        return new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("title", title).put("features", new JSONArray().put(feature).put(otherFeature))
                        .put("priceValue", price).toString();
            }
        };
    }

    /** The answer to a bought report: it will be sent, in the language asked, to the user's email. */
    private static Handler reportBought(final String report) {
        return new Handler() {
            public String answer(Map<String, String> p) throws JSONException {
                return new JSONObject().put("message", "Your " + report + " (" + p.get("rptLang") + ") will be sent to %s.").toString();
            }
        };
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app's server URLs at this stand-in, as the start and the tests do. */
    public void pointAppAt() {
        String controller = baseUrl() + "/appcontroller.php";
        AppConstants.appControllerUrl = controller;
        AppConstants.payUrl = controller;
        AppConstants.verifyUrl = controller;
        AppConstants.statusUrl = controller;
        AppConstants.callbackUrl = controller;
        AppConstants.timeZoneUrl = baseUrl() + "/maps/api/timezone/json";
        AppConfig.countryUrl = baseUrl() + "/country";
        ImageUrlHelper.logoServer = baseUrl() + "/payu";
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests of one kind, oldest first. */
    public List<Received> receivedOf(String kind) {
        List<Received> found = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.kind.equals(kind)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/maps/api/timezone")) {
                body = timeZone(params);
            } else if (path.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, image(path));
                return;
            } else if (path.startsWith("/country")) {
                body = new JSONObject().put("country_code", countryCode).toString();
            } else {
                String kind = kindByRt.get(params.get("rt"));
                if (kind == null) {
                    status = 400;
                    body = "unknown request type";
                } else {
                    received.add(new Received(kind, params));
                    body = handlers.get(kind).answer(params);
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small PNG of one colour worked out from the image's path: product pictures and bank logos. */
    static byte[] image(String path) throws IOException {
        BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = picture.createGraphics();
        pen.setColor(new Color(path.hashCode() & 0xffffff));
        pen.fillRect(0, 0, 32, 32);
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String skuOf(String title) {
        return title.toLowerCase(Locale.ENGLISH).replace(' ', '_') + "_" + java.time.Year.now();
    }

    private static String titleOf(String sku) {
        String words = sku.substring(0, sku.lastIndexOf('_')).replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1) + " " + sku.substring(sku.lastIndexOf('_') + 1);
    }

    /** The price of a product, from its sku, so that the entry and the caption agree. */
    private static String priceOf(String sku) {
        return String.valueOf(199 + 100 * Math.floorMod(sku.hashCode(), 4));
    }

    /** Product cards for this year, each with its picture and sample report on this server. */
    String products(String... titles) throws JSONException {
        JSONArray cards = new JSONArray();
        for (String title : titles) {
            String sku = skuOf(title);
            cards.put(new JSONObject().put("title", title + " " + java.time.Year.now()).put("subTitle", "What " + java.time.Year.now() + " holds")
                    .put("actionButtonText", "Know more").put("sampleReportButtonText", "Sample report")
                    .put("sampleReportUrl", baseUrl() + "/appcontroller.php?rt=" + AppUtils.md5Hash("GET-SAMPLE-PDF") + "&t=" + sku + "&l=eng")
                    .put("sku", sku).put("price", priceOf(sku)).put("imageUrl", baseUrl() + "/images/" + sku + ".png")
                    .put("languages", new JSONArray().put("ENG-English").put("HIN-हिंदी (Hindi)")));
        }
        return new JSONObject().put("count", cards.length()).put("products", cards).toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Offsets of the nearest city's zone at the given instant (seconds), as the time-zone API. */
    static String timeZone(Map<String, String> params) throws JSONException {
        // The Google Time Zone API also takes a key and answers a missing or malformed location or
        // timestamp with a JSON status such as INVALID_REQUEST. Here no key is read, and such a
        // request throws. handle then turns that into a 400 whose body is the exception's text.
        String[] location = params.get("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        // The real API answers with the zone that actually contains the point. This takes the zone
        // of the nearest city in CityTable instead, shrinking longitude gaps by the cosine of the
        // latitude, so a point far from every listed city still gets that city's zone.
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : CityTable.all()) {
            double dLat = place.getLatLng().latitude - lat;
            double dLng = (place.getLatLng().longitude - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        ZoneId zone = ZoneId.of(CityTable.zoneOf(nearest));
        ZoneRules rules = zone.getRules();
        Instant at = Instant.ofEpochSecond(Long.parseLong(params.get("timestamp")));
        // timeZoneName repeats the zone id, such as Asia/Kolkata, where the real API gives a long
        // display name.
        return new JSONObject()
                .put("rawOffset", rules.getStandardOffset(at).getTotalSeconds())
                .put("dstOffset", rules.getDaylightSavings(at).getSeconds())
                .put("timeZoneId", zone.getId())
                .put("timeZoneName", zone.getId())
                .put("status", "OK")
                .toString();
    }

    /** The fourteen almanac entries in the app's icon order; the weekday is that of the date sent. */
    static String almanac(String dob) throws JSONException {
        String weekday = java.time.LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd-MM-yyyy"))
                .getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH);
        String[] captions = {"Weekday", "Star", "Tithi", "Karana", "Nithya Yoga", "Sunrise", "Sunset",
                "Day Duration (Hrs.Mins)", "Night Duration (Hrs.Mins)", "Kali Dina", "Rahu Kalam", "Gulika Kalam",
                "Yamakanda", "Abhijith"};
        JSONArray entries = new JSONArray();
        for (int i = 0; i < captions.length; i++) {
            entries.put(new JSONObject().put("caption", captions[i]).put("value", i == 0 ? weekday : captions[i] + " of " + dob));
        }
        return entries.toString();
    }

    /** Nine sections S1..S9, each naming the profile, with one sub-item each. */
    static String fullHoroscope(Map<String, String> p) throws JSONException {
        String name = new JSONObject(p.get("input")).optString("name", "you");
        JSONArray sections = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            String id = "S" + i;
            JSONObject item = new JSONObject().put("sectionId", id + "X").put("title", "Detail " + i)
                    .put("content", "<p>More of section " + i + " for " + name + ".</p>")
                    .put("default", "<p>Section " + i + " in short for " + name + ".</p>");
            sections.put(new JSONObject().put("sectionId", id).put("title", "Section " + i)
                    .put("content", "<p>Section " + i + " of the horoscope of " + name + ".</p>")
                    .put("subsections", new JSONObject().put("item", new JSONArray().put(item))));
        }
        return new JSONObject().put("reqid", "H-" + p.get("userid") + "-" + p.get("profile")).put("section", sections).toString();
    }

    /**
     * Predictions every 12 hours from three days back to a day ahead, oldest first, each naming
     * the profile of the request's birth details.
     */
    String dailyPredictions(Map<String, String> p) throws JSONException {
        String name = "you";
        String input = p.get("input");
        if (input != null && input.startsWith("{")) {
            name = new JSONObject(input).optString("name", name);
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MMMM dd, yyyy hh:mm a", Locale.ENGLISH);
        LocalDateTime start = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).minusDays(3);
        JSONArray data = new JSONArray();
        for (int i = 0; i < 9; i++) {
            LocalDateTime from = start.plusHours(12L * i);
            LocalDateTime to = from.plusHours(12);
            data.put(new JSONObject()
                    .put("title", new JSONObject().put("from", from.format(format)).put("to", to.format(format)))
                    .put("data", "Prediction for " + name + " from " + from.format(format) + ": a steady time for plans at home and work."));
        }
        return new JSONObject()
                .put("caption", new JSONObject()
                        .put("title", "The next prediction for " + name + " opens after <dh_end_date> for free. Buy it to read it now.")
                        .put("subtitle", "Buy the daily prediction"))
                .put("data", data)
                .toString();
    }
}

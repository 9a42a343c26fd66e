package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * STAND-IN for the news web sites the app reads, which cannot be reached here: pib.nic.in (and
 * www.pib.nic.in), ddnews.gov.in and newsonair.nic.in. The app reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort), so requests come in absolute form and are routed on host,
 * path and query. Every answer is built from the data in sites.txt beside this file.
 *
 * Alone: java stubs/web/sites/SiteStandIn.java PORT [DATA_FILE]
 */
public final class SiteStandIn {

    private static final DateTimeFormatter RSS_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
    private static final DateTimeFormatter AUDIO_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
    private static final String VIEW_STATE = "dDwtNjU0MzIxOzs+stand-in";
    private static final String VIEW_STATE_GENERATOR = "C4D8E2A1";

    private final Map<String, String> ministries = new LinkedHashMap<>();
    private final List<String[]> releases = new ArrayList<>();
    private final List<String> featured = new ArrayList<>();
    private final Map<String, List<String[]>> entries = new HashMap<>();
    private HttpServer server;

    public SiteStandIn(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            switch (f[0]) {
                case "M": ministries.put(f[1], f[2]); break;
                case "R": releases.add(f); break;
                case "F": featured.add(f[1]); break;
                default: entries.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        releases.sort(Comparator.comparing((String[] r) -> r[2]).reversed());
    }

    /** Starts on the given port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/web/sites/sites.txt");
        int port = new SiteStandIn(data).start(Integer.parseInt(args[0]));
        System.out.println("News-site stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":.*", "").replaceFirst("^www\\.", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, String> query = parse(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                query.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            route(exchange, host, path, query);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String host, String path, Map<String, String> q) throws IOException {
        if (host.equals("pib.nic.in")) {
            if (path.equalsIgnoreCase("/RssMain.aspx")) {
                xml(exchange, pibRss(q));
            } else if (path.equalsIgnoreCase("/Pressreleaseshare.aspx") || path.equalsIgnoreCase("/PressReleasePage.aspx")) {
                release(exchange, q.get("PRID"), true);
            } else if (path.equalsIgnoreCase("/newsite/PrintRelease.aspx") || path.equalsIgnoreCase("/newsite/PrintHindiRelease.aspx")) {
                release(exchange, q.get("relid"), false);
            } else if (path.equalsIgnoreCase("/FactsheetDetails.aspx")) {
                note(exchange, q.get("Id"));
            } else if (path.equalsIgnoreCase("/InfographicsDetails.aspx")) {
                infographic(exchange, q.get("Id"));
            } else if (path.equalsIgnoreCase("/newsite/pmreleases.aspx")) {
                html(exchange, releaseList(cabinetFilter(q), false));
            } else if (path.equalsIgnoreCase("/newsite/erelease.aspx") || path.equalsIgnoreCase("/newsite/hindirelease.aspx")) {
                html(exchange, releaseList(releaseFilter(q, path.toLowerCase(Locale.US).contains("hindi") ? "2" : "1"), true));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png());
            } else {
                notFound(exchange);
            }
        } else if (host.equals("ddnews.gov.in")) {
            if (path.equals("/rss-feeds")) {
                List<String[]> items = new ArrayList<>();
                for (String[] d : list("D")) {
                    items.add(new String[]{d[3], "http://ddnews.gov.in/national/item-" + d[1], firstParagraph(d[4]), rssDate(d[2])});
                }
                xml(exchange, rss("DD News", items));
            } else if (path.startsWith("/national/item-")) {
                String[] d = find("D", path.substring("/national/item-".length()));
                if (d == null) notFound(exchange); else html(exchange, page(d[3], "<div class=\"content-area\"><div>" + esc(d[3]) + "</div>" + paragraphs(d[4]) + "</div>"));
            } else {
                notFound(exchange);
            }
        } else if (host.equals("newsonair.nic.in")) {
            String feed = path.equalsIgnoreCase("/NSD_Audio_rss.aspx") ? "NSD" : path.equalsIgnoreCase("/Regional_Audio_rss.aspx") ? "Regional"
                    : path.equalsIgnoreCase("/weekly_program_rss.aspx") ? "weekly" : null;
            if (feed != null) {
                List<String[]> items = new ArrayList<>();
                for (String[] a : list("A")) {
                    if (a[1].equals(feed)) {
                        items.add(new String[]{a[3], "http://newsonair.nic.in/writereaddata/audio/" + a[4] + ".mp3", a[3], a[2]});
                    }
                }
                xml(exchange, rss("News On Air", items));
            } else if (path.startsWith("/writereaddata/audio/") && path.endsWith(".mp3")) {
                mp3(exchange, path);
            } else {
                notFound(exchange);
            }
        } else {
            notFound(exchange);
        }
    }

    private String pibRss(Map<String, String> q) {
        String mod = q.getOrDefault("ModId", "");
        List<String[]> items = new ArrayList<>();
        switch (mod) {
            case "6":
                for (String[] r : releases) {
                    if (r[4].equals(q.getOrDefault("Lang", "1")) && r[5].equals(q.getOrDefault("Regid", "3"))) {
                        items.add(new String[]{r[6], "http://pib.nic.in/PressReleasePage.aspx?PRID=" + r[1], firstParagraph(r[7]), rssDate(r[2])});
                    }
                }
                return rss("Press Releases", items);
            case "18":
                for (String id : featured) {
                    String[] r = release(id);
                    items.add(new String[]{r[6], "http://pib.nic.in/Pressreleaseshare.aspx?PRID=" + r[1], firstParagraph(r[7]), rssDate(r[2])});
                }
                return rss("Featured", items);
            case "16":
                for (String kind : new String[]{"S", "B"}) {
                    for (String[] s : list(kind)) {
                        items.add(new String[]{s[3], "http://pib.nic.in/FactsheetDetails.aspx?Id=" + s[1], firstParagraph(s[4]), rssDate(s[2])});
                    }
                }
                return rss("Factsheets", items);
            case "17":
                for (String[] i : list("I")) {
                    items.add(new String[]{i[3], "http://pib.nic.in/InfographicsDetails.aspx?Id=" + i[1], i[3], rssDate(i[2])});
                }
                return rss("Infographics", items);
            default:
                return rss("PIB", items);
        }
    }

    /** The share and release pages keep their headline in the thd1 block; the print page has only content-area. */
    private void release(HttpExchange exchange, String id, boolean share) throws IOException {
        String[] r = release(id);
        if (r == null) {
            notFound(exchange);
            return;
        }
        String date = LocalDate.parse(r[2]).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)).toUpperCase(Locale.US);
        String body = share
                ? "<div class=\"innner-page-main-about-us-content-right-part\" id=\"thd1\">Posted On: " + date
                        + " <span>by PIB Delhi</span></div><div class=\"innner-page-main-about-us-content-right-part\"><div>"
                        + esc(r[6]) + "</div>" + paragraphs(r[7]) + "</div>"
                : "<div class=\"menu\"><a href=\"/\">Home</a> <a href=\"/newsite/erelease.aspx\">Releases</a></div>"
                        + "<div class=\"content-area\"><div>" + esc(r[6]) + "</div><p>" + esc(ministries.get(r[3])) + ", " + date + "</p>"
                        + "<img src=\"/images/releases/" + r[1] + ".png\">" + paragraphs(r[7]) + "</div><footer>Press Information Bureau</footer>";
        html(exchange, page(r[6], body));
    }

    private void note(HttpExchange exchange, String id) throws IOException {
        String[] s = find("S", id);
        if (s == null) s = find("B", id);
        if (s == null) {
            notFound(exchange);
            return;
        }
        html(exchange, page(s[3], "<div class=\"pb40\"><div>" + esc(s[3]) + "</div>" + paragraphs(s[4]) + "</div>"));
    }

    private void infographic(HttpExchange exchange, String id) throws IOException {
        String[] i = find("I", id);
        if (i == null) {
            notFound(exchange);
            return;
        }
        String head = "<meta property=\"og:title\" content=\"" + esc(i[3]) + "\"><meta property=\"og:image\" content=\"http://pib.nic.in/images/infographics/" + i[1] + ".png\">";
        html(exchange, "<html><head><title>" + esc(i[3]) + "</title>" + head + "</head><body><div class=\"content-area\"><img src=\"/images/infographics/" + i[1] + ".png\"></div></body></html>");
    }

    /** A POST carries __CALLBACKPARAM d|month|yyyy|61|0; a GET lists every cabinet release. */
    private Predicate<String[]> cabinetFilter(Map<String, String> q) {
        String param = q.get("__CALLBACKPARAM");
        Predicate<String[]> cabinet = r -> r[3].equals("61") && r[4].equals("1");
        if (param == null) return cabinet;
        String[] p = param.split("\\|");
        String day = LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0])).toString();
        return cabinet.and(r -> r[2].equals(day));
    }

    /** A POST carries __CALLBACKPARAM 1|d|month|yyyy|ministry (0 for all); a GET lists the language's releases. */
    private Predicate<String[]> releaseFilter(Map<String, String> q, String language) {
        String param = q.get("__CALLBACKPARAM");
        Predicate<String[]> inLanguage = r -> r[4].equals(language);
        if (param == null) return inLanguage;
        String[] p = param.split("\\|");
        String day = LocalDate.of(Integer.parseInt(p[3]), Integer.parseInt(p[2]), Integer.parseInt(p[1])).toString();
        String ministry = p.length > 4 ? p[4] : "0";
        return inLanguage.and(r -> r[2].equals(day) && (ministry.equals("0") || r[3].equals(ministry)));
    }

    private String releaseList(Predicate<String[]> filter, boolean withMinistries) {
        StringBuilder b = new StringBuilder("<form method=\"post\"><input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"")
                .append(VIEW_STATE).append("\"><input type=\"hidden\" name=\"__VIEWSTATEGENERATOR\" id=\"__VIEWSTATEGENERATOR\" value=\"")
                .append(VIEW_STATE_GENERATOR).append("\">");
        if (withMinistries) {
            b.append("<select id=\"minID\">");
            for (Map.Entry<String, String> m : ministries.entrySet()) {
                b.append("<option value=\"").append(m.getKey()).append("\">").append(esc(m.getValue())).append("</option>");
            }
            b.append("</select>");
        }
        b.append("<div id=\"lreleaseID\"><ul>");
        for (String[] r : releases.stream().filter(filter).collect(Collectors.toList())) {
            b.append("<li onclick=\"javascript:openRelease('").append(r[1]).append("')\">").append(esc(r[6])).append("</li>");
        }
        return page("Releases", b.append("</ul></div></form>").toString());
    }

    /**
     * The file's bytes stand for two minutes of audio at 64 kbit/s, the player stand-in's nominal
     * bitrate; a Range request resumes from its offset.
     */
    private void mp3(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        boolean known = list("A").stream().anyMatch(a -> a[4].equals(name));
        if (!known) {
            notFound(exchange);
            return;
        }
        // Every known name yields the same 960,000 bytes (64000 / 8 * 120): the letters ID3 and
        // the name, then a computed pattern. No MP3 decoder can play this, unlike the real site's
        // audio files, whose length and content vary.
        byte[] audio = new byte[64000 / 8 * 120];
        byte[] tag = ("ID3" + name).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tag, 0, audio, 0, tag.length);
        for (int i = tag.length; i < audio.length; i++) audio[i] = (byte) (i * 31 + name.length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= audio.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + audio.length);
                send(exchange, 416, "audio/mpeg", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (audio.length - 1) + "/" + audio.length);
            byte[] rest = new byte[audio.length - from];
            System.arraycopy(audio, from, rest, 0, rest.length);
            send(exchange, 206, "audio/mpeg", rest);
        } else {
            send(exchange, 200, "audio/mpeg", audio);
        }
    }

    private static String rss(String title, List<String[]> items) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(title)).append("</title>");
        for (String[] i : items) {
            b.append("<item><title>").append(esc(i[0])).append("</title><link>").append(esc(i[1]))
                    .append("</link><description>").append(esc(i[2])).append("</description><pubDate>")
                    .append(esc(i[3])).append("</pubDate></item>");
        }
        return b.append("</channel></rss>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String paragraphs(String text) {
        StringBuilder b = new StringBuilder();
        for (String p : text.split("\\|")) b.append("<p>").append(esc(p)).append("</p>");
        return b.toString();
    }

    private static String firstParagraph(String text) {
        return text.split("\\|")[0];
    }

    private static String rssDate(String isoDate) {
        return isoDate.contains("-") ? LocalDate.parse(isoDate).format(RSS_DATE) : isoDate;
    }

    private String[] release(String id) {
        return releases.stream().filter(r -> r[1].equals(id)).findFirst().orElse(null);
    }

    private List<String[]> list(String kind) {
        return entries.getOrDefault(kind, new ArrayList<>());
    }

    private String[] find(String kind, String id) {
        return list(kind).stream().filter(e -> e[1].equals(id)).findFirst().orElse(null);
    }

    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(480, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Every image path gets the same 480 by 320 single-colour PNG whatever file is named,
        // unlike the real site, whose images differ per release and infographic.
        for (int x = 0; x < 480; x++) for (int y = 0; y < 320; y++) image.setRGB(x, y, 0x1A4D8F);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/rss+xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

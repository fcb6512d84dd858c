// A stand-in for the bus firm's ticket web service (service.asmx, S3DModel.aspx, banner images and
// site pages), for running and testing the app here. Plain JDK on com.sun.net.httpserver; its data
// comes from firma.txt beside this file, its trips, seats, tickets and members live in memory, and
// every reply is computed from that state and the request.
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubService {
    private static final Locale TR = Locale.forLanguageTag("tr");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            ISOZ = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx"),
            DOT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"), YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String PNR_CHARS = "ABCDEFGHJKLMNPRSTUVYZ23456789";
    private static final Random RND = new SecureRandom();
    private static boolean started;

    private static final Map<String, String> par = new LinkedHashMap<>(), set = new HashMap<>();
    private static final List<String[]> feats = new ArrayList<>();
    private static final Map<String, Bus> buses = new HashMap<>();
    private static final Map<String, Line> lines = new LinkedHashMap<>();
    private static final Map<String, Member> members = new LinkedHashMap<>();
    private static final Map<String, Pnr> pnrs = new LinkedHashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();

    private static final class Bus { String name, desc, layout, flags, kept, maxBayan, maxBay; boolean rule; List<String> cells = new ArrayList<>(); }
    private static final class Line { String no, tip; Bus bus; List<Stop> stops = new ArrayList<>(); }
    private record Stop(String city, int min, int fare, String terminal) {}
    private static final class Member { String no, email, pass, tc, card, name, phone; int points; }
    private static final class Pnr { String code, hat, email, phone, member; LocalDate date; int from, to; List<Ticket> tickets = new ArrayList<>(); }
    private static final class Ticket { int seat, state, price, pts; String name, tc; boolean woman; LocalDateTime at, hold; }
    private record Result(String pnr, String err, boolean card) {}

    /** One trip of a line on a service date, from stop i to stop j. */
    private record Trip(Line l, LocalDate d, int i, int j) {
        LocalDateTime at(int k) {
            int m0 = l.stops.get(0).min;
            LocalDateTime t = d.atStartOfDay().plusMinutes(m0).plusDays(m0 < hm(set.get("GeceSaat")) ? 1 : 0);
            for (int n = 1; n <= k; n++) t = t.plusMinutes(Math.floorMod(l.stops.get(n).min - l.stops.get(n - 1).min, 1440));
            return t;
        }
        LocalDateTime dep() { return at(i); }
        LocalDateTime maxRez() { return dep().minusHours(num(set.get("RezerveSaat"))); }
        int fare() { return l.stops.get(j).fare - l.stops.get(i).fare; }
        String no() { return l.no + "-" + d.format(YMD) + "-" + hhmm(l.stops.get(0).min).replace(":", "") + "-" + i + "-" + j; }
        String from() { return l.stops.get(i).city; }
        String to() { return l.stops.get(j).city; }
    }

    /** Starts the service once per JVM; returns quietly when the port is already taken (another copy runs). */
    public static synchronized void ensureRunning() {
        if (started) return;
        int port = Integer.getInteger("stub.port", 18080);
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            started = true;
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            load();
        } catch (IOException | RuntimeException e) {
            s.stop(0);
            throw new IllegalStateException("stubservice: cannot read firma.txt", e);
        }
        s.createContext("/", StubService::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-service"); t.setDaemon(true); return t; }));
        Thread t = new Thread(s::start); // the dispatcher inherits this thread's daemon flag
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureRunning();
        System.out.println("stub service: http://127.0.0.1:" + Integer.getInteger("stub.port", 18080) + "/firma/service.asmx");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- data

    private static void load() throws IOException {
        InputStream in = StubService.class.getResourceAsStream("/stubservice/firma.txt");
        if (in == null) in = Files.newInputStream(Path.of("stubs/service/stubservice/firma.txt"));
        Bus b = null;
        Line l = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            for (String s; (s = r.readLine()) != null; ) {
                s = s.replace("\uFEFF", "").strip();
                if (s.isEmpty() || s.startsWith("#")) continue;
                String k = s.split("\\s+", 2)[0], rest = s.substring(k.length()).strip();
                String[] f = rest.split("\\s*\\|\\s*");
                switch (k) {
                    case "P", "K" -> { String[] kv = rest.split("\\s+", 2); (k.equals("P") ? par : set).put(kv[0], kv.length > 1 ? kv[1] : ""); }
                    case "F" -> feats.add(f);
                    case "B" -> {
                        b = new Bus();
                        b.name = f[1]; b.desc = f[2]; b.layout = f[3]; b.flags = f[4]; b.kept = f[5]; b.maxBayan = f[6]; b.maxBay = f[7]; b.rule = "1".equals(f[8]);
                        buses.put(f[0], b);
                    }
                    case "R" -> b.cells.addAll(List.of(rest.split("\\s+")));
                    case "H" -> { l = new Line(); l.no = f[0]; l.tip = f[1]; l.bus = buses.get(f[2]); lines.put(l.no, l); }
                    case "S" -> l.stops.add(new Stop(f[0], hm(f[1]), num(f[2]), f.length > 3 ? f[3] : ""));
                    case "U" -> {
                        Member m = new Member();
                        m.no = f[0]; m.email = f[1]; m.pass = f[2]; m.tc = f[3]; m.card = f[4]; m.name = f[5]; m.phone = f[6]; m.points = num(f[7]);
                        members.put(m.no, m);
                    }
                    default -> throw new IllegalArgumentException("firma.txt: " + s);
                }
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange x) throws IOException {
        try (x) {
            String p = x.getRequestURI().getPath(), lp = p.toLowerCase(Locale.ROOT), m = x.getRequestMethod(), type = "text/html";
            int code = 200;
            byte[] out;
            try {
                String body = text(x.getRequestBody().readAllBytes());
                if (m.equals("POST") && lp.equals("/firma/service.asmx")) {
                    type = "text/xml";
                    out = ("<NewDataSet>" + service(body) + "</NewDataSet>").getBytes(UTF_8);
                } else if (m.equals("POST") && lp.equals("/firma/s3dmodel.aspx")) out = s3d(body).getBytes(UTF_8);
                else if (m.equals("GET") && lp.startsWith("/firma/logo/") && lp.endsWith(".jpg")) { type = "image/jpeg"; out = image(lp); }
                else if (m.equals("GET") && lp.startsWith("/firma/")) out = page(p.substring(7)).getBytes(UTF_8);
                else { code = 404; type = "text/plain"; out = "Not found".getBytes(UTF_8); }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                code = 500; type = "text/plain"; out = String.valueOf(e).getBytes(UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") ? "; charset=utf-8" : ""));
            x.sendResponseHeaders(code, out.length);
            x.getResponseBody().write(out);
        }
    }

    /** The body as UTF-8, or as Turkish Windows-1254 when it is not valid UTF-8. */
    private static String text(byte[] b) {
        try {
            return UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.forName("windows-1254"));
        }
    }

    private static synchronized byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            int w = 640, h = 152, rgb = name.endsWith("b1.jpg") ? 0x1F4E9A : 0xC8102E;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[w * h];
            Arrays.fill(px, rgb);
            img.setRGB(0, 0, w, h, px, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            images.put(name, b = out.toByteArray());
        }
        return b;
    }

    /** A plain page for the site's root (Browser) and its other pages (SifremiHatirlat.aspx, SSS.aspx, ...). */
    private static String page(String name) {
        String firm = esc(par.get("FirmaAdi"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + firm + "</title></head><body><h1>" + firm + "</h1><p>"
                + (name.isEmpty() ? "Online bilet satışı" : esc(name) + ": deneme ortamı sayfası") + "</p><p>Çağrı merkezi: " + esc(set.get("Telefon")) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- service.asmx

    private static synchronized String service(String x) {
        purge();
        Matcher rm = Pattern.compile("^\\s*(?:<\\?[^>]*\\?>\\s*)?<([\\w.-]+)").matcher(x);
        String root = rm.find() ? rm.group(1) : "";
        StringBuilder sb = new StringBuilder();
        switch (root) {
            case "FirmaParametre" -> { Object[] kv = new Object[par.size() * 2]; int n = 0; for (var e : par.entrySet()) { kv[n++] = e.getKey(); kv[n++] = e.getValue(); } sb.append(el("Table", kv)); }
            case "Kalkis", "Varis" -> {
                Set<String> c = new LinkedHashSet<>();
                for (Line l : lines.values()) {
                    int i = root.equals("Kalkis") ? -1 : idx(l, v(x, "KalkisAdi"));
                    if (root.equals("Kalkis")) for (int n = 0; n < l.stops.size() - 1; n++) c.add(l.stops.get(n).city);
                    else if (i >= 0) for (int n = i + 1; n < l.stops.size(); n++) c.add(l.stops.get(n).city);
                }
                for (String s : c) sb.append(el("Table", root + "_Yeri", s));
            }
            case "Sefer" -> sefer(x, sb);
            case "Otobus" -> otobus(x, sb);
            case "PnrSorgula" -> pnrSorgula(x, sb);
            case "PnrIslem" -> sb.append(pnrIslem(x));
            case "UyeGiris" -> uyeGiris(x, sb);
            case "UyeKayit" -> sb.append(uyeKayit(x));
            case "Satis" -> {
                Result r = sale(x);
                sb.append(r.pnr != null ? el("IslemSonuc", "Sonuc", "true", "Hata", "", "PNRNo", r.pnr) : fail(r.err));
            }
            case "Firmalar" -> {
                String f = v(x, "FirmaNo");
                if (f.isEmpty() || f.equals(set.get("FirmaNo")))
                    sb.append(el("Table", "FirmaNo", set.get("FirmaNo"), "FirmaAdi", par.get("FirmaAdi"), "Telefon", set.get("Telefon")));
            }
            default -> sb.append(fail("Bilinmeyen istek: " + (root.isEmpty() ? "(boş)" : root)));
        }
        return sb.toString();
    }

    private static void sefer(String x, StringBuilder sb) {
        LocalDate d = date(v(x, "Tarih"));
        if (d == null) return;
        List<Trip> ts = new ArrayList<>();
        for (Line l : lines.values()) {
            Trip t = new Trip(l, d, idx(l, v(x, "KalkisAdi")), idx(l, v(x, "VarisAdi")));
            if (t.i >= 0 && t.j > t.i && t.dep().isAfter(LocalDateTime.now())) ts.add(t);
        }
        ts.sort(Comparator.comparing(Trip::dep));
        for (Trip t : ts) {
            Bus b = t.l.bus;
            String dep = ISO.format(t.dep());
            sb.append(el("Table", "YerelSaat", dep, "FirmaNo", set.get("FirmaNo"), "HatNo", t.l.no, "IlkKalkisYeri", t.l.stops.get(0).city,
                    "OTipOzellik", b.flags, "SeferBosKoltukSayisi", seatCount(b) - held(t).size(), "SonVarisYeri", t.l.stops.get(t.l.stops.size() - 1).city,
                    "Tarih", ISO.format(d.atStartOfDay()), "YerelInternetSaat", dep, "Saat", hhmm(t.l.stops.get(0).min), "SeferTakipNo", t.no(),
                    "OtobusTipi", b.name, "BiletFiyatiInternet", tl(t.fare()), "OtobusKoltukYerlesimTipi", b.layout, "OTipAciklamasi", b.desc,
                    "SeferTipiAciklamasi", t.l.tip));
        }
        if (!ts.isEmpty()) for (String[] f : feats) sb.append(el("OTipOzellik", "O_Tip_Ozellik_Aciklama", f[0], "O_Tip_Ozellik_Detay", f.length > 1 ? f[1] : ""));
    }

    private static void otobus(String x, StringBuilder sb) {
        Trip t = trip(x);
        if (t == null) { sb.append(fail("Sefer bulunamadı")); return; }
        Bus b = t.l.bus;
        Member m = members.get(v(x, "WebUyeNo"));
        Stop s = t.l.stops.get(t.i);
        sb.append(el("Sefer", "KalkisAdi", t.from(), "VarisAdi", t.to(), "SubeSatistaTcKimlikNoYazmakZorunlu", set.getOrDefault("TcZorunlu", "0"),
                "InternetTarihSaat", DOT.format(t.dep()), "MaximumRezerveTarihiSaati", DOT.format(t.maxRez()),
                "YolcuUyePuanToplam", m == null ? 0 : m.points, "YolcuUyePuanCarpan", m == null ? "0" : set.get("PuanCarpan"),
                "OtobusTipIkinciKatSira", 0, "MaximumBosBayanYaniSayisi", b.maxBayan, "MaximumBosBayYaniSayisi", b.maxBay, "HatNo", t.l.no,
                "SeferTakipNo", t.no(), "KalkisTerminalAdiSaatleri", s.terminal.isEmpty() ? null : s.terminal + " " + hhmm(s.min),
                "OtobusBayanSatilamayacakKoltuklar", b.kept));
        Map<Integer, Ticket> held = held(t);
        for (int n = 0; n < b.cells.size(); n++) {
            String c = b.cells.get(n);
            int no = seat(c), p = partner(b, n);
            Ticket h = held.get(no), ph = p < 0 ? null : held.get(seat(b.cells.get(p)));
            sb.append(no > 0
                    ? el("Koltuk", "KoltukStr", c, "KoltukNo", no, "Durum", h == null ? 0 : h.woman ? 1 : 2, "DurumYan", ph == null ? 0 : ph.woman ? 1 : 2, "KoltukFiyatiInternet", tl(price(t, n)))
                    : el("Koltuk", "KoltukStr", c, "KoltukNo", -(n + 1), "Durum", 0, "DurumYan", 0, "KoltukFiyatiInternet", tl(0)));
        }
        sb.append(el("SeyahatTipleri", "SeyahatAdi", "Normal", "BiletFiyati", t.fare()));
    }

    private static void pnrSorgula(String x, StringBuilder sb) {
        String code = v(x, "Pnr").toUpperCase(Locale.ROOT), q = v(x, "Parametre"), uye = v(x, "WebUyeNo");
        boolean member = members.containsKey(uye);
        List<Pnr> found = new ArrayList<>();
        if (!code.isEmpty()) {
            Pnr p = pnrs.get(code);
            if (p != null && (member && uye.equals(p.member) || matches(p, q))) found.add(p);
        } else if (member) for (Pnr p : pnrs.values()) if (uye.equals(p.member)) found.add(p);
        if (found.isEmpty()) { sb.append(fail("Kayıt bulunamadı")); return; }
        for (Pnr p : found) {
            Trip t = trip(p);
            for (Ticket k : p.tickets)
                sb.append(el("Table", "PNRNo", p.code, "Sefer_Tarihi", ISO.format(p.date.atStartOfDay()), "Internet_saati", ISO.format(t.dep()),
                        "Islem_Tarihi", ISO.format(k.at), "Sefer_Saati", hhmm(t.l.stops.get(0).min), "PNRDurum", k.state,
                        "Rezerve_Saati", k.state == 1 ? ISO.format(k.hold) : null, "KalkisYeri", t.from(), "VarisYeri", t.to(),
                        "Adi_Soyadi", k.name, "Koltuk_No", k.seat, "Hat_No", p.hat, "Cinsiyet", k.woman ? "Bayan" : "Bay", "Email", p.email,
                        "Telefon", p.phone, "SeferTakipNo", t.no(), "TcKimlikNo", k.tc, "Bilet_Fiyati", k.state == 1 ? null : tl(k.price)));
        }
        for (Pnr p : found) {
            Trip t = trip(p);
            sb.append(el("Sefer", "PNRNo", p.code, "YerelTarihSaat", t.dep().atZone(ZoneId.systemDefault()).format(ISOZ), "BiletFiyatiInternet", tl(t.fare())));
        }
    }

    /** Parametre matches the contact phone, or a passenger's full name or surname. */
    private static boolean matches(Pnr p, String q) {
        String d = tel(q);
        if (d.length() >= 7 && d.equals(tel(p.phone))) return true;
        String u = up(q);
        if (u.isEmpty()) return false;
        for (Ticket k : p.tickets) {
            String n = up(k.name);
            if (u.equals(n) || u.equals(n.substring(n.lastIndexOf(' ') + 1))) return true;
        }
        return false;
    }

    private static String pnrIslem(String x) {
        Pnr p = pnrs.get(v(x, "PnrNo").toUpperCase(Locale.ROOT));
        if (p == null) return fail("PNR bulunamadı");
        int seat = num(v(x, "PnrKoltukNo")), tip = num(v(x, "PnrIslemTip"));
        boolean gone = !trip(p).dep().isAfter(LocalDateTime.now());
        List<Ticket> ts = new ArrayList<>();
        for (Ticket k : p.tickets)
            if ((seat <= 0 || k.seat == seat) && (tip == 1 ? k.state == 1 : tip == 2 ? k.state == 0 && !gone : tip == 8 && (k.state == 2 || k.state == 0 && !gone))) ts.add(k);
        if (tip != 1 && tip != 2 && tip != 8) return fail("Geçersiz işlem tipi");
        if (ts.isEmpty()) return fail(tip == 1 ? "İptal edilecek rezervasyon bulunamadı" : "Bu işleme uygun bilet bulunamadı");
        Member m = p.member == null ? null : members.get(p.member);
        for (Ticket k : ts) {
            if (tip == 2) { k.state = 2; continue; }
            if (m != null) m.points = Math.max(0, m.points - k.pts);
            p.tickets.remove(k);
        }
        if (p.tickets.isEmpty()) pnrs.remove(p.code);
        return el("IslemSonuc", "Sonuc", "true", "Hata", "", "PNRNo", p.code);
    }

    private static void uyeGiris(String x, StringBuilder sb) {
        String kart = v(x, "KartNo"), ad = v(x, "AdSoyad"), mail = v(x, "Email"), tc = v(x, "TcKimlikNo");
        String pw = v(x, "Sifre").isEmpty() ? v(x, "Parola") : v(x, "Sifre");
        Member f = null;
        for (Member m : members.values())
            if (!kart.isEmpty() && !ad.isEmpty() ? kart.equals(m.card) && up(ad).equals(up(m.name))
                    : !mail.isEmpty() && !pw.isEmpty() ? mail.equalsIgnoreCase(m.email) && pw.equals(m.pass)
                    : !tc.isEmpty() && !ad.isEmpty() && tc.equals(m.tc) && up(ad).equals(up(m.name))) f = m;
        sb.append(f == null ? fail("Üye bilgileri hatalı")
                : el("IslemSonuc", "Sonuc", "true", "Hata", "", "UyeNo", f.no, "AdSoyad", f.name, "Email", f.email, "CepTelefon", f.phone,
                "ToplamPuan", f.points, "KartNo", f.card));
    }

    private static String uyeKayit(String x) {
        Member m = new Member();
        m.name = v(x, "AdSoyad"); m.email = v(x, "Email"); m.pass = v(x, "Sifre"); m.tc = v(x, "TcKimlikNo"); m.phone = v(x, "CepTelefon");
        if (m.name.isEmpty() || m.pass.isEmpty() || !m.email.matches("[^@\\s]+@[^@\\s]+")) return fail("Ad soyad, geçerli bir e-posta ve şifre gereklidir");
        if (!m.tc.isEmpty() && !m.tc.matches("\\d{11}")) return fail("T.C. kimlik numarası 11 haneli olmalıdır");
        for (Member o : members.values()) if (o.email.equalsIgnoreCase(m.email)) return fail("Bu e-posta adresiyle kayıtlı bir üye var");
        int no = 1000;
        for (String k : members.keySet()) no = Math.max(no, num(k));
        m.no = String.valueOf(no + 1);
        m.card = "7000" + String.format("%06d", no + 1);
        members.put(m.no, m);
        return el("IslemSonuc", "Sonuc", "true", "Hata", "", "UyeNo", m.no, "KartNo", m.card, "AdSoyad", m.name, "Email", m.email);
    }

    // ---------------------------------------------------------------- sale (Satis and S3DModel.aspx)

    private static synchronized String s3d(String body) {
        purge();
        int s = body.indexOf("satisXML=");
        String x = s < 0 ? "" : body.substring(s + 9);
        int e = x.indexOf("&yetkiXML=");
        if (e < 0) e = x.indexOf("&sonucURL=");
        if (e >= 0) x = x.substring(0, e);
        if (x.regionMatches(true, 0, "%3C", 0, 3)) x = URLDecoder.decode(x, UTF_8);
        Result r = sale(x);
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>3D Secure</title></head><body><form method=\"post\" action=\"\">";
        if (r.card) return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>3D Secure</title></head><body><h3>SecurePayException</h3><p>"
                + esc(r.err) + "</p></body></html>";
        return head + "<input type=\"hidden\" name=\"Sonuc\" value=\"" + (r.pnr != null) + "\">"
                + (r.pnr != null ? "<input type=\"hidden\" name=\"Pnr\" value=\"" + r.pnr + "\">"
                : "<input type=\"hidden\" name=\"Hata\" value=\"" + esc(r.err) + "\">") + "</form></body></html>";
    }

    private static Result sale(String x) {
        LocalDateTime now = LocalDateTime.now();
        String rez = v(x, "RezervePnrNo").toUpperCase(Locale.ROOT);
        boolean reserve = rez.isEmpty() && "1".equals(v(x, "IslemTipi"));
        List<String> ys = all(x, "Yolcu");
        List<Ticket> sel = new ArrayList<>();
        Pnr p = null;
        Trip t;
        if (!rez.isEmpty()) {
            p = pnrs.get(rez);
            if (p == null) return new Result(null, "Rezervasyon bulunamadı", false);
            t = trip(p);
            Set<Integer> want = new HashSet<>();
            for (String y : ys) if (num(v(y, "KoltukNo")) > 0) want.add(num(v(y, "KoltukNo")));
            for (Ticket k : p.tickets) if (k.state == 1 && (want.isEmpty() || want.contains(k.seat))) sel.add(k);
            if (sel.isEmpty() || !want.isEmpty() && sel.size() != want.size()) return new Result(null, "Seçilen koltuk bu rezervasyonda yok", false);
        } else {
            t = trip(x);
            if (t == null) return new Result(null, "Sefer bulunamadı", false);
            if (ys.isEmpty() || ys.size() > 5) return new Result(null, "Bir işlemde 1 ile 5 arası yolcu olmalıdır", false);
            Bus b = t.l.bus;
            Map<Integer, Ticket> held = held(t);
            Set<Integer> seen = new HashSet<>();
            for (String y : ys) {
                Ticket k = new Ticket();
                k.seat = num(v(y, "KoltukNo")); k.name = v(y, "AdSoyad"); k.tc = v(y, "TcKimlikNo"); k.woman = woman(v(y, "Cinsiyet"));
                int n = b.cells.indexOf(String.valueOf(k.seat));
                if (k.seat <= 0 || n < 0) return new Result(null, k.seat + " numaralı koltuk bu otobüste yok", false);
                if (!seen.add(k.seat)) return new Result(null, k.seat + " numaralı koltuk iki kez seçilmiş", false);
                if (held.containsKey(k.seat)) return new Result(null, k.seat + " numaralı koltuk dolu", false);
                if (k.name.isEmpty()) return new Result(null, "Yolcu adı soyadı gereklidir", false);
                if (k.woman && Arrays.asList(b.kept.split(",")).contains(String.valueOf(k.seat)))
                    return new Result(null, k.seat + " numaralı koltuk bayan yolcuya satılamaz", false);
                int pn = partner(b, n);
                Ticket o = pn < 0 ? null : held.get(seat(b.cells.get(pn)));
                if (b.rule && o != null && o.woman != k.woman)
                    return new Result(null, k.seat + " numaralı koltuğun yanındaki yolcu " + (o.woman ? "bayan" : "bay") + ", bu koltuk " + (k.woman ? "bayan" : "bay") + " yolcuya satılamaz", false);
                k.price = price(t, n);
                sel.add(k);
            }
        }
        if (!t.dep().isAfter(now)) return new Result(null, "Sefer hareket etmiştir, işlem yapılamaz", false);
        if (reserve && !"1".equals(par.get("RezAktif"))) return new Result(null, "Rezervasyon yapılamaz", false);
        if (reserve && now.isAfter(t.maxRez())) return new Result(null, "Bu sefer için rezervasyon süresi dolmuştur", false);
        if (!reserve) {
            String c = card(v(x, "KartNo"), v(x, "SonKullanma"), v(x, "Cvc"));
            if (c != null) return new Result(null, c, true);
        }
        Member m = members.get(v(x, "WebUyeNo"));
        if (p == null) {
            p = new Pnr();
            do {
                StringBuilder c = new StringBuilder();
                for (int n = 0; n < 6; n++) c.append(PNR_CHARS.charAt(RND.nextInt(PNR_CHARS.length())));
                p.code = c.toString();
            } while (pnrs.containsKey(p.code) || p.code.contains("TRUE"));
            p.hat = t.l.no; p.date = t.d; p.from = t.i; p.to = t.j; p.email = v(x, "Email"); p.phone = v(x, "Telefon");
            p.tickets.addAll(sel);
            pnrs.put(p.code, p);
        }
        if (p.member == null && m != null) p.member = m.no;
        Member buyer = p.member == null ? null : members.get(p.member);
        for (Ticket k : sel) {
            k.at = now;
            k.state = reserve ? 1 : 0;
            k.hold = reserve ? t.maxRez() : null;
            if (!reserve && buyer != null) buyer.points += k.pts = k.price * num(set.get("PuanCarpan"));
        }
        return new Result(p.code, "", false);
    }

    /** null when the card passes: Luhn number, MM/yy not past, 3-digit CVC. */
    private static String card(String no, String exp, String cvc) {
        no = no.replaceAll("[\\s-]", "");
        int sum = 0;
        for (int n = 0; n < no.length(); n++) {
            int d = no.charAt(no.length() - 1 - n) - '0';
            sum += n % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (!no.matches("\\d{12,19}") || sum % 10 != 0) return "Kart numarası geçersiz";
        Matcher m = Pattern.compile("(\\d{2})\\s*/?\\s*(\\d{2}|\\d{4})").matcher(exp.trim());
        if (!m.matches() || num(m.group(1)) < 1 || num(m.group(1)) > 12) return "Son kullanma tarihi geçersiz";
        int y = num(m.group(2));
        if (YearMonth.of(y < 100 ? 2000 + y : y, num(m.group(1))).isBefore(YearMonth.now())) return "Kartın son kullanma tarihi geçmiş";
        if (!cvc.trim().matches("\\d{3}")) return "Güvenlik kodu (CVC) 3 haneli olmalıdır";
        return null;
    }

    // ---------------------------------------------------------------- trips and seats

    /** The trip of a request: by SeferTakipNo, else by HatNo + Tarih (+ Saat) and KalkisAdi/VarisAdi. */
    private static Trip trip(String x) {
        try {
            String[] a = v(x, "SeferTakipNo").split("-");
            if (a.length == 5) {
                Line l = lines.get(a[0]);
                int i = num(a[3]), j = num(a[4]);
                if (l != null && a[2].equals(hhmm(l.stops.get(0).min).replace(":", "")) && i >= 0 && j > i && j < l.stops.size())
                    return new Trip(l, LocalDate.parse(a[1], YMD), i, j);
            }
        } catch (RuntimeException ignored) { }
        Line l = lines.get(v(x, "HatNo"));
        LocalDate d = date(v(x, "Tarih"));
        if (l == null || d == null) return null;
        int i = v(x, "KalkisAdi").isEmpty() ? 0 : idx(l, v(x, "KalkisAdi")), j = v(x, "VarisAdi").isEmpty() ? l.stops.size() - 1 : idx(l, v(x, "VarisAdi"));
        Matcher m = Pattern.compile("(\\d{1,2})[:.](\\d{2})").matcher(v(x, "Saat"));
        if (m.find()) {
            int s = num(m.group(1)) * 60 + num(m.group(2));
            if (s != l.stops.get(0).min && (i < 0 || s != l.stops.get(i).min)) return null;
        }
        return i >= 0 && j > i ? new Trip(l, d, i, j) : null;
    }

    private static Trip trip(Pnr p) { return new Trip(lines.get(p.hat), p.date, p.from, p.to); }

    /** Seats held (sold or reserved) on the trip's bus, whatever the segment. */
    private static Map<Integer, Ticket> held(Trip t) {
        Map<Integer, Ticket> h = new HashMap<>();
        for (Pnr p : pnrs.values())
            if (p.hat.equals(t.l.no) && p.date.equals(t.d)) for (Ticket k : p.tickets) if (k.state != 2) h.put(k.seat, k);
        return h;
    }

    private static void purge() {
        LocalDateTime now = LocalDateTime.now();
        for (Iterator<Pnr> it = pnrs.values().iterator(); it.hasNext(); ) {
            Pnr p = it.next();
            p.tickets.removeIf(k -> k.state == 1 && now.isAfter(k.hold));
            if (p.tickets.isEmpty()) it.remove();
        }
    }

    private static int seat(String cell) { return cell.matches("\\d+") ? Integer.parseInt(cell) : -1; }

    private static int seatCount(Bus b) { int n = 0; for (String c : b.cells) if (seat(c) > 0) n++; return n; }

    /** The cell of the seat beside cell n (columns 0+1 and 3+4 of a row of five), or -1. */
    private static int partner(Bus b, int n) {
        int c = n % 5, pc = c == 0 ? 1 : c == 1 ? 0 : c == 3 ? 4 : c == 4 ? 3 : -1;
        return pc < 0 || seat(b.cells.get(n - c + pc)) <= 0 ? -1 : n - c + pc;
    }

    /** A seat with no seat beside it costs TekKoltukFarki more. */
    private static int price(Trip t, int n) { return t.fare() + (partner(t.l.bus, n) < 0 ? num(set.get("TekKoltukFarki")) : 0); }

    private static int idx(Line l, String city) {
        for (int n = 0; n < l.stops.size(); n++) if (up(l.stops.get(n).city).equals(up(city))) return n;
        return -1;
    }

    // ---------------------------------------------------------------- small helpers

    /** The text of the first element named tag ("" when absent or empty), entities decoded. */
    private static String v(String x, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + "\\s*>", Pattern.DOTALL).matcher(x);
        return m.find() ? unesc(m.group(1)).strip() : "";
    }

    private static List<String> all(String x, String tag) {
        List<String> r = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + "\\s*>", Pattern.DOTALL).matcher(x);
        while (m.find()) r.add(m.group(1));
        return r;
    }

    private static String unesc(String s) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
        return m.appendTail(sb).toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** &lt;tag&gt; holding &lt;key&gt;value&lt;/key&gt; for each pair; pairs whose value is null are left out. */
    private static String el(String tag, Object... kv) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (int n = 0; n + 1 < kv.length; n += 2)
            if (kv[n + 1] != null) sb.append('<').append(kv[n]).append('>').append(esc(String.valueOf(kv[n + 1]))).append("</").append(kv[n]).append('>');
        return sb.append("</").append(tag).append('>').toString();
    }

    private static String fail(String msg) { return el("IslemSonuc", "Sonuc", "false", "Hata", msg); }

    private static String tl(int n) { return n + ".0000"; }

    private static String hhmm(int min) { return String.format("%02d:%02d", min / 60, min % 60); }

    private static int hm(String s) { String[] a = s.trim().split(":"); return num(a[0]) * 60 + num(a[1]); }

    private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }

    private static LocalDate date(String s) { try { return LocalDate.parse(s.trim().substring(0, 10)); } catch (RuntimeException e) { return null; } }

    private static String up(String s) { return s == null ? "" : s.strip().replaceAll("\\s+", " ").toUpperCase(TR); }

    private static String tel(String s) { String d = s == null ? "" : s.replaceAll("\\D", ""); return d.length() > 10 ? d.substring(d.length() - 10) : d; }

    private static boolean woman(String c) {
        c = c.strip().toLowerCase(TR);
        return c.equals("bayan") || c.equals("1") || c.startsWith("k") || c.equals("f");
    }
}

// Stand-in for the hosting service's server: answers the app's JSON API (POST <base>/g2/json/...
// and <base>/g3/json/...) from the state in HostingState, keeps sessions by a JSESSIONID cookie,
// takes multipart image uploads, and serves by GET the images it stores and the design gallery's
// background images. Built from what the app's request builders send and its parsers read.
// The same is served over https on a second port (the app fetches the logo from "https://" + the
// logo record's value), with the self-signed key pair for CN=localhost in stubs/server/localhost.p12.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HostingServer {

    public static final int DEFAULT_PORT = 18181;
    public static final int HTTPS_PORT = 18443;
    /** The https key pair (PKCS12, made once with keytool), also the trust store the app is pointed at. */
    public static final File KEY_STORE = new File(System.getProperty("user.dir"), "stubs/server/localhost.p12");
    public static final String KEY_STORE_PASSWORD = "stand-in";

    /** The API root ("g2" or "g3") each call lives under. */
    private static final Map<String, String> ROOTS = new HashMap<String, String>();
    /** Calls answered without a session. */
    private static final List<String> PUBLIC_CALLS = Arrays.asList("login.action", "logout.action",
            "passwordretrieval.action");

    static {
        for (String call : new String[] {"login.action", "logout.action", "settings/changepassword.action",
                "passwordretrieval.action", "domain/getsubfolderlist.action", "domain/getdisplaystring.action",
                "domain/setdisplaystring.action", "domain/profile/list.action", "domain/record/getrecordlist.action",
                "domain/record/storerecord.action", "domain/record/storentnaptrrecord.action",
                "domain/record/enablerecords.action", "domain/record/disablerecords.action",
                "domain/record/orderrecords.action", "domain/record/deleterecords.action",
                "domain/record/getlocrecord.action", "domain/record/storelocation.action",
                "domain/record/deletelocation.action", "domain/record/gettextheader.action",
                "domain/record/storetextheader.action", "domain/record/deletetextheader.action",
                "searchdata/getkeywords.action", "searchdata/addkeywordstructure.action",
                "searchdata/updatekeyword.action", "searchdata/deletekeywords.action",
                "settings/getproxyloggingsettings.action", "settings/changeproxyloggingsettings.action",
                "design/getdesignproperties.action", "design/changecolours.action", "design/changecsstemplate.action",
                "design/setbackgroundimage.action", "design/setheaderbackground.action",
                "design/deletebackgroundimage.action"}) {
            ROOTS.put(call, "g2");
        }
        for (String call : new String[] {"image/upload_image.action", "image/getuploadstatus.action",
                "image/storecachedimage.action", "image/cached_image.action", "avatar/store.action",
                "domain/record/getvideolist.action", "domain/record/storevideo.action",
                "domain/record/getofferlist.action", "domain/record/storeoffer.action",
                "domain/record/getpaymentlist.action", "domain/record/storepayment.action",
                "domain/record/orderpayments.action", "domain/record/getimageadlist.action",
                "domain/record/storeimagead.action", "domain/record/orderimageads.action"}) {
            ROOTS.put(call, "g3");
        }
    }

    /** Response key = request key : kind (s string, i int, b boolean), per record kind. */
    private static final String[] IMAGE_FIELDS = {"imageUrl=imageUrl:s", "uri=linkUrl:s", "caption=caption:s",
            "display=displayPreference:i", "global=globalProfile:b"};
    private static final String[] OFFER_FIELDS = {"businessCategory=businessCategory:i", "desc=desc:s",
            "discount=discount:i", "display=displayPreference:i", "endDate=endDate:s", "global=global:b",
            "imageType=imageType:i", "imageUrl=imageUri:s", "online=online:b", "promoCode=promoCode:s",
            "redeemType=redeemType:i", "startDate=startDate:s", "terms=terms:s", "title=title:s",
            "uri=offerLink:s"};
    private static final String[] PAYMENT_FIELDS = {"currency=currency:s", "desc=desc:s", "discount=discount:i",
            "displayPreference=displayPreference:i", "imageUrl=imageUri:s", "merchantId=merchantId:s",
            "price=price:s", "productName=productName:s", "productType=productType:i", "terms=terms:s"};

    private final HostingState mState;
    private final int mPort;
    private HttpServer mServer;
    private HttpsServer mHttpsServer;
    private ExecutorService mExecutor;

    public HostingServer(HostingState state) {
        this(state, DEFAULT_PORT);
    }

    public HostingServer(HostingState state, int port) {
        mState = state;
        mPort = port;
        String[] colours = {"#3366CC", "#339933", "#FF9900", "#993399"};
        for (int i = 0; i < colours.length; i++) {
            Color colour = Color.decode(colours[i]);
            String name = "/gallery/bg0" + (i + 1);
            state.files.put(name + "small.png", solidPng(colour, 96, 72));
            state.files.put(name + ".png", solidPng(colour, 640, 480));
        }
    }

    public HostingState getState() {
        return mState;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HTTPS_PORT), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mHttpsServer.createContext("/", this::handle);
        mHttpsServer.setExecutor(mExecutor);
        mHttpsServer.start();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(KEY_STORE);
            try {
                keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in key pair not usable", e);
        }
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mHttpsServer.stop(0);
            mExecutor.shutdownNow();
        }
    }

    /** One reply: status, content type, body and an optional cookie. */
    private static class Reply {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body;
        String cookie;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Map<String, Object> json) {
            return new Reply(status, "application/json; charset=UTF-8",
                    Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A request line such as "//g2/json/..." reads as an authority in a URI: use the raw form.
            String path = exchange.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0].replaceAll("/{2,}", "/");
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (mState) {
                    file = mState.files.get(path);
                }
                reply = file == null ? new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8))
                        : new Reply(200, isPng(file) ? "image/png" : "image/jpeg", file);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.matches("/g[23]/json/.+")) {
                String call = path.substring("/g2/json/".length());
                if (!path.substring(1, 3).equals(ROOTS.get(call))) {
                    reply = Reply.json(404, fail("Unknown call: " + path));
                } else {
                    synchronized (mState) {
                        reply = call(call, exchange, body);
                    }
                }
            } else {
                reply = Reply.json(404, fail("Unknown call: " + path));
            }
        } catch (RuntimeException e) {
            reply = Reply.json(500, fail("Server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    @SuppressWarnings("unchecked")
    private Reply call(String call, HttpExchange exchange, byte[] body) {
        HostingState.Session session = mState.sessions.get(sessionId(exchange));
        if (session == null && !PUBLIC_CALLS.contains(call)) {
            return Reply.json(401, fail("Your session has expired, please log in again"));
        }
        if (call.equals("image/upload_image.action")) {
            byte[] file = multipartFile(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (file == null) {
                return new Reply(400, "text/html", "<html><body>No image</body></html>".getBytes(StandardCharsets.UTF_8));
            }
            session.pendingUpload = file;
            return new Reply(200, "text/html", "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        if (call.equals("image/cached_image.action")) {
            return session.pendingUpload == null ? Reply.json(404, fail("No uploaded image"))
                    : new Reply(200, isPng(session.pendingUpload) ? "image/png" : "image/jpeg", session.pendingUpload);
        }
        Map<String, Object> req;
        try {
            Object json = Json.parse(new String(body, StandardCharsets.UTF_8));
            Object inner = json instanceof Map ? ((Map<String, Object>) json).get("request") : null;
            req = inner instanceof Map ? (Map<String, Object>) inner : new LinkedHashMap<String, Object>();
        } catch (IllegalArgumentException e) {
            return Reply.json(400, fail("Malformed request: " + e.getMessage()));
        }

        switch (call) {
            case "login.action": {
                HostingState.Account account = mState.accounts.get(str(req, "userName"));
                if (account == null || !account.password.equals(str(req, "password"))) {
                    return Reply.json(200, fail("Invalid user name or password"));
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                mState.sessions.put(id, new HostingState.Session(account));
                Map<String, Object> ok = ok();
                ok.put("usedTempPassword", false);
                Reply reply = Reply.json(200, ok);
                reply.cookie = "JSESSIONID=" + id + "; Path=/";
                return reply;
            }
            case "logout.action":
                mState.sessions.remove(sessionId(exchange));
                return Reply.json(200, ok());
            case "passwordretrieval.action": {
                String email = str(req, "email");
                for (HostingState.Account account : mState.accounts.values()) {
                    if (account.email.equalsIgnoreCase(email)) {
                        // No mail is sent: the text is only added to mState.mails, though the
                        // reply says the details were sent.
                        mState.mails.add(account.email + "\nUser name: " + account.userName + "\nPassword: "
                                + account.password);
                        return Reply.json(200, message(ok(), "Your login details have been sent to " + account.email));
                    }
                }
                return Reply.json(200, fail("No account is registered with this e-mail address"));
            }
            case "settings/changepassword.action": {
                String password = str(req, "newPassword");
                if (password == null || password.isEmpty()) {
                    return Reply.json(200, fail("The new password must not be empty"));
                }
                session.account.password = password;
                return Reply.json(200, message(ok(), "Your password has been changed"));
            }
            case "domain/getsubfolderlist.action": {
                List<Object> folders = new ArrayList<Object>();
                for (String name : session.account.domains) {
                    Map<String, Object> folder = new LinkedHashMap<String, Object>();
                    folder.put("id", mState.domains.get(name).id);
                    folder.put("name", name);
                    folder.put("soConnection", "");
                    folders.add(folder);
                }
                Map<String, Object> ok = ok();
                ok.put("folderList", folders);
                return Reply.json(200, ok);
            }
            case "image/getuploadstatus.action":
                return Reply.json(200, session.pendingUpload != null ? ok() : fail("No uploaded image"));
            case "image/storecachedimage.action":
                return Reply.json(200, storeCachedImage(session, req));
            default:
                break;
        }

        // Every other call works on one domain of the session's account.
        String name = str(req, call.startsWith("searchdata/") ? "domain" : "domainName");
        HostingState.Domain domain = session.account.domains.contains(name) ? mState.domains.get(name) : null;
        if (domain == null) {
            return Reply.json(200, fail("Unknown domain: " + name));
        }
        return Reply.json(200, domainCall(call, session, domain, req));
    }

    private Map<String, Object> domainCall(String call, HostingState.Session session, HostingState.Domain domain,
            Map<String, Object> req) {
        Map<String, Object> ok = ok();
        switch (call) {
            case "domain/getdisplaystring.action":
                ok.put("displayString", domain.displayString);
                return ok;
            case "domain/setdisplaystring.action":
                domain.displayString = text(req.get("displayString"));
                return ok;
            case "domain/profile/list.action":
                ok.put("profileList", domain.profiles);
                return ok;

            case "domain/record/getrecordlist.action":
                ok.put("recordList", domain.records);
                return ok;
            case "domain/record/storerecord.action":
            case "domain/record/storentnaptrrecord.action": {
                Map<String, Object> record = storeTarget(domain, domain.records, req);
                if (record == null) {
                    return fail("Record not found");
                }
                boolean link = call.endsWith("storentnaptrrecord.action");
                record.put("terminal", !link);
                copy(record, req, "value=value:s", "longLabel=longLabel:s", "global=globalProfile:b");
                record.put("editable", true);
                record.put("category", link ? "" : text(req.get("category")));
                record.put("serviceKeys", link ? new ArrayList<Object>(Arrays.asList("ntn")) : list(req.get("serviceKeys")));
                record.remove("locations");
                if (!link && req.containsKey("locations")) {
                    record.put("locations", list(req.get("locations")));
                }
                record.put("groups", intList(req.get("groups")));
                record.put("profiles", intList(req.get("profiles")));
                ok.put("apiId", record.get("apiId"));
                return ok;
            }
            case "domain/record/enablerecords.action":
            case "domain/record/disablerecords.action":
                for (Object id : intList(req.get("apiIds"))) {
                    Map<String, Object> record = find(domain.records, (Integer) id);
                    if (record != null) {
                        record.put("global", call.endsWith("enablerecords.action"));
                    }
                }
                return ok;
            case "domain/record/orderrecords.action":
                reorder(domain.records, req);
                return ok;
            case "domain/record/deleterecords.action":
                for (Object id : intList(req.get("apiIds"))) {
                    for (List<Map<String, Object>> list : Arrays.asList(domain.records, domain.videos, domain.images,
                            domain.offers, domain.payments)) {
                        list.remove(find(list, (Integer) id));
                    }
                    if (domain.location != null && id.equals(domain.location.get("apiId"))) {
                        domain.location = null;
                    }
                    if (domain.textHeader != null && id.equals(domain.textHeader.get("apiId"))) {
                        domain.textHeader = null;
                    }
                }
                return ok;

            case "domain/record/getlocrecord.action":
                if (domain.location != null) {
                    ok.putAll(domain.location);
                } else {
                    ok.put("apiId", 0);
                }
                return ok;
            case "domain/record/storelocation.action":
                if (domain.location == null) {
                    domain.location = new LinkedHashMap<String, Object>();
                    domain.location.put("apiId", domain.nextId());
                }
                domain.location.put("latitude", number(req.get("latitude")));
                domain.location.put("longitude", number(req.get("longitude")));
                ok.put("apiId", domain.location.get("apiId"));
                return ok;
            case "domain/record/deletelocation.action":
                domain.location = null;
                return ok;

            case "domain/record/gettextheader.action": {
                // The text header belongs to the profile it was stored for.
                boolean held = domain.textHeader != null
                        && Integer.valueOf(intValue(req.get("profileId"))).equals(domain.textHeader.get("profileId"));
                ok.put("text", held ? domain.textHeader.get("text") : "");
                ok.put("apiId", held ? domain.textHeader.get("apiId") : 0);
                return ok;
            }
            case "domain/record/storetextheader.action":
                if (domain.textHeader == null) {
                    domain.textHeader = new LinkedHashMap<String, Object>();
                    domain.textHeader.put("apiId", domain.nextId());
                }
                domain.textHeader.put("profileId", intValue(req.get("profileId")));
                domain.textHeader.put("text", text(req.get("text")));
                ok.put("apiId", domain.textHeader.get("apiId"));
                return ok;
            case "domain/record/deletetextheader.action":
                domain.textHeader = null;
                return ok;

            case "searchdata/getkeywords.action":
                ok.put("keywordList", domain.keywords);
                return ok;
            case "searchdata/addkeywordstructure.action":
            case "searchdata/updatekeyword.action": {
                List<Object> items = list(req.get("keywords"));
                if (items.isEmpty() || !(items.get(0) instanceof Map)) {
                    return fail("No keyword given");
                }
                Map<String, Object> primary = call.endsWith("updatekeyword.action")
                        ? find(domain.keywords, "id", intValue(req.get("primaryKeywordId"))) : null;
                if (primary == null) {
                    primary = new LinkedHashMap<String, Object>();
                    primary.put("id", domain.nextId());
                    domain.keywords.add(primary);
                }
                primary.put("field", text(((Map<?, ?>) items.get(0)).get("key")));
                primary.put("value", text(((Map<?, ?>) items.get(0)).get("value")));
                List<Object> secondaries = new ArrayList<Object>();
                for (Object item : items.subList(1, items.size())) {
                    Map<String, Object> secondary = new LinkedHashMap<String, Object>();
                    secondary.put("id", domain.nextId());
                    secondary.put("field", text(((Map<?, ?>) item).get("key")));
                    secondary.put("value", text(((Map<?, ?>) item).get("value")));
                    secondaries.add(secondary);
                }
                primary.put("secondaryKeywords", secondaries);
                return ok;
            }
            case "searchdata/deletekeywords.action":
                for (Object id : intList(req.get("idList"))) {
                    domain.keywords.remove(find(domain.keywords, "id", (Integer) id));
                }
                return ok;

            case "domain/record/getvideolist.action":
                ok.put("videos", domain.videos);
                return ok;
            case "domain/record/storevideo.action": {
                Map<String, Object> video = storeTarget(domain, domain.videos, req);
                if (video == null) {
                    return fail("Video not found");
                }
                String url = text(req.get("videoUrl"));
                video.put("videoUrl", url);
                video.put("provider", text(req.get("provider")));
                video.put("global", true);
                video.put("value", url);
                ok.put("apiId", video.get("apiId"));
                return ok;
            }

            case "domain/record/getimageadlist.action":
                ok.put("adverts", domain.images);
                return ok;
            case "domain/record/storeimagead.action":
                return storeItem(domain, domain.images, req, IMAGE_FIELDS, "Image not found");
            case "domain/record/orderimageads.action":
                reorder(domain.images, req);
                return ok;
            case "domain/record/getofferlist.action":
                ok.put("offers", domain.offers);
                return ok;
            case "domain/record/storeoffer.action":
                return storeItem(domain, domain.offers, req, OFFER_FIELDS, "Offer not found");
            case "domain/record/getpaymentlist.action":
                ok.put("payments", domain.payments);
                return ok;
            case "domain/record/storepayment.action":
                return storeItem(domain, domain.payments, req, PAYMENT_FIELDS, "Payment not found");
            case "domain/record/orderpayments.action":
                reorder(domain.payments, req);
                return ok;

            case "settings/getproxyloggingsettings.action":
                ok.put("googleAnalyticsId", domain.googleAnalyticsId);
                return ok;
            case "settings/changeproxyloggingsettings.action":
                domain.googleAnalyticsId = text(req.get("googleAnalyticsId"));
                return ok;

            case "design/getdesignproperties.action":
                ok.putAll(domain.design);
                return ok;
            case "design/changecolours.action":
                for (String key : new String[] {"colour1", "colour2", "colour3", "colour4"}) {
                    if (req.containsKey(key)) {
                        domain.design.put(key, text(req.get(key)));
                    }
                }
                return ok;
            case "design/changecsstemplate.action":
                domain.design.put("cssStyle", text(req.get("cssStyle")));
                return ok;
            case "design/setbackgroundimage.action":
                domain.design.put("backgroundImage", text(req.get("backgroundImage")));
                return ok;
            case "design/setheaderbackground.action":
                domain.design.put("headerBackgroundImage", text(req.get("headerBackgroundImage")));
                domain.design.put("headerBackgroundUrl", text(req.get("headerBackgroundUrl")));
                return ok;
            case "design/deletebackgroundimage.action":
                domain.design.put("backgroundImage", "");
                return ok;

            case "avatar/store.action": {
                if (session.pendingUpload == null) {
                    return fail("No uploaded image");
                }
                String url = mState.storeFile(session.pendingUpload, isPng(session.pendingUpload) ? "png" : "jpg");
                session.pendingUpload = null;
                // At most one logo: it replaces the one there is, whatever apiId the app sends.
                Map<String, Object> logo = null;
                for (Map<String, Object> record : domain.records) {
                    if (list(record.get("serviceKeys")).contains("photo-ssl")) {
                        logo = record;
                    }
                }
                if (logo == null) {
                    logo = new LinkedHashMap<String, Object>();
                    logo.put("apiId", domain.nextId());
                    logo.put("terminal", true);
                    domain.records.add(logo);
                }
                // The app puts "https://" in front of the value itself: the file on the https port.
                logo.put("value", "localhost:" + HTTPS_PORT + url.substring(url.indexOf("/files/")));
                logo.put("global", !Boolean.FALSE.equals(req.get("globalProfile")));
                logo.put("editable", true);
                logo.put("category", "");
                logo.put("serviceKeys", new ArrayList<Object>(Arrays.asList("photo-ssl")));
                logo.put("groups", new ArrayList<Object>());
                logo.put("profiles", new ArrayList<Object>());
                ok.put("imageLocation", url);
                return ok;
            }
            default:
                return fail("Unknown call: " + call);
        }
    }

    /** Makes the session's upload a stored image within the asked size limits. */
    private Map<String, Object> storeCachedImage(HostingState.Session session, Map<String, Object> req) {
        byte[] data = session.pendingUpload;
        if (data == null) {
            return fail("No uploaded image");
        }
        int maxWidth = intValue(req.get("maxWidth"));
        int maxHeight = intValue(req.get("maxHeight"));
        String extension = isPng(data) ? "png" : "jpg";
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null && maxWidth > 0 && maxHeight > 0
                    && (image.getWidth() > maxWidth || image.getHeight() > maxHeight)) {
                double scale = Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight());
                int width = Math.max(1, (int) (image.getWidth() * scale));
                int height = Math.max(1, (int) (image.getHeight() * scale));
                BufferedImage scaled = new BufferedImage(width, height,
                        extension.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, width, height, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(scaled, extension.equals("png") ? "png" : "jpg", out);
                data = out.toByteArray();
            }
        } catch (IOException e) {
            // Not readable as an image here: it is kept as uploaded.
        }
        int maxSize = intValue(req.get("maxImageSize"));
        if (maxSize > 0 && data.length > maxSize) {
            return fail("The image is too large");
        }
        session.pendingUpload = null;
        Map<String, Object> ok = ok();
        ok.put("imageLocation", mState.storeFile(data, extension));
        return ok;
    }

    /** Stores a gallery image, offer or payment from the request's fields; apiId 0 adds one. */
    private Map<String, Object> storeItem(HostingState.Domain domain, List<Map<String, Object>> list,
            Map<String, Object> req, String[] fields, String notFound) {
        Map<String, Object> item = storeTarget(domain, list, req);
        if (item == null) {
            return fail(notFound);
        }
        copy(item, req, fields);
        Map<String, Object> ok = ok();
        ok.put("apiId", item.get("apiId"));
        return ok;
    }

    /** The item the request's apiId names, or a new one added to the list when it is 0. */
    private static Map<String, Object> storeTarget(HostingState.Domain domain, List<Map<String, Object>> list,
            Map<String, Object> req) {
        int apiId = intValue(req.get("apiId"));
        if (apiId != 0) {
            return find(list, apiId);
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("apiId", domain.nextId());
        list.add(item);
        return item;
    }

    /**
     * Copies "responseKey=requestKey:kind" fields; a key the request leaves out keeps its value, or
     * gets the kind's default ("", 0, true) on a new item.
     */
    private static void copy(Map<String, Object> item, Map<String, Object> req, String... fields) {
        for (String field : fields) {
            String key = field.substring(0, field.indexOf('='));
            String reqKey = field.substring(field.indexOf('=') + 1, field.indexOf(':'));
            char kind = field.charAt(field.length() - 1);
            if (req.containsKey(reqKey) || !item.containsKey(key)) {
                Object value = req.get(reqKey);
                item.put(key, kind == 'i' ? (Object) intValue(value)
                        : kind == 'b' ? (Object) (!Boolean.FALSE.equals(value) && !"false".equals(value)) : text(value));
            }
        }
    }

    private static void reorder(List<Map<String, Object>> list, Map<String, Object> req) {
        List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
        for (Object id : intList(req.get("apiIds"))) {
            Map<String, Object> item = find(list, (Integer) id);
            if (item != null && !ordered.contains(item)) {
                ordered.add(item);
            }
        }
        for (Map<String, Object> item : list) {
            if (!ordered.contains(item)) {
                ordered.add(item);
            }
        }
        list.clear();
        list.addAll(ordered);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int apiId) {
        return find(list, "apiId", apiId);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, int id) {
        for (Map<String, Object> item : list) {
            if (Integer.valueOf(id).equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("success", true);
        json.put("actionMessages", new ArrayList<Object>());
        return json;
    }

    private static Map<String, Object> message(Map<String, Object> json, String message) {
        json.put("actionMessages", new ArrayList<Object>(Arrays.asList(message)));
        return json;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("success", false);
        json.put("actionErrors", new ArrayList<Object>(Arrays.asList(error)));
        return json;
    }

    private static String str(Map<String, Object> req, String key) {
        Object value = req.get(key);
        return value == null ? null : value.toString();
    }

    /** A string field as the parsers want it: never null. */
    private static String text(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    private static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Object> list(Object value) {
        return value instanceof List ? new ArrayList<Object>((List<?>) value) : new ArrayList<Object>();
    }

    /** The int entries of an array; the app sends ids as numbers or as strings. */
    private static List<Object> intList(Object value) {
        List<Object> ints = new ArrayList<Object>();
        for (Iterator<Object> it = list(value).iterator(); it.hasNext();) {
            Object item = it.next();
            try {
                ints.add(item instanceof Number ? ((Number) item).intValue() : Integer.parseInt(item.toString().trim()));
            } catch (RuntimeException e) {
                // not an id: left out
            }
        }
        return ints;
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    /** The bytes of the first file part (the app's "imageData", or one with a file name) in a multipart body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            if (headers.contains("filename=") || headers.contains("name=\"imageData\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, end);
            }
            start = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean isPng(byte[] data) {
        return data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    private static byte[] solidPng(Color colour, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

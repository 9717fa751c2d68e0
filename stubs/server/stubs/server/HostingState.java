// Stand-in for the hosting service's data: what the stand-in server (HostingServer) holds -
// accounts and their domains, sessions, and per domain the records, keywords, location, text
// header, design and settings. Seeded from stubs/server/seed.properties at start. Tests read it
// through the public members; every change goes through the server under this object's lock.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HostingState {

    public static class Account {
        /** The .tel domain typed in the login form, looked up by DNS only. */
        public final String loginDomain;
        public final String userName;
        public String password;
        public final String email;
        /** Names of the domains this account manages, as the folder list shows them. */
        public final List<String> domains = new ArrayList<String>();

        Account(String loginDomain, String userName, String password, String email) {
            this.loginDomain = loginDomain;
            this.userName = userName;
            this.password = password;
            this.email = email;
        }
    }

    public static class Domain {
        public final int id;
        public final String name;
        public String displayString;
        /** Contacts, the logo (photo-ssl) and links (ntn), in their stored order. */
        public final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();
        /** Gallery images and adverts (getimageadlist "adverts"). */
        public final List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
        /** Primary keywords, each {id, field, value, secondaryKeywords:[{id, field, value}]}. */
        public final List<Map<String, Object>> keywords = new ArrayList<Map<String, Object>>();
        public final List<Map<String, Object>> profiles = new ArrayList<Map<String, Object>>();
        /** {apiId, latitude, longitude}, or null when none is set. */
        public Map<String, Object> location;
        /** {apiId, profileId, text}, or null when none is set. */
        public Map<String, Object> textHeader;
        /** colour1..colour4, backgroundImage, headerBackgroundImage, headerBackgroundUrl, cssStyle, cssTemplate. */
        public final Map<String, Object> design = new LinkedHashMap<String, Object>();
        public String googleAnalyticsId = "";
        /** One id space for every kind of record of this domain. */
        private int mNextId = 100;

        Domain(int id, String name) {
            this.id = id;
            this.name = name;
            for (String key : new String[] {"colour1", "colour2", "colour3", "colour4", "backgroundImage",
                    "headerBackgroundImage", "headerBackgroundUrl", "cssStyle", "cssTemplate"}) {
                design.put(key, "");
            }
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("id", 1);
            profile.put("name", "Default");
            profile.put("isActive", true);
            profile.put("isDefault", true);
            profiles.add(profile);
        }

        int nextId() {
            return mNextId++;
        }
    }

    /** One logged-in client; the pending upload lives here until it is stored. */
    static class Session {
        final Account account;
        byte[] pendingUpload;

        Session(Account account) {
            this.account = account;
        }
    }

    public final String baseUrl;
    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();
    /** Stored image files by their path on the server, e.g. "/files/img1.jpg". */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** Mails the service has sent (password retrieval), each "to\ntext". */
    public final List<String> mails = new ArrayList<String>();
    final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private int mNextFile = 1;

    public HostingState(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Reads the seed: the file named by the system property "stubs.seed", else seed.properties on
     * the class path, else stubs/server/seed.properties under the working directory.
     */
    public static HostingState seeded(String baseUrl) {
        Properties seed = new Properties();
        try {
            String path = System.getProperty("stubs.seed");
            InputStream in = path != null ? new FileInputStream(path)
                    : HostingState.class.getResourceAsStream("/seed.properties");
            if (in == null) {
                in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/seed.properties"));
            }
            try {
                seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed not readable", e);
        }
        HostingState state = new HostingState(baseUrl);
        for (int i = 1; seed.getProperty("account" + i + ".user") != null; i++) {
            String prefix = "account" + i + ".";
            Account account = new Account(seed.getProperty(prefix + "domain"), seed.getProperty(prefix + "user"),
                    seed.getProperty(prefix + "password"), seed.getProperty(prefix + "email"));
            for (String name : seed.getProperty(prefix + "domains", "").split(",")) {
                name = name.trim();
                if (!name.isEmpty()) {
                    account.domains.add(name);
                    Domain domain = new Domain(state.domains.size() + 1, name);
                    domain.displayString = seed.getProperty("domain." + name + ".displayString", name);
                    state.domains.put(name, domain);
                }
            }
            state.accounts.put(account.userName, account);
        }
        return state;
    }

    public synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    public synchronized Domain domain(String name) {
        return domains.get(name);
    }

    /** Every name the DNS stand-in answers for: login domains and managed domains. */
    public synchronized List<String> dnsNames() {
        List<String> names = new ArrayList<String>();
        for (Account account : accounts.values()) {
            names.add(account.loginDomain);
            names.addAll(account.domains);
        }
        return Collections.unmodifiableList(names);
    }

    /** Number of open sessions. */
    public synchronized int sessionCount() {
        return sessions.size();
    }

    /** Keeps an image and gives back its absolute URL on the server. */
    synchronized String storeFile(byte[] data, String extension) {
        String path = "/files/img" + (mNextFile++) + "." + extension;
        files.put(path, data);
        return baseUrl + path.substring(1);
    }
}

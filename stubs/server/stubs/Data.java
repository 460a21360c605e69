// Stand-in for the app's servers (tests only): the data behind StubServer. It is loaded from the
// seed files in stubs/seed and then changed in memory by the calls (sign-in, join and quit,
// comments, votes, ratings, uploads, published videos), so later calls see what earlier calls did.
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/** The stand-in server's state. Fields are public so that a test can read or change them. */
public final class Data {

    public static class User {
        public int uid;
        public String uname, email, password, face, token, secret;
    }

    /** A video; {@code id} is its docid (details, comments, ratings), {@code videoid} its vote id. */
    public static class Video {
        public String id, videoid, title, summary, filename, videourl, thumb, created;
        public String channel = "", cid = "0", gid = "0", status = "1";
        public int uid, hsytype, duration, vote, click;
        public List<Integer> voters = new ArrayList<Integer>();
        /** uid → score (0..10); the video's raty is their average. */
        public Map<String, Double> ratings = new LinkedHashMap<String, Double>();
    }

    /** An event; status 0 not started, 1 running, 2 closed, 3 ended. */
    public static class Event {
        public String id, title, start, end, address, cover, explain0 = "";
        public int uid, status, official;
        public boolean recommended;
        public List<Integer> members = new ArrayList<Integer>();
    }

    public static class Group {
        public String id, name, logourl, intro = "", announce = "", created;
        public int uid;
        public List<Integer> members = new ArrayList<Integer>();
    }

    /** A comment on a "video", an "event" or a "group" (its {@code target} id). */
    public static class Comment {
        public String id, type, target, content, created;
        public int uid;
    }

    public static class Weibo {
        public int weibo_id, uid;
        public String content, created;
    }

    /** A channel: a video list, or (with {@code subs}) a category list of sub-channels. */
    public static class Channel {
        public String id, name, thumb, gallery = "";
        public int detailtype = 1;
        public boolean sub;
        public List<String> subs = new ArrayList<String>();
    }

    /** An approved site of the site list (ApiSites). */
    public static class Site {
        public int site_id;
        public String name, description = "", logo, url = "";
    }

    public static final String FEEDS = "http://feeds.videosite.example";
    private static final String TIME = "yyyy-MM-dd HH:mm";

    public List<User> users;
    public List<Channel> channels;
    public List<Video> videos;
    public List<Event> events;
    public List<Group> groups;
    public List<Comment> comments;
    public List<Weibo> weibos;
    public List<Site> sites;
    /** loading.xml: android1..4, iphone, iphone5 → picture URL. */
    public Map<String, String> loading;
    /** upgrade.xml: versionCode, upgradeTips, downloadUrl, mustUpgrade. */
    public Map<String, String> upgrade;
    /** tags.xml: the hot search keywords. */
    public List<String> hotTags;
    /** galleries.xml: gallery name → items (id, title, thumbnailurl, detailurl, detailtype). */
    public Map<String, List<Map<String, String>>> galleries;
    /**
     * The API acts (lower case, e.g. "request_key", "uploadaction", "joinevent") that a test makes
     * the server refuse: request_key then answers [], the others {"success":false,"msg":…}.
     */
    public Set<String> failing = new HashSet<String>();
    /** Keys handed out by request_key. */
    public Set<String> keys = new HashSet<String>();
    /** Uploaded files: filename, url, size, bytes (byte[]), fields (the other form fields). */
    public List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>();
    private int nextId = 1000;

    /** Reads every seed file in {@code dir}. */
    static Data load(File dir) throws Exception {
        Data d = new Data();
        d.users = json(new File(dir, "users.json"), new TypeToken<List<User>>() {}.getType());
        d.channels = json(new File(dir, "channels.json"), new TypeToken<List<Channel>>() {}.getType());
        d.videos = json(new File(dir, "videos.json"), new TypeToken<List<Video>>() {}.getType());
        d.events = json(new File(dir, "events.json"), new TypeToken<List<Event>>() {}.getType());
        d.groups = json(new File(dir, "groups.json"), new TypeToken<List<Group>>() {}.getType());
        d.comments = json(new File(dir, "comments.json"), new TypeToken<List<Comment>>() {}.getType());
        d.weibos = json(new File(dir, "weibos.json"), new TypeToken<List<Weibo>>() {}.getType());
        d.sites = json(new File(dir, "sites.json"), new TypeToken<List<Site>>() {}.getType());
        d.loading = children(xml(new File(dir, "loading.xml")));
        d.upgrade = children(xml(new File(dir, "upgrade.xml")));
        d.hotTags = new ArrayList<String>();
        NodeList tags = xml(new File(dir, "tags.xml")).getElementsByTagName("tag");
        for (int i = 0; i < tags.getLength(); i++) {
            d.hotTags.add(tags.item(i).getTextContent().trim());
        }
        d.galleries = new LinkedHashMap<String, List<Map<String, String>>>();
        NodeList gs = xml(new File(dir, "galleries.xml")).getElementsByTagName("gallery");
        for (int i = 0; i < gs.getLength(); i++) {
            Element g = (Element) gs.item(i);
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            NodeList its = g.getElementsByTagName("item");
            for (int j = 0; j < its.getLength(); j++) {
                items.add(children((Element) its.item(j)));
            }
            d.galleries.put(g.getAttribute("name"), items);
        }
        for (User u : d.users) {
            if (u.face == null) u.face = FEEDS + "/pic/face_" + u.uid + ".png";
            if (u.token == null) u.token = "token-" + u.uid;
            if (u.secret == null) u.secret = "secret-" + u.uid;
        }
        for (Channel c : d.channels) {
            if (c.thumb == null) c.thumb = FEEDS + "/pic/channel_" + c.id + ".png";
        }
        for (Video v : d.videos) {
            if (v.thumb == null) v.thumb = FEEDS + "/pic/video_" + v.id + ".png";
            if (v.videourl == null) v.videourl = "http://media.samplehost.example:8080/video/" + v.id + ".mp4";
            if (v.filename == null) v.filename = v.id + ".mp4";
        }
        for (Site s : d.sites) {
            if (s.logo == null) s.logo = FEEDS + "/pic/site_" + s.site_id + ".png";
        }
        for (Event e : d.events) {
            if (e.cover == null) e.cover = FEEDS + "/pic/event_" + e.id + ".png";
        }
        for (Group g : d.groups) {
            if (g.logourl == null) g.logourl = FEEDS + "/pic/group_" + g.id + ".png";
        }
        return d;
    }

    // ---- look-ups ----

    public User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    /** The user a call is made for, found by its oauth_token; null when signed out or unknown. */
    public User userByToken(String token) {
        if (token == null || token.length() == 0) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    /** By user name or e-mail. */
    public User userByName(String name) {
        for (User u : users) {
            if (u.uname.equals(name) || (u.email != null && u.email.equalsIgnoreCase(name))) return u;
        }
        return null;
    }

    public String uname(int uid) {
        User u = user(uid);
        return u == null ? "用户" + uid : u.uname;
    }

    public String face(int uid) {
        User u = user(uid);
        return u == null ? FEEDS + "/pic/face_" + uid + ".png" : u.face;
    }

    public Video video(String id) {
        for (Video v : videos) if (v.id.equals(id)) return v;
        return null;
    }

    public Video videoByVideoid(String videoid) {
        for (Video v : videos) if (v.videoid.equals(videoid)) return v;
        return null;
    }

    public Event event(String id) {
        for (Event e : events) if (e.id.equals(id)) return e;
        return null;
    }

    public Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    public Channel channel(String id) {
        for (Channel c : channels) if (c.id.equals(id)) return c;
        return null;
    }

    /** The videos of a channel and its sub-channels, newest first. */
    public List<Video> channelVideos(Channel c) {
        List<Video> list = new ArrayList<Video>();
        for (Video v : videos) {
            if (v.channel.equals(c.id) || c.subs.contains(v.channel)) list.add(v);
        }
        return newestFirst(list);
    }

    public List<Video> eventVideos(String cid) {
        List<Video> list = new ArrayList<Video>();
        for (Video v : videos) if (v.cid.equals(cid)) list.add(v);
        return newestFirst(list);
    }

    public List<Video> groupVideos(String gid) {
        List<Video> list = new ArrayList<Video>();
        for (Video v : videos) if (v.gid.equals(gid)) list.add(v);
        return newestFirst(list);
    }

    /** The comments on one video, event or group, newest first. */
    public List<Comment> comments(String type, String target) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.type.equals(type) && c.target.equals(target)) list.add(c);
        }
        Collections.sort(list, new Comparator<Comment>() {
            public int compare(Comment a, Comment b) {
                int t = Long.compare(secs(b.created), secs(a.created));
                return t != 0 ? t : Integer.parseInt(b.id) - Integer.parseInt(a.id);
            }
        });
        return list;
    }

    /** The average rating to two decimals (e.g. "7.55"), "0" when nobody rated. */
    public static String raty(Video v) {
        if (v.ratings.isEmpty()) return "0";
        double sum = 0;
        for (double r : v.ratings.values()) sum += r;
        return String.format(java.util.Locale.US, "%.2f", sum / v.ratings.size());
    }

    // ---- changes ----

    /** A new random key for request_key; authorize accepts each key handed out once. */
    public String newKey() {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.add(key);
        return key;
    }

    public Comment addComment(String type, String target, int uid, String content) {
        Comment c = new Comment();
        c.id = newId();
        c.type = type;
        c.target = target;
        c.uid = uid;
        c.content = content;
        c.created = now();
        comments.add(c);
        return c;
    }

    /** Stores an uploaded file under a new name served at upload.example/files/NAME. */
    public Map<String, Object> storeUpload(String original, byte[] bytes, Map<String, String> fields) {
        String safe = original == null ? "video.mp4" : original.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = "u" + newId() + "_" + safe;
        Map<String, Object> up = new LinkedHashMap<String, Object>();
        up.put("filename", name);
        up.put("url", "http://upload.example/files/" + name);
        up.put("size", bytes.length);
        up.put("bytes", bytes);
        up.put("fields", fields);
        uploads.add(up);
        return up;
    }

    public Map<String, Object> upload(String filename) {
        for (Map<String, Object> up : uploads) if (up.get("filename").equals(filename)) return up;
        return null;
    }

    /** A video published by a user (publishWeibo), listed among its event's or group's videos. */
    public Video publish(User u, String cid, String gid, int hsytype, String filename, String url, String content) {
        Video v = new Video();
        v.id = newId();
        v.videoid = "9" + v.id;
        v.title = content;
        v.summary = content;
        v.uid = u.uid;
        v.cid = cid == null || cid.length() == 0 ? "0" : cid;
        v.gid = gid == null || gid.length() == 0 ? "0" : gid;
        v.hsytype = hsytype;
        v.filename = filename;
        v.videourl = url;
        v.thumb = FEEDS + "/pic/video_" + v.id + ".png";
        v.created = now();
        v.status = "0"; // waiting for review ("视频正在审核中")
        videos.add(v);
        return v;
    }

    // ---- helpers ----

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public static String now() {
        return new SimpleDateFormat(TIME + ":ss").format(new Date());
    }

    /** Unix seconds of a "yyyy-MM-dd HH:mm[:ss]" (or "yyyy-MM-dd") time. */
    public static long secs(String time) {
        if (time == null) return 0;
        try {
            String pattern = time.length() > 16 ? TIME + ":ss" : time.length() > 10 ? TIME : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    static List<Video> newestFirst(List<Video> list) {
        Collections.sort(list, new Comparator<Video>() {
            public int compare(Video a, Video b) {
                return Long.compare(secs(b.created), secs(a.created));
            }
        });
        return list;
    }

    private static <T> T json(File f, Type type) throws Exception {
        Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
        try {
            return new Gson().<T>fromJson(r, type);
        } finally {
            r.close();
        }
    }

    private static Element xml(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
    }

    /** The element children of {@code e} as name → trimmed text, in document order. */
    private static Map<String, String> children(Element e) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) map.put(n.getNodeName(), n.getTextContent().trim());
        }
        return map;
    }
}

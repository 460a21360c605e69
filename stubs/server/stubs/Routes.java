// Stand-in for the app's servers (tests only): the routing of StubServer. It picks the reply by
// host, path and the query's mod/act, and builds it from Data in the shapes the app's parsers read:
// XML feeds (loading picture, home rows, channels, video lists and details, galleries, hot tags,
// upgrade), the JSON of the index.php API (sign-in, events, groups, comments, votes, ratings,
// search, upload and publish), pictures (a small PNG) and videos (a few bytes of MP4).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubs.Data.Channel;
import stubs.Data.Comment;
import stubs.Data.Event;
import stubs.Data.Group;
import stubs.Data.User;
import stubs.Data.Video;
import stubs.Data.Weibo;
import stubs.StubServer.Request;

final class Routes {

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", utf8(text));
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", utf8(GSON.toJson(value)));
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml));
        }
    }

    /** The hosts whose /index.php is the app's JSON API. */
    private static final Set<String> API_HOSTS = new HashSet<String>(Arrays.asList(
            "api.videosite.example", "api.videoapp.example", "api.clipstation.example", "api.example",
            "weibo.videohub.example", "t.videosite.example", "upload.example"));
    /** The hosts that serve the XML feeds (each screen names its own host for the same feed). */
    private static final Set<String> FEED_HOSTS = new HashSet<String>(Arrays.asList(
            "feeds.videosite.example", "api.videoportal.example", "mobile.videohub.example", "api.example",
            "media.example", "static.videoapp.example"));
    /** The good-voice event ("校园好声音", Api.goodVoiceId). */
    private static final String GOOD_VOICE = "7";
    /** Videos per page of a channel's list feed (index.xml is page 0, index_N.xml page N). */
    static final int FEED_PAGE = 5;
    /** Rows per page when a list call names no page size. */
    static final int LIST_PAGE = 5;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};

    private final Data d;

    Routes(Data d) {
        this.d = d;
    }

    Reply route(Request r) {
        String path = r.path;
        String lower = path.toLowerCase();
        if (lower.matches(".*\\.(png|jpe?g|gif)$")) {
            return new Reply(200, "image/png", png(0x808080 ^ (path.hashCode() & 0x7f7f7f)));
        }
        if (r.host.equals("upload.example") && path.startsWith("/files/")) {
            Map<String, Object> up = d.upload(path.substring("/files/".length()));
            return up == null ? notFound(r) : new Reply(200, "video/mp4", (byte[]) up.get("bytes"));
        }
        if (lower.matches(".*\\.(mp4|3gp)$")) return new Reply(200, "video/mp4", MP4);
        if (lower.endsWith(".apk")) return new Reply(200, "application/vnd.android.package-archive", MP4);
        if (path.equals("/index.php") && API_HOSTS.contains(r.host)) return api(r);
        if (FEED_HOSTS.contains(r.host)) {
            Reply feed = feed(path);
            if (feed != null) return feed;
        }
        if (r.host.equals("search.videosite.example") && path.equals("/search")) return videoSearch(r);
        if (r.host.equals("stats.videosite.example")
                && (path.equals("/global_opencontent_click") || path.equals("/global_opencontent_buffer"))) {
            return stats(r, path.endsWith("click"));
        }
        if ((r.host.equals("media.example") || r.host.equals("studio.videosite.example"))
                && path.startsWith("/api/service/media/videos/upload_done")) {
            return Reply.json(obj("success", true));
        }
        return notFound(r);
    }

    private static Reply notFound(Request r) {
        return Reply.text(404, "not found: " + r.url);
    }

    // ---- the index.php API ----

    private Reply api(Request r) {
        String mod = r.param("mod").toLowerCase();
        String act = r.param("act").toLowerCase();
        User me = d.userByToken(r.param("oauth_token"));
        if (d.failing.contains(act)) {
            return act.equals("request_key") ? Reply.json(new ArrayList<Object>()) : fail("服务器繁忙，请稍后再试");
        }
        switch (mod + "." + act) {
            case "oauth.request_key":
                return Reply.json(Collections.singletonList(d.newKey()));
            case "oauth.authorize":
                return authorize(r);

            case "event.showall":
                return eventList(d.events, r, me);
            case "event.userevent":
                return eventList(joinedEvents(num(r.param("uid"), me == null ? 0 : me.uid)), r, me);
            case "event.recommendevent":
                return eventList(recommendedEvents(num(r.param("uid"), me == null ? 0 : me.uid)), r, me);
            case "event.search":
                return eventList(searchEvents(r.param("keywords")), r, me);
            case "event.showevent": {
                Event e = d.event(r.param("id"));
                if (e == null) return fail("活动不存在");
                if (me == null) me = d.user(num(r.param("uid"), 0));
                return Reply.json(obj("success", true, "data", event(e, me)));
            }
            case "event.joinevent":
                return joinEvent(d.event(r.param("id")), me, true);
            case "event.exitevent":
                return joinEvent(d.event(r.param("id")), me, false);
            case "event.showeventcomment":
                return commentList("event", r.param("id"), r);
            case "event.doaddcomment":
                return addComment("event", d.event(r.param("appid")) != null, r.param("appid"), me, r.param("comment"));
            case "event.showeventvideo":
                return Reply.json(obj("success", true, "data", videoRows(d.eventVideos(r.param("id")))));

            case "group.showall":
                return groupList(d.groups, r, me);
            case "group.usergroup":
                return groupList(joinedGroups(num(r.param("uid"), me == null ? 0 : me.uid)), r, me);
            case "group.search":
                return groupList(searchGroups(r.param("keywords")), r, me);
            case "group.showgroup": {
                Group g = d.group(r.param("gid"));
                return g == null ? fail("群组不存在") : Reply.json(group(g, me));
            }
            case "group.joingroup":
                return joinGroup(d.group(r.param("gid")), me, true);
            case "group.quitgroup":
                return joinGroup(d.group(r.param("gid")), me, false);
            case "group.showgroupvideo":
                return Reply.json(obj("success", true, "data", videoRows(d.groupVideos(r.param("gid")))));
            case "group.showgroupcomment":
                return commentList("group", r.param("id"), r);
            case "group.doaddcomment":
                return addComment("group", d.group(r.param("appid")) != null, r.param("appid"), me, r.param("comment"));

            case "statuses.getkeywords":
                return Reply.json(obj("success", true, "data", d.hotTags));
            case "statuses.search":
                return searchWeibo(r);
            case "statuses.searchuser":
                return searchUsers(r);

            case "video.uploadaction":
                return upload(r);
            case "video.publishweibo":
                return publish(r, me);
            case "video.docdetail": {
                Video v = d.video(r.param("docid"));
                return v == null ? fail("视频不存在") : Reply.json(obj("success", true, "data", docDetail(v)));
            }
            case "video.ratyaction":
                return rate(d.video(r.param("id")), me, r.param("raty"));
            case "video.voteaction":
                return vote(d.video(r.param("id")), me);
            case "video.publishcomment":
                return addComment("video", d.video(r.param("id")) != null, r.param("id"), me, r.param("content"));
            case "video.videocomment":
                return videoComments(r);
            case "video.click":
                return stats(r, true);
            case "video.buffer":
                return stats(r, false);

            case "sites.get_site_list":
            case "sites.search_site":
                return sites(r, act.equals("search_site"));

            case "hsy.page":
                return goodVoicePage(r);
            case "hsy.toupiao":
                return vote(d.videoByVideoid(r.param("videoid")), me);
            case "hsy.toupiaocount": {
                Video v = d.videoByVideoid(r.param("videoid"));
                return v == null ? fail("视频不存在") : Reply.json(obj("success", true, "data", v.vote));
            }
            default:
                return notFound(r);
        }
    }

    /** POST uname (or e-mail), password and a key from request_key → the user's token pair. */
    private Reply authorize(Request r) {
        String key = r.param("key");
        if (key.length() > 0 && !d.keys.remove(key)) {
            return Reply.json(obj("success", false, "code", 3, "msg", "密钥无效，请重试"));
        }
        User u = d.userByName(r.param("uname"));
        if (u == null) return Reply.json(obj("success", false, "code", 1, "msg", "帐号不存在"));
        if (!u.password.equals(r.param("password"))) {
            return Reply.json(obj("success", false, "code", 2, "msg", "密码错误"));
        }
        return Reply.json(obj("oauth_token", u.token, "oauth_token_secret", u.secret, "uid", u.uid, "uname", u.uname));
    }

    // ---- events ----

    private Map<String, Object> event(Event e, User me) {
        boolean active = e.status == 0 || e.status == 1;
        return obj("id", e.id, "title", e.title, "joinCount", e.members.size(),
                "time", e.start + " 00:00:00 " + e.end + " 23:59:59", "address", e.address,
                "uname", d.uname(e.uid), "uid", String.valueOf(e.uid), "comment_count", d.comments("event", e.id).size(),
                "video_count", d.eventVideos(e.id).size(), "cover", e.cover,
                "is_in", me != null && e.members.contains(me.uid), "is_official", e.official,
                "is_activity", active, "status", e.status, "explain0", e.explain0);
    }

    private Reply eventList(List<Event> events, Request r, User me) {
        int size = num(r.param("count"), LIST_PAGE);
        int p = Math.max(1, num(r.param("p"), 1));
        List<Object> rows = new ArrayList<Object>();
        for (Event e : slice(events, p, size)) rows.add(event(e, me));
        return Reply.json(obj("count", events.size(), "totalPages", pages(events.size(), size), "nowPage", p, "data", rows));
    }

    private List<Event> joinedEvents(int uid) {
        List<Event> list = new ArrayList<Event>();
        for (Event e : d.events) if (e.members.contains(uid)) list.add(e);
        return list;
    }

    /** The recommended events and those the user organizes or joined. */
    private List<Event> recommendedEvents(int uid) {
        List<Event> list = new ArrayList<Event>();
        for (Event e : d.events) if (e.recommended || e.uid == uid || e.members.contains(uid)) list.add(e);
        return list;
    }

    private List<Event> searchEvents(String key) {
        List<Event> list = new ArrayList<Event>();
        if (key.trim().length() == 0) return list;
        for (Event e : d.events) if (has(key, e.title, e.address, e.explain0)) list.add(e);
        return list;
    }

    private Reply joinEvent(Event e, User me, boolean join) {
        if (me == null) return fail("请先登录");
        if (e == null) return fail("活动不存在");
        Integer uid = me.uid;
        if (join) {
            if (e.status != 1) return fail("活动不在进行中");
            if (e.members.contains(uid)) return fail("已经参加了该活动");
            e.members.add(uid);
        } else {
            if (!e.members.remove(uid)) return fail("尚未参加该活动");
        }
        return Reply.json(obj("success", true, "msg", join ? "参加成功" : "已退出", "joinCount", e.members.size()));
    }

    // ---- groups ----

    private Map<String, Object> group(Group g, User me) {
        int comments = d.comments("group", g.id).size();
        return obj("id", g.id, "name", g.name, "membercount", g.members.size(), "uid", String.valueOf(g.uid),
                "uname", d.uname(g.uid), "threadcount", comments, "comment_count", comments,
                "video_count", d.groupVideos(g.id).size(), "logourl", g.logourl,
                "is_in", me != null && g.members.contains(me.uid), "is_del", "0",
                "intro", g.intro, "announce", g.announce, "ctime", String.valueOf(Data.secs(g.created)));
    }

    private Reply groupList(List<Group> groups, Request r, User me) {
        int size = num(r.param("count"), LIST_PAGE);
        int p = Math.max(1, num(r.param("p"), 1));
        List<Object> rows = new ArrayList<Object>();
        for (Group g : slice(groups, p, size)) rows.add(group(g, me));
        return Reply.json(obj("count", groups.size(), "totalPages", pages(groups.size(), size), "nowPage", p, "data", rows));
    }

    private List<Group> joinedGroups(int uid) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : d.groups) if (g.members.contains(uid)) list.add(g);
        return list;
    }

    private List<Group> searchGroups(String key) {
        List<Group> list = new ArrayList<Group>();
        if (key.trim().length() == 0) return list;
        for (Group g : d.groups) if (has(key, g.name, g.intro, g.announce)) list.add(g);
        return list;
    }

    private Reply joinGroup(Group g, User me, boolean join) {
        if (me == null) return fail("请先登录");
        if (g == null) return fail("群组不存在");
        Integer uid = me.uid;
        if (join) {
            if (g.members.contains(uid)) return fail("已经加入该群组");
            g.members.add(uid);
        } else {
            if (!g.members.remove(uid)) return fail("尚未加入该群组");
        }
        return Reply.json(obj("success", true, "msg", join ? "加入成功" : "已退出", "membercount", g.members.size()));
    }

    // ---- comments ----

    /** Event and group comments, newest first, in the shape PubLogic.parseEventCommentList reads. */
    private Reply commentList(String type, String target, Request r) {
        List<Comment> all = d.comments(type, target);
        int size = num(r.param("count"), LIST_PAGE);
        int p = Math.max(1, num(r.param("p"), 1));
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : slice(all, p, size)) {
            String uname = d.uname(c.uid);
            rows.add(obj("id", c.id, "type", type, "appid", target, "name", uname, "uid", String.valueOf(c.uid),
                    "faceurl", d.face(c.uid), "comment", c.content, "status", "1", "quietly", "0", "uname", uname,
                    "del_state", 0, "ctime", String.valueOf(Data.secs(c.created)), "cTime", c.created));
        }
        return Reply.json(obj("success", true, "count", all.size(), "totalPages", pages(all.size(), size),
                "nowPage", p, "data", rows));
    }

    /** Video comments for NetAdapter (p, step): rows {id,uid,uname,faceurl,content,ctime,createTime}. */
    private Reply videoComments(Request r) {
        List<Comment> all = d.comments("video", r.param("id"));
        int size = num(r.param("step"), 10);
        int p = Math.max(1, num(r.param("p"), 1));
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : slice(all, p, size)) {
            String secs = String.valueOf(Data.secs(c.created));
            rows.add(obj("id", c.id, "uid", String.valueOf(c.uid), "uname", d.uname(c.uid), "faceurl", d.face(c.uid),
                    "content", c.content, "ctime", secs, "createTime", secs));
        }
        return Reply.json(page(all.size(), size, p, rows));
    }

    private Reply addComment(String type, boolean exists, String target, User me, String content) {
        if (me == null) return fail("请先登录");
        if (!exists) return fail("评论的对象不存在");
        if (content.trim().length() == 0) return fail("内容不能为空");
        Comment c = d.addComment(type, target, me.uid, content);
        return Reply.json(obj("success", true, "msg", "发布成功", "data", obj("id", c.id)));
    }

    // ---- videos ----

    /** A video in the row shape of PubLogic/GroupLogic.getVideoObject. */
    private List<Object> videoRows(List<Video> videos) {
        List<Object> rows = new ArrayList<Object>();
        for (Video v : videos) {
            rows.add(obj("id", v.id, "uid", String.valueOf(v.uid), "cid", v.cid, "gid", v.gid, "status", v.status,
                    "videoid", v.videoid, "name", v.title, "filename", v.filename, "raty", Data.raty(v),
                    "ratycount", String.valueOf(v.ratings.size()), "vote", String.valueOf(v.vote),
                    "create_time", v.created, "is_pass", v.status, "thumbnail_url", v.thumb, "snsid", "0",
                    "docid", v.id, "docurl", videoXmlUrl(v), "videourl", v.videourl, "uname", d.uname(v.uid),
                    "detail", obj("faceurl", d.face(v.uid), "uname", d.uname(v.uid))));
        }
        return rows;
    }

    /** VideoDetailsActivity's docDetail: counts, rating and the texts. */
    private Map<String, Object> docDetail(Video v) {
        return obj("id", v.id, "docid", v.id, "videoid", v.videoid, "name", v.title, "summary", v.summary,
                "create_time", v.created, "thumbnail_url", v.thumb, "thumb", v.thumb, "raty", Data.raty(v),
                "ratycount", v.ratings.size(), "vote", v.vote, "click", v.click,
                "comment", d.comments("video", v.id).size(), "videourl", v.videourl, "duration", v.duration,
                "uid", v.uid, "uname", d.uname(v.uid), "cid", v.cid, "gid", v.gid, "hsytype", v.hsytype);
    }

    /** One vote per user and video (the good-voice vote, also docDetail's "vote"). */
    private Reply vote(Video v, User me) {
        if (me == null) return fail("请先登录");
        if (v == null) return fail("视频不存在");
        if (v.voters.contains(me.uid)) return fail("你已投票");
        v.voters.add(me.uid);
        v.vote++;
        return Reply.json(obj("success", true, "msg", "谢谢投票", "data", v.vote));
    }

    /** raty is 0..10 (the app sends its 5-star bar × 2); a user's new rating replaces the old. */
    private Reply rate(Video v, User me, String raty) {
        if (me == null) return fail("请先登录");
        if (v == null) return fail("视频不存在");
        double score;
        try {
            score = Double.parseDouble(raty);
        } catch (NumberFormatException e) {
            return fail("评分无效");
        }
        if (score < 0 || score > 10) return fail("评分无效");
        v.ratings.put(String.valueOf(me.uid), score);
        return Reply.json(obj("success", true, "msg", "评分成功", "data", Data.raty(v)));
    }

    /** The good-voice ranking (event 7): hsytype 1/2/3, or the videos named by videoids; by votes. */
    private Reply goodVoicePage(Request r) {
        List<Video> list = new ArrayList<Video>();
        List<String> ids = Arrays.asList(r.param("videoids").split(","));
        int type = num(r.param("hsytype"), 0);
        for (Video v : d.eventVideos(GOOD_VOICE)) {
            if (r.param("videoids").length() > 0 ? ids.contains(v.videoid) : (type == 0 || v.hsytype == type)) list.add(v);
        }
        Collections.sort(list, new Comparator<Video>() {
            public int compare(Video a, Video b) {
                return b.vote - a.vote;
            }
        });
        int size = num(r.param("step"), 10);
        int p = Math.max(1, num(r.param("p"), 1));
        List<Object> rows = new ArrayList<Object>();
        for (Video v : slice(list, p, size)) {
            String secs = String.valueOf(Data.secs(v.created));
            rows.add(obj("id", v.id, "docid", v.id, "videoid", v.videoid, "videoname", v.title,
                    "videouname", d.uname(v.uid), "uid", v.uid, "sumvalue", v.vote, "hsytype", v.hsytype,
                    "date", secs, "createTime", secs, "videothumb", v.thumb));
        }
        return Reply.json(page(list.size(), size, p, rows));
    }

    /** Multipart upload (field "file") → stored; an empty or missing file is refused. */
    private Reply upload(Request r) {
        if (r.file == null) return fail("没有收到文件");
        if (r.file.length == 0) return fail("文件为空");
        Map<String, String> fields = new LinkedHashMap<String, String>(r.params);
        Map<String, Object> up = d.storeUpload(r.fileName, r.file, fields);
        return Reply.json(obj("success", true, "filename", up.get("filename"), "url", up.get("url")));
    }

    /** publishWeibo: gid (group) or cid (event), hsytype, filename, url, content → a new video. */
    private Reply publish(Request r, User me) {
        if (me == null) return fail("请先登录");
        String cid = r.param("cid"), gid = r.param("gid");
        if (cid.length() > 0 && d.event(cid) == null) return fail("活动不存在");
        if (gid.length() > 0 && d.group(gid) == null) return fail("群组不存在");
        if (r.param("url").length() == 0 && r.param("filename").length() == 0) return fail("缺少视频文件");
        if (r.param("content").trim().length() == 0) return fail("内容不能为空");
        Video v = d.publish(me, cid, gid, num(r.param("hsytype"), 0), r.param("filename"), r.param("url"), r.param("content"));
        return Reply.json(obj("success", true, "msg", "发布成功，视频正在审核中",
                "data", obj("id", v.id, "docid", v.id, "videoid", v.videoid)));
    }

    /** Play statistics: a click (biaozhi "video:DOCID") counts towards the video's plays. */
    private Reply stats(Request r, boolean click) {
        String mark = r.param("biaozhi");
        Video v = d.video(mark.startsWith("video:") ? mark.substring(6) : mark);
        if (click && v != null) v.click++;
        return Reply.json(obj("success", true));
    }

    // ---- search (JSON) ----

    /** Weibo posts whose text contains key: [{weibo_id,uid,uname,face,content,ctime}], newest first. */
    private Reply searchWeibo(Request r) {
        String key = r.param("key");
        List<Weibo> found = new ArrayList<Weibo>();
        if (key.trim().length() > 0) {
            for (Weibo w : d.weibos) if (has(key, w.content)) found.add(w);
        }
        Collections.sort(found, new Comparator<Weibo>() {
            public int compare(Weibo a, Weibo b) {
                return Long.compare(Data.secs(b.created), Data.secs(a.created));
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Weibo w : slice(found, Math.max(1, num(r.param("p"), 1)), num(r.param("count"), 20))) {
            rows.add(obj("weibo_id", w.weibo_id, "uid", w.uid, "uname", d.uname(w.uid), "face", d.face(w.uid),
                    "content", w.content, "ctime", Data.secs(w.created)));
        }
        return Reply.json(rows);
    }

    /** Users whose name contains key: [{uid,uname,face}]. */
    private Reply searchUsers(Request r) {
        String key = r.param("key");
        List<User> found = new ArrayList<User>();
        if (key.trim().length() > 0) {
            for (User u : d.users) if (has(key, u.uname)) found.add(u);
        }
        List<Object> rows = new ArrayList<Object>();
        for (User u : slice(found, Math.max(1, num(r.param("p"), 1)), num(r.param("count"), 20))) {
            rows.add(obj("uid", u.uid, "uname", u.uname, "face", u.face));
        }
        return Reply.json(rows);
    }

    /**
     * The approved sites, highest site_id first: the newest page, newer than since_id, older than
     * max_id, or (search) those whose name or description contains key; count rows at most.
     */
    private Reply sites(Request r, boolean search) {
        List<Data.Site> found = new ArrayList<Data.Site>();
        int since = num(r.param("since_id"), 0), max = num(r.param("max_id"), 0);
        for (Data.Site s : d.sites) {
            if (search ? r.param("key").trim().length() > 0 && has(r.param("key"), s.name, s.description)
                    : (since <= 0 || s.site_id > since) && (max <= 0 || s.site_id < max)) {
                found.add(s);
            }
        }
        Collections.sort(found, new Comparator<Data.Site>() {
            public int compare(Data.Site a, Data.Site b) {
                return b.site_id - a.site_id;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Data.Site s : slice(found, 1, num(r.param("count"), 20))) {
            rows.add(obj("site_id", s.site_id, "name", s.name, "description", s.description, "logo", s.logo, "url", s.url));
        }
        return Reply.json(rows);
    }

    // ---- XML feeds ----

    private static final Pattern GALLERY = Pattern.compile("/gallery/(\\w+)/index\\.xml");
    private static final Pattern CATEGORY = Pattern.compile("/category/(\\w+)/index\\.xml");
    private static final Pattern LIST = Pattern.compile("/list/(\\w+)/index(?:_(\\d+))?\\.xml");
    private static final Pattern VIDEO = Pattern.compile("/video/(\\w+)\\.xml");

    /** The feed at path, or null when there is none. */
    private Reply feed(String path) {
        if (path.equals("/loading/index.xml")) return Reply.xml(fields("pic", d.loading));
        if (path.equals("/upgrade/Android/XWeiTV/index.xml")) return Reply.xml(fields("upgrade", d.upgrade));
        if (path.equals("/mainpage/index.xml")) return Reply.xml(mainpage());
        if (path.equals("/channels/index.xml")) {
            List<Channel> list = new ArrayList<Channel>();
            for (Channel c : d.channels) if (!c.sub && c.detailtype == 1) list.add(c);
            return Reply.xml(categories(list));
        }
        if (path.equals("/indexgallery/index.xml")) return gallery("index");
        if (path.equals("/eventgallery/index.xml")) return gallery("event");
        if (path.equals("/groupgallery/index.xml")) return gallery("group");
        if (path.equals("/tags/index.xml")) {
            StringBuilder sb = new StringBuilder("<tags>");
            for (String t : d.hotTags) el(sb, "tag", t);
            return Reply.xml(sb.append("</tags>").toString());
        }
        Matcher m;
        if ((m = GALLERY.matcher(path)).matches()) return gallery(m.group(1));
        if ((m = CATEGORY.matcher(path)).matches()) {
            Channel c = d.channel(m.group(1));
            if (c == null) return null;
            List<Channel> subs = new ArrayList<Channel>();
            for (String id : c.subs) if (d.channel(id) != null) subs.add(d.channel(id));
            return Reply.xml(categories(subs));
        }
        if ((m = LIST.matcher(path)).matches()) {
            Channel c = d.channel(m.group(1));
            if (c == null) return null;
            int page = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            List<Video> all = d.channelVideos(c);
            return Reply.xml(videoList("list", slice(all, page + 1, FEED_PAGE), pages(all.size(), FEED_PAGE), page));
        }
        if ((m = VIDEO.matcher(path)).matches()) {
            Video v = d.video(m.group(1));
            if (v == null) return null;
            StringBuilder sb = new StringBuilder();
            videoXml(sb, "video", v);
            return Reply.xml(sb.toString());
        }
        return null;
    }

    /** The home rows: each top-level channel with up to six of its videos. */
    private String mainpage() {
        StringBuilder sb = new StringBuilder("<mainpage>");
        for (Channel c : d.channels) {
            if (c.sub) continue;
            sb.append("<cat>");
            el(sb, "id", c.id);
            el(sb, "name", c.name);
            el(sb, "detailurl", detailUrl(c));
            el(sb, "detailtype", String.valueOf(c.detailtype));
            el(sb, "galleryurl", galleryUrl(c));
            sb.append("<videos>");
            for (Video v : slice(d.channelVideos(c), 1, 6)) {
                sb.append("<item>");
                el(sb, "id", v.id);
                el(sb, "title", v.title);
                el(sb, "thumbnailurl", v.thumb);
                el(sb, "detailurl", videoXmlUrl(v));
                el(sb, "videoid", v.videoid);
                sb.append("</item>");
            }
            sb.append("</videos></cat>");
        }
        return sb.append("</mainpage>").toString();
    }

    /** A &lt;category&gt; list; the text ends with "&lt;/category&gt;" as VideoListActivity checks. */
    private String categories(List<Channel> list) {
        StringBuilder sb = new StringBuilder("<category>");
        for (Channel c : list) {
            sb.append("<item>");
            el(sb, "id", c.id);
            el(sb, "name", c.name);
            el(sb, "thumbnailurl", c.thumb);
            el(sb, "detailurl", detailUrl(c));
            el(sb, "detailtype", String.valueOf(c.detailtype));
            el(sb, "galleryurl", galleryUrl(c));
            sb.append("</item>");
        }
        return sb.append("</category>").toString();
    }

    private Reply gallery(String name) {
        List<Map<String, String>> items = d.galleries.get(name);
        if (items == null) return null;
        StringBuilder sb = new StringBuilder("<gallery>");
        for (Map<String, String> item : items) sb.append(fields("item", item));
        return Reply.xml(sb.append("</gallery>").toString());
    }

    /** Video search (search.videosite.example/search): searchword (or keyword), page from 1, perpage. */
    private Reply videoSearch(Request r) {
        String key = r.param("searchword").length() > 0 ? r.param("searchword") : r.param("keyword");
        List<Video> found = new ArrayList<Video>();
        if (key.trim().length() > 0) {
            for (Video v : d.videos) if (has(key, v.title, v.summary)) found.add(v);
        }
        Data.newestFirst(found);
        int size = num(r.param("perpage"), 10);
        int page = Math.max(1, num(r.param("page"), 1));
        return Reply.xml(videoList("search", slice(found, page, size), pages(found.size(), size), page));
    }

    private String videoList(String root, List<Video> videos, int totalpage, int curpage) {
        StringBuilder sb = new StringBuilder("<" + root + ">");
        el(sb, "totalpage", String.valueOf(totalpage));
        el(sb, "curpage", String.valueOf(curpage));
        sb.append("<videos>");
        for (Video v : videos) videoXml(sb, "video", v);
        return sb.append("</videos></").append(root).append(">").toString();
    }

    private void videoXml(StringBuilder sb, String tag, Video v) {
        sb.append('<').append(tag).append('>');
        el(sb, "id", v.id);
        el(sb, "videoid", v.videoid);
        el(sb, "title", v.title);
        el(sb, "summary", v.summary);
        el(sb, "releasetime", v.created);
        el(sb, "thumbnailurl", v.thumb);
        el(sb, "videourl", v.videourl);
        el(sb, "detailurl", videoXmlUrl(v));
        el(sb, "duration", String.valueOf(v.duration));
        el(sb, "creator", d.uname(v.uid));
        sb.append("</").append(tag).append('>');
    }

    private static String videoXmlUrl(Video v) {
        return Data.FEEDS + "/video/" + v.id + ".xml";
    }

    /** A channel's list: its video list, or the category list of its sub-channels. */
    private static String detailUrl(Channel c) {
        return Data.FEEDS + (c.subs.isEmpty() ? "/list/" : "/category/") + c.id + "/index.xml";
    }

    private static String galleryUrl(Channel c) {
        return c.gallery.length() == 0 ? "" : Data.FEEDS + "/gallery/" + c.gallery + "/index.xml";
    }

    private static String fields(String tag, Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (Map.Entry<String, String> e : map.entrySet()) el(sb, e.getKey(), e.getValue());
        return sb.append("</").append(tag).append(">").toString();
    }

    private static void el(StringBuilder sb, String tag, String text) {
        String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(tag).append('>').append(t).append("</").append(tag).append('>');
    }

    // ---- helpers ----

    private static Reply fail(String msg) {
        return Reply.json(obj("success", false, "msg", msg));
    }

    /** A NetAdapter page: count, nowPage, totalPages, and data (left out when the page is empty). */
    private static Map<String, Object> page(int total, int size, int p, List<Object> rows) {
        Map<String, Object> m = obj("success", true, "count", total, "nowPage", p, "totalPages", pages(total, size));
        if (!rows.isEmpty()) m.put("data", rows);
        return m;
    }

    /** Page p (from 1) of size rows. */
    private static <T> List<T> slice(List<T> all, int p, int size) {
        int from = Math.min(all.size(), (p - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / size);
    }

    private static int num(String s, int otherwise) {
        try {
            int n = (int) Double.parseDouble(s.trim());
            return n > 0 || otherwise <= 0 ? n : otherwise;
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Whether any text contains key (the keyword as sent, URL-decoded once). */
    private static boolean has(String key, String... texts) {
        String k = key.trim().toLowerCase();
        for (String t : texts) if (t != null && t.toLowerCase().contains(k)) return true;
        return false;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid 8×8 RGB PNG of the given colour. */
    static byte[] png(int rgb) {
        try {
            byte[] raw = new byte[8 * (1 + 8 * 3)];
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    int i = y * 25 + 1 + x * 3;
                    raw[i] = (byte) (rgb >> 16);
                    raw[i + 1] = (byte) (rgb >> 8);
                    raw[i + 2] = (byte) rgb;
                }
            }
            Deflater z = new Deflater();
            z.setInput(raw);
            z.finish();
            byte[] buf = new byte[512];
            int n = z.deflate(buf);
            z.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int len = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}

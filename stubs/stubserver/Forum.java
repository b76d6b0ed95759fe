/*
 * Stand-in for the app's own server (not the real service): the community forum the app reaches
 * at community.<host>, answering the Discourse-style routes it calls with ?api_key=<key> (without a key, as
 * to a visitor: public reads only, and no current user). Keeps
 * users (made through POST /api/v1/community/users/sign_up), topics, posts, likes, poll votes,
 * uploads and reply/like notifications in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Account;
import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.errorBody;
import static stubserver.StubServer.str;

final class Forum {

    static final int PAGE = 30;
    static final int LIKE = 2;

    static final class User {
        long id, avatarUpload, seenNotificationId;
        String username, apiKey;
        final Map<Long, Integer> categoryLevels = new HashMap<>();
        final List<JsonObject> notifications = new ArrayList<>();
    }

    static final class Topic {
        long id, categoryId, userId, views;
        String title, createdAt, lastPostedAt;
        final List<Long> posts = new ArrayList<>();
    }

    static final class Post {
        long id, topicId, userId;
        int number;
        Integer replyTo;
        String raw, createdAt;
        final Set<Long> likers = new LinkedHashSet<>();
        final Map<String, List<String>> pollOptions = new LinkedHashMap<>(); // poll name -> option texts
        final Map<String, Map<Long, List<String>>> votes = new HashMap<>();  // poll name -> user -> option ids
    }

    private final StubServer server;
    private long ids = 0;
    final Map<String, User> byKey = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final Map<Long, Post> posts = new HashMap<>();
    final Map<Long, StubServer.Upload> uploads = new HashMap<>();
    /** The community host (with its port) that the request being answered came to; image URLs follow it. */
    private String host;

    Forum(StubServer server) {
        this.server = server;
        // Seeded catalogue: a fresh forum has its default categories (no topics); the app cannot create categories.
        category("Uncategorized", "Topics that don't need a category.");
        category("Site Feedback", "Discussion about this site and how it works.");
    }

    private void category(String name, String description) {
        JsonObject c = new JsonObject();
        long id = ++ids;
        c.addProperty("id", id);
        c.addProperty("name", name);
        c.addProperty("slug", name.toLowerCase().replace(' ', '-'));
        c.addProperty("description_text", description);
        c.addProperty("position", categories.size());
        c.addProperty("permission", 1);
        c.addProperty("user_can_create_topic", true);
        c.add("uploaded_logo", JsonNull.INSTANCE);
        categories.put(id, c);
    }

    /** POST /api/v1/community/users/sign_up on the main API: makes the account's forum user. */
    JsonObject join(Account a, JsonObject body) {
        String name = str(body, "username");
        if (name == null || !name.matches("[A-Za-z0-9_.-]{3,20}")) {
            throw new HttpError(422, errorBody("errors", new String[]{"Username must be 3 to 20 letters, digits, '_', '.' or '-'"}));
        }
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name)) throw new HttpError(422, errorBody("errors", new String[]{"Username has already been taken"}));
        }
        User u = byKey.get(str(a.settings, "community_api_key"));
        if (u == null) {
            u = new User();
            u.id = ++ids;
            u.apiKey = server.newToken();
            users.put(u.id, u);
            byKey.put(u.apiKey, u);
        }
        u.username = name;
        a.settings.addProperty("community_api_key", u.apiKey);
        a.settings.addProperty("community_username", u.username);
        JsonObject cu = new JsonObject();
        cu.addProperty("api_key", u.apiKey);
        cu.addProperty("username", u.username);
        JsonObject out = new JsonObject();
        out.add("community_user", cu);
        return out;
    }

    Resp handle(Req req) {
        host = req.host;
        List<String> p = req.path;
        String first = p.isEmpty() ? "" : p.get(0), m = req.method;
        if (m.equals("GET") && (first.equals("uploads") || first.equals("user_avatar")) && p.size() >= 2) {
            return image(p.get(p.size() - 1));
        }
        String key = req.q("api_key"), path = String.join("/", p);
        User me = byKey.get(key);
        // A visitor without a key reads what is public; a wrong key, writing and a user's own notifications are refused.
        if (me == null && (key != null && !key.isEmpty() || !m.equals("GET") || path.equals("notifications.json"))) {
            JsonObject e = errorBody("errors", new String[]{"You are not permitted to view the requested resource. The API username or key is invalid."});
            e.addProperty("error_type", "invalid_access");
            throw new HttpError(403, e);
        }
        if (m.equals("GET") && path.equals("session/current.json")) return Resp.json(200, one("current_user", me == null ? JsonNull.INSTANCE : user(me, true)));
        if (m.equals("GET") && path.equals("categories.json")) return categories(me);
        if (m.equals("GET") && path.equals("latest.json")) return topicList(req, me, null);
        if (m.equals("GET") && p.size() == 2 && first.equals("c")) return topicList(req, me, categories.get(id(p.get(1).replace(".json", ""))));
        if (m.equals("GET") && p.size() == 2 && first.equals("t")) {
            Topic t = topic(p.get(1).replace(".json", ""));
            t.views++;
            return Resp.json(200, topicJson(t, me, t.posts));
        }
        if (m.equals("GET") && p.size() == 3 && first.equals("t") && p.get(2).equals("posts.json")) {
            Topic t = topic(p.get(1));
            List<Long> wanted = new ArrayList<>();
            for (String s : req.query.getOrDefault("post_ids[]", new ArrayList<>())) {
                if (t.posts.contains(id(s))) wanted.add(id(s));
            }
            return Resp.json(200, topicJson(t, me, wanted));
        }
        if (m.equals("POST") && path.equals("posts.json")) return createPost(me, req.obj());
        if (m.equals("POST") && path.equals("post_actions")) {
            JsonObject b = req.obj();
            Post post = post(str(b, "id"));
            if (!post.likers.add(me.id)) throw new HttpError(403, errorBody("errors", new String[]{"You already performed this action."}));
            notify(post.userId, me, post, 5);
            return Resp.json(200, postJson(post, me));
        }
        if (m.equals("DELETE") && p.size() == 2 && first.equals("post_actions")) {
            Post post = post(p.get(1).replace(".json", ""));
            if (!post.likers.remove(me.id)) throw new HttpError(403, errorBody("errors", new String[]{"You are not permitted to undo this action."}));
            return Resp.json(200, postJson(post, me));
        }
        if (m.equals("PUT") && path.equals("polls/vote")) return vote(me, req.obj());
        if (m.equals("GET") && path.equals("notifications.json")) {
            JsonArray list = new JsonArray();
            for (int i = me.notifications.size() - 1; i >= 0; i--) list.add(me.notifications.get(i));
            for (JsonObject n : me.notifications) {
                me.seenNotificationId = Math.max(me.seenNotificationId, n.get("id").getAsLong());
            }
            return Resp.json(200, one("notifications", list));
        }
        if (m.equals("POST") && path.equals("uploads.json")) {
            Multipart.Part file = Multipart.parse(req).get("files[]");
            if (file == null) throw new HttpError(422, errorBody("errors", new String[]{"No file was sent"}));
            StubServer.Upload u = server.storeFile(file);
            long id = ++ids;
            uploads.put(id, u);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("url", "/uploads/" + id);
            o.addProperty("short_url", "upload://" + id);
            return Resp.json(200, o);
        }
        if (m.equals("PUT") && p.size() == 5 && first.equals("u") && path.endsWith("preferences/avatar/pick")) {
            if (!p.get(1).equalsIgnoreCase(me.username)) throw new HttpError(403, errorBody("errors", new String[]{"You can only change your own avatar."}));
            JsonObject b = req.obj();
            long upload = b.has("upload_id") ? b.get("upload_id").getAsLong() : 0;
            if (!uploads.containsKey(upload)) throw new HttpError(422, errorBody("errors", new String[]{"Unknown upload"}));
            me.avatarUpload = upload;
            return Resp.json(200, one("success", new com.google.gson.JsonPrimitive("OK")));
        }
        if (m.equals("POST") && p.size() == 3 && first.equals("category") && p.get(2).equals("notifications")) {
            long cid = id(p.get(1));
            if (!categories.containsKey(cid)) throw new HttpError(404, errorBody("errors", new String[]{"Not found"}));
            String level = StubServer.parseForm(new String(req.body, java.nio.charset.StandardCharsets.UTF_8)).getOrDefault("notification_level", java.util.Collections.singletonList("1")).get(0);
            me.categoryLevels.put(cid, Integer.parseInt(level));
            return Resp.json(200, one("success", new com.google.gson.JsonPrimitive("OK")));
        }
        throw new HttpError(404, errorBody("errors", new String[]{"The requested URL or resource could not be found."}));
    }

    // ///////////////////////////////////////////
    // Reads
    // ///////////////////////////////////////////

    private static long id(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Topic topic(String id) {
        Topic t = topics.get(id(id));
        if (t == null) throw new HttpError(404, errorBody("errors", new String[]{"The requested URL or resource could not be found."}));
        return t;
    }

    private Post post(String id) {
        Post p = posts.get(id(id));
        if (p == null) throw new HttpError(404, errorBody("errors", new String[]{"The requested URL or resource could not be found."}));
        return p;
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private String avatar(User u) {
        return "/user_avatar/" + u.username + "/{size}/" + u.avatarUpload + ".png";
    }

    private JsonObject user(User u, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("avatar_template", avatar(u));
        o.addProperty("staff", false);
        if (full) {
            int likes = 0, postCount = 0, topicCount = 0, unread = 0;
            for (Post p : posts.values()) {
                if (p.userId == u.id) {
                    postCount++;
                    likes += p.likers.size();
                }
            }
            for (Topic t : topics.values()) if (t.userId == u.id) topicCount++;
            for (JsonObject n : u.notifications) if (n.get("id").getAsLong() > u.seenNotificationId) unread++;
            o.addProperty("seen_notification_id", u.seenNotificationId);
            o.addProperty("unread_notifications", unread);
            JsonObject summary = new JsonObject();
            summary.addProperty("likes_received", likes);
            summary.addProperty("post_count", postCount);
            summary.addProperty("topic_count", topicCount);
            o.add("user_summary", summary);
        }
        return o;
    }

    private Resp categories(User me) {
        JsonArray list = new JsonArray();
        for (JsonObject c : categories.values()) {
            JsonObject o = c.deepCopy();
            long cid = o.get("id").getAsLong();
            int topicCount = 0, postCount = 0;
            for (Topic t : topics.values()) {
                if (t.categoryId == cid) {
                    topicCount++;
                    postCount += t.posts.size();
                }
            }
            o.addProperty("topic_count", topicCount);
            o.addProperty("topics_all_time", topicCount);
            o.addProperty("post_count", postCount);
            o.addProperty("notification_level", me == null ? 1 : me.categoryLevels.getOrDefault(cid, 1));
            list.add(o);
        }
        JsonObject cl = new JsonObject();
        cl.add("categories", list);
        return Resp.json(200, one("category_list", cl));
    }

    private Resp topicList(Req req, User me, JsonObject category) {
        if (req.path.get(0).equals("c") && category == null) throw new HttpError(404, errorBody("errors", new String[]{"Not found"}));
        Set<Long> excluded = new java.util.HashSet<>();
        for (String s : req.query.getOrDefault("exclude_category_ids[]", new ArrayList<>())) excluded.add(id(s));
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (category != null && t.categoryId != category.get("id").getAsLong()) continue;
            if (excluded.contains(t.categoryId)) continue;
            list.add(t);
        }
        list.sort((a, b) -> b.lastPostedAt.compareTo(a.lastPostedAt) != 0 ? b.lastPostedAt.compareTo(a.lastPostedAt) : Long.compare(b.id, a.id));
        int page = req.q("page") == null ? 0 : (int) Math.max(0, id(req.q("page")));
        JsonArray out = new JsonArray();
        Set<Long> posters = new LinkedHashSet<>();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            out.add(topicJson(list.get(i), me, null));
            for (long pid : list.get(i).posts) posters.add(posts.get(pid).userId);
        }
        JsonArray us = new JsonArray();
        for (long uid : posters) us.add(user(users.get(uid), false));
        JsonObject tl = new JsonObject();
        tl.add("topics", out);
        String base = category == null ? "/latest.json" : "/c/" + category.get("id").getAsLong() + ".json";
        tl.addProperty("more_topics_url", list.size() > (page + 1) * PAGE ? base + "?page=" + (page + 1) : null);
        JsonObject o = new JsonObject();
        o.add("users", us);
        o.add("topic_list", tl);
        return Resp.json(200, o);
    }

    /** A topic; with {@code withPosts} it carries the post_stream of those posts and every id. */
    private JsonObject topicJson(Topic t, User me, List<Long> withPosts) {
        JsonObject o = new JsonObject();
        User author = users.get(t.userId);
        Post first = posts.get(t.posts.get(0));
        int likes = 0;
        for (long pid : t.posts) likes += posts.get(pid).likers.size();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("slug", t.title.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""));
        o.addProperty("category_id", t.categoryId);
        o.addProperty("created_at", t.createdAt);
        o.addProperty("last_posted_at", t.lastPostedAt);
        o.addProperty("like_count", likes);
        o.addProperty("posts_count", t.posts.size());
        o.addProperty("views", t.views);
        o.addProperty("archived", false);
        o.addProperty("closed", false);
        JsonArray posters = new JsonArray();
        Set<Long> seen = new LinkedHashSet<>();
        for (long pid : t.posts) seen.add(posts.get(pid).userId);
        boolean firstPoster = true;
        for (long uid : seen) {
            JsonObject poster = new JsonObject();
            poster.addProperty("description", firstPoster ? "Original Poster" : "Frequent Poster");
            poster.addProperty("user_id", uid);
            poster.add("user", user(users.get(uid), false));
            posters.add(poster);
            firstPoster = false;
        }
        o.add("posters", posters);
        String excerpt = mobile(first.raw);
        if (excerpt.length() > 200) excerpt = excerpt.substring(0, 200) + "…";
        o.addProperty("mobile_excerpt", excerpt);
        o.add("mobile_images", new JsonArray());
        o.add("details", one("created_by", user(author, false)));
        if (withPosts != null) {
            JsonArray ps = new JsonArray();
            for (long pid : withPosts) ps.add(postJson(posts.get(pid), me));
            JsonObject stream = new JsonObject();
            stream.add("posts", ps);
            stream.add("stream", GSON.toJsonTree(t.posts));
            o.add("post_stream", stream);
        }
        return o;
    }

    private JsonObject postJson(Post p, User me) {
        User author = users.get(p.userId);
        Topic t = topics.get(p.topicId);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("topic_id", p.topicId);
        o.addProperty("post_number", p.number);
        o.addProperty("username", author.username);
        o.addProperty("avatar_template", avatar(author));
        o.addProperty("created_at", p.createdAt);
        int replies = 0;
        for (long pid : t.posts) {
            Integer r = posts.get(pid).replyTo;
            if (r != null && r == p.number) replies++;
        }
        o.addProperty("reply_count", replies);
        o.addProperty("reply_to_post_number", p.replyTo);
        JsonObject replyTo = null;
        if (p.replyTo != null) {
            for (long pid : t.posts) {
                Post q = posts.get(pid);
                if (q.number == p.replyTo) {
                    replyTo = new JsonObject();
                    replyTo.addProperty("username", users.get(q.userId).username);
                    replyTo.addProperty("avatar_template", avatar(users.get(q.userId)));
                }
            }
        }
        o.add("reply_to_user", replyTo);
        for (String flag : new String[]{"staff", "admin", "moderator", "archived", "closed"}) o.addProperty(flag, false);
        long myId = me == null ? -1 : me.id;
        JsonObject like = new JsonObject();
        like.addProperty("id", LIKE);
        like.addProperty("count", p.likers.size());
        like.addProperty("acted", p.likers.contains(myId));
        like.addProperty("can_act", me != null && p.userId != myId && !p.likers.contains(myId));
        like.addProperty("can_undo", p.likers.contains(myId));
        JsonArray actions = new JsonArray();
        actions.add(like);
        o.add("actions_summary", actions);
        o.addProperty("mobile_cooked", mobile(p.raw));
        JsonArray images = new JsonArray();
        for (Matcher up = Pattern.compile("upload://(\\d+)").matcher(p.raw); up.find(); ) images.add(one("url", new com.google.gson.JsonPrimitive("//" + host + "/uploads/" + up.group(1))));
        o.add("mobile_images", images);
        o.add("mobile_action_code_text", JsonNull.INSTANCE);
        if (p.pollOptions.isEmpty()) {
            o.add("polls", JsonNull.INSTANCE);
            o.add("polls_votes", JsonNull.INSTANCE);
        } else {
            JsonArray polls = new JsonArray();
            JsonObject mine = new JsonObject();
            for (String name : p.pollOptions.keySet()) {
                polls.add(pollJson(p, name));
                List<String> v = p.votes.getOrDefault(name, new HashMap<>()).get(myId);
                if (v != null) mine.add(name, GSON.toJsonTree(v));
            }
            o.add("polls", polls);
            o.add("polls_votes", mine);
        }
        return o;
    }

    /** The mobile form of a post: the text that was written, without its polls and pictures (those go as polls and mobile_images). */
    private static String mobile(String raw) {
        return UPLOAD.matcher(POLL.matcher(raw).replaceAll("")).replaceAll("").replace("\r", "").trim();
    }

    // ///////////////////////////////////////////
    // Writes
    // ///////////////////////////////////////////

    private static final Pattern POLL = Pattern.compile("\\[poll([^\\]]*)\\](.*?)\\[/poll\\]", Pattern.DOTALL);
    private static final Pattern UPLOAD = Pattern.compile("!\\[[^\\]]*\\]\\(upload://\\d+\\)");
    private static final Pattern POLL_NAME = Pattern.compile("name=\"?([\\w-]+)\"?");

    private Resp createPost(User me, JsonObject b) {
        String raw = str(b, "raw");
        if (raw == null || raw.trim().length() < 2) throw new HttpError(422, errorBody("errors", new String[]{"Body is too short"}));
        Topic t;
        Integer replyTo = null;
        String now = StubServer.now();
        if (b.has("title") && !b.has("topic_id")) {
            String title = str(b, "title");
            if (title == null || title.trim().length() < 3) throw new HttpError(422, errorBody("errors", new String[]{"Title is too short"}));
            long cid = b.has("category") && !b.get("category").isJsonNull() ? b.get("category").getAsLong() : categories.keySet().iterator().next();
            if (!categories.containsKey(cid)) throw new HttpError(422, errorBody("errors", new String[]{"Category does not exist"}));
            t = new Topic();
            t.id = ++ids;
            t.title = title.trim();
            t.categoryId = cid;
            t.userId = me.id;
            t.createdAt = now;
            topics.put(t.id, t);
        } else {
            t = topic(str(b, "topic_id"));
            if (b.has("reply_to_post_number") && !b.get("reply_to_post_number").isJsonNull()) replyTo = b.get("reply_to_post_number").getAsInt();
        }
        Post p = new Post();
        p.id = ++ids;
        p.topicId = t.id;
        p.userId = me.id;
        p.number = t.posts.size() + 1;
        p.raw = raw;
        p.replyTo = replyTo;
        p.createdAt = now;
        Matcher m = POLL.matcher(raw);
        while (m.find()) {
            Matcher n = POLL_NAME.matcher(m.group(1));
            String name = n.find() ? n.group(1) : "poll";
            List<String> options = new ArrayList<>();
            for (String line : m.group(2).split("\n")) {
                String s = line.trim();
                if (s.startsWith("* ") || s.startsWith("- ")) options.add(s.substring(2).trim());
            }
            p.pollOptions.put(name, options);
        }
        posts.put(p.id, p);
        t.posts.add(p.id);
        t.lastPostedAt = now;
        if (p.number > 1) {
            long notified = -1;
            if (replyTo != null) {
                for (long pid : t.posts) if (posts.get(pid).number == replyTo) notified = posts.get(pid).userId;
            }
            if (notified < 0) notified = t.userId;
            notify(notified, me, p, 2);
        }
        return Resp.json(200, postJson(p, me));
    }

    /** Discourse notification types: 2 replied, 5 liked. Nobody is told of their own acts. */
    private void notify(long userId, User actor, Post p, int type) {
        User u = users.get(userId);
        if (u == null || u.id == actor.id) return;
        JsonObject n = new JsonObject();
        n.addProperty("id", ++ids);
        n.addProperty("created_at", StubServer.now());
        n.addProperty("notification_type", type);
        n.addProperty("mobile_html", "<b>" + Collections.html(actor.username) + "</b> " + (type == 5 ? "liked" : "replied to")
                + " your post in <i>" + Collections.html(topics.get(p.topicId).title) + "</i>");
        n.addProperty("post_number", p.number);
        n.addProperty("read", false);
        n.addProperty("topic_id", p.topicId);
        u.notifications.add(n);
    }

    private static String optionId(String text) {
        return Integer.toHexString(text.hashCode());
    }

    private JsonObject pollJson(Post p, String name) {
        Map<Long, List<String>> votes = p.votes.getOrDefault(name, new HashMap<>());
        JsonArray options = new JsonArray();
        for (String text : p.pollOptions.get(name)) {
            int count = 0;
            for (List<String> v : votes.values()) if (v.contains(optionId(text))) count++;
            JsonObject o = new JsonObject();
            o.addProperty("id", optionId(text));
            o.addProperty("html", Collections.html(text));
            o.addProperty("votes", count);
            options.add(o);
        }
        JsonObject poll = new JsonObject();
        poll.addProperty("name", name);
        poll.add("options", options);
        poll.addProperty("status", "open");
        poll.addProperty("type", "regular");
        poll.addProperty("voters", votes.size());
        poll.addProperty("min", 1);
        poll.addProperty("max", 1);
        return poll;
    }

    private Resp vote(User me, JsonObject b) {
        Post p = post(str(b, "post_id"));
        String name = str(b, "poll_name");
        List<String> valid = new ArrayList<>();
        if (name == null || !p.pollOptions.containsKey(name)) throw new HttpError(422, errorBody("errors", new String[]{"No poll named " + name + " in this post"}));
        for (String text : p.pollOptions.get(name)) valid.add(optionId(text));
        List<String> chosen = new ArrayList<>();
        if (b.has("options") && b.get("options").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("options")) chosen.add(e.getAsString());
        }
        if (chosen.size() != 1 || !valid.containsAll(chosen)) throw new HttpError(422, errorBody("errors", new String[]{"Choose one of the poll's options"}));
        p.votes.computeIfAbsent(name, k -> new HashMap<>()).put(me.id, chosen);
        JsonObject o = new JsonObject();
        o.add("poll", pollJson(p, name));
        o.add("vote", GSON.toJsonTree(chosen));
        return Resp.json(200, o);
    }

    private Resp image(String file) {
        long id = id(file.replace(".png", ""));
        StubServer.Upload u = uploads.get(id);
        if (u == null) throw new HttpError(404, errorBody("errors", new String[]{"Not found"}));
        Resp r = new Resp();
        r.type = u.type;
        r.body = u.bytes;
        return r;
    }
}

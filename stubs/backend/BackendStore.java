/*
 * Part of the backend stand-in (see BackendServer): the in-memory store and the answers of the /service/<name>
 * calls. Every answer is computed from the request and the store; the store starts from seed.json.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds users, posts, comments, follows, lottery wins, config, feedback and logs in memory, and
 * answers each named service call with a JSON object built from the request and that state. reset
 * runs from the constructor. It reloads the seed.json resource, clears every collection and
 * restarts ids at 10001 for users and 1 for posts. It then rebuilds config, users and posts from
 * the seed, setting each post's time back by its row's hoursago. answer is synchronized like
 * reset: it looks up the request's userid and forumid once, then dispatches on the call name,
 * building successes on ok() and failures with fail(), and returning null for an unknown name.
 * Ports, cities, news and picture sets are read from the seed on each call, image and page URLs
 * are built from base, and tide answers are filled by TideCalc for the port nearest the given
 * point or matching the given name or id.
 */
class BackendStore {
    static final int PAGE_SIZE = 10;

    static class User {
        String userid, imei, username, headimg, isvip = "0", vipdate = "", vipenddate = "", isadmin = "0";
        int points;
        String province = "", city = "";
        Double lat, lng;
    }

    static class Post {
        String forumid, userid, title, intro, province, city;
        JSONArray datas;
        long time;
        Set<String> likes = new HashSet<String>(), views = new HashSet<String>();
    }

    static class Comment {
        String userid, forumid, comment, touserid, type;
        long time;
    }

    final String base;
    JSONObject seed;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> useridByImei = new HashMap<String, String>();
    final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    final List<Comment> comments = new ArrayList<Comment>();
    final Set<String> follows = new HashSet<String>(); // "userid>focususerid"
    final List<JSONObject> wins = new ArrayList<JSONObject>();
    final Map<String, String> config = new LinkedHashMap<String, String>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<JSONObject> logs = new ArrayList<JSONObject>();
    int nextUser, nextPost;

    BackendStore(String base) throws Exception {
        this.base = base;
        reset();
    }

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    synchronized void reset() throws Exception {
        InputStream in = BackendStore.class.getResourceAsStream("/backend/seed.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        seed = new JSONObject(bytes.toString("UTF-8"));

        users.clear(); useridByImei.clear(); posts.clear(); comments.clear(); follows.clear();
        wins.clear(); config.clear(); feedback.clear(); logs.clear();
        nextUser = 10001;
        nextPost = 1;
        JSONObject cfg = seed.getJSONObject("config");
        for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
            String k = it.next();
            config.put(k, cfg.getString(k));
        }
        List<User> seeded = new ArrayList<User>();
        JSONArray su = seed.getJSONArray("users");
        for (int i = 0; i < su.length(); i++) {
            JSONObject s = su.getJSONObject(i);
            User u = newUser(s.getString("imei"));
            u.username = s.getString("username");
            u.isvip = s.getString("isvip");
            if (s.getInt("vipenddays") > 0) {
                u.vipdate = LocalDate.now().toString();
                u.vipenddate = LocalDate.now().plusDays(s.getInt("vipenddays")).toString();
            }
            u.points = s.getInt("points");
            u.province = s.getString("province");
            u.city = s.getString("city");
            u.lat = s.getDouble("lat");
            u.lng = s.getDouble("lng");
            seeded.add(u);
        }
        JSONArray sp = seed.getJSONArray("posts");
        for (int i = 0; i < sp.length(); i++) {
            JSONObject s = sp.getJSONObject(i);
            JSONArray datas = new JSONArray();
            JSONArray images = s.getJSONArray("images");
            for (int j = 0; j < images.length(); j++)
                datas.put(new JSONObject().put("imageurl", img(images.getString(j))).put("imagetype", "0").put("videourl", ""));
            Post p = addPost(seeded.get(s.getInt("user")).userid, s.getString("title"), s.getString("intro"),
                    s.getString("province"), s.getString("city"), datas);
            p.time = System.currentTimeMillis() - s.getLong("hoursago") * 3600000L;
        }
    }

    User newUser(String imei) {
        User u = new User();
        u.userid = String.valueOf(nextUser++);
        u.imei = imei;
        u.username = "用户" + u.userid;
        u.headimg = img("head" + u.userid);
        users.put(u.userid, u);
        useridByImei.put(imei, u.userid);
        return u;
    }

    Post addPost(String userid, String title, String intro, String province, String city, JSONArray datas) {
        Post p = new Post();
        p.forumid = String.valueOf(nextPost++);
        p.userid = userid;
        p.title = title;
        p.intro = intro;
        p.province = province;
        p.city = city;
        p.datas = datas;
        p.time = System.currentTimeMillis();
        posts.put(p.forumid, p);
        return p;
    }

    /** VIP state as answered: "1" while the end date is today or later (or when set without an end date). */
    static String vip(User u) {
        if (u == null) return "0";
        if ("1".equals(u.isvip) && !u.vipenddate.isEmpty() && LocalDate.parse(u.vipenddate).isBefore(LocalDate.now()))
            return "0";
        return u.isvip;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("result", "success");
    }

    static JSONObject fail(String reason) throws Exception {
        return new JSONObject().put("result", "fail").put("reasion", reason).put("msg", reason);
    }

    static int num(JSONObject in, String key, int def) {
        try {
            return Integer.parseInt(in.optString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static LocalDate date(String text) {
        try {
            String[] p = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** The seed rows of "ports" or "cities", nearest to the point first. */
    List<JSONObject> nearest(String kind, final double lat, final double lng) throws Exception {
        JSONArray rows = seed.getJSONArray(kind);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
                        distance(lat, lng, b.optDouble("lat"), b.optDouble("lng")));
            }
        });
        return list;
    }

    JSONObject userJson(User u) throws Exception {
        return ok().put("userid", u.userid).put("username", u.username).put("usernamecn", u.username)
                .put("headimg", u.headimg).put("isvip", vip(u)).put("vipdate", u.vipdate)
                .put("vipenddate", u.vipenddate).put("points", String.valueOf(u.points)).put("isadmin", u.isadmin);
    }

    JSONObject postJson(Post p) throws Exception {
        User u = users.get(p.userid);
        return new JSONObject().put("forumid", p.forumid).put("userid", p.userid).put("datas", p.datas)
                .put("title", p.title).put("intro", p.intro).put("likecount", String.valueOf(p.likes.size()))
                .put("viewcount", String.valueOf(p.views.size()))
                .put("username", u == null ? "" : u.username).put("headimg", u == null ? "" : u.headimg)
                .put("isvip", vip(u)).put("province", p.province).put("city", p.city)
                .put("insertdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(p.time)))
                .put("insertdatetxt", ago(p.time));
    }

    static String ago(long time) {
        long min = (System.currentTimeMillis() - time) / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分钟前";
        if (min < 24 * 60) return (min / 60) + "小时前";
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    JSONObject postList(List<Post> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (Post p : list) arr.put(postJson(p));
        return ok().put("datas", arr);
    }

    /** Answers one service call; null for an unknown name. */
    synchronized JSONObject answer(String name, JSONObject in) throws Exception {
        User user = users.get(in.optString("userid"));
        Post post = posts.get(in.optString("forumid"));
        switch (name) {
            case "user_login": {
                String imei = in.optString("imei").trim();
                if (imei.isEmpty()) return fail("imei为空");
                String id = useridByImei.get(imei);
                return userJson(id == null ? newUser(imei) : users.get(id));
            }
            case "user_info":
                return user == null ? fail("用户不存在") : userJson(user);
            case "user_change_username": {
                String username = in.optString("username").trim();
                if (user == null) return fail("用户不存在");
                if (username.isEmpty()) return fail("昵称为空");
                user.username = username;
                return ok();
            }
            case "user_change_headimg":
                if (user == null) return fail("用户不存在");
                if (in.optString("imgurl").isEmpty()) return fail("图片为空");
                user.headimg = in.optString("imgurl");
                return ok();
            case "user_addpoints": {
                int point = num(in, "point", 0);
                if (user == null) return fail("用户不存在");
                if (point < 0) return fail("积分错误");
                user.points += point;
                return ok().put("points", String.valueOf(user.points));
            }
            case "user_costpoints": {
                int point = num(in, "point", 0);
                if (user == null) return fail("用户不存在");
                if (point <= 0) return fail("积分错误");
                if (user.points < point) return fail("积分不足");
                user.points -= point;
                return ok().put("points", String.valueOf(user.points));
            }
            case "user_addpoints_lotter":
                if (user == null) return fail("用户不存在");
                wins.add(0, new JSONObject().put("userid", user.userid).put("point", String.valueOf(num(in, "point", 0)))
                        .put("date", now("yyyy-MM-dd HH:mm")));
                return ok();
            case "user_lotterlist": {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < wins.size() && i < 20; i++) {
                    JSONObject w = wins.get(i);
                    User u = users.get(w.getString("userid"));
                    arr.put(new JSONObject(w.toString()).put("username", u.username).put("headimg", u.headimg).put("isvip", vip(u)));
                }
                return ok().put("datas", arr);
            }
            case "uset_addvip": {
                int days = num(in, "days", 0);
                if (user == null) return fail("用户不存在");
                if (days <= 0) return fail("天数错误");
                LocalDate from = LocalDate.now();
                if (!user.vipenddate.isEmpty() && LocalDate.parse(user.vipenddate).isAfter(from))
                    from = LocalDate.parse(user.vipenddate);
                user.vipenddate = from.plusDays(days).toString();
                user.vipdate = LocalDate.now().toString();
                user.isvip = "1";
                return ok().put("vipenddate", user.vipenddate);
            }
            case "user_location":
                if (user == null) return fail("用户不存在");
                try {
                    user.lat = Double.parseDouble(in.optString("latitude"));
                    user.lng = Double.parseDouble(in.optString("longitude"));
                } catch (NumberFormatException e) {
                    return fail("位置错误");
                }
                user.province = in.optString("province");
                user.city = in.optString("city");
                return ok();
            case "get_userlocation": {
                double la1 = in.optDouble("latitude1"), la2 = in.optDouble("latitude2");
                double lo1 = in.optDouble("longitude1"), lo2 = in.optDouble("longitude2");
                if (Double.isNaN(la1) || Double.isNaN(la2) || Double.isNaN(lo1) || Double.isNaN(lo2)) return fail("区域错误");
                JSONArray arr = new JSONArray();
                for (User u : users.values()) {
                    if (u.lat == null || u.lat < Math.min(la1, la2) || u.lat > Math.max(la1, la2)
                            || u.lng < Math.min(lo1, lo2) || u.lng > Math.max(lo1, lo2)) continue;
                    arr.put(new JSONObject().put("userid", u.userid).put("usernamecn", u.username)
                            .put("position", (u.province + " " + u.city).trim()).put("latitude", String.valueOf(u.lat))
                            .put("longitude", String.valueOf(u.lng)).put("headimg", u.headimg).put("isvip", vip(u)));
                }
                return ok().put("datas", arr);
            }
            case "config_get": {
                JSONArray arr = new JSONArray();
                String data = in.optString("data").trim();
                Iterable<String> names = data.isEmpty() ? config.keySet() : java.util.Arrays.asList(data.split(","));
                for (String n : names) {
                    String value = config.get(n.trim());
                    arr.put(new JSONObject().put("name", n.trim()).put("value", value == null ? "1" : value));
                }
                return ok().put("datas", arr);
            }
            case "config_set": {
                String[] kv = in.optString("data").split("=", 2);
                if (kv.length != 2 || kv[0].trim().isEmpty()) return fail("格式错误");
                config.put(kv[0].trim(), kv[1].trim());
                return ok();
            }
            case "splash":
                return ok().put("imgurl", img("splash"));
            case "ad":
                return ok().put("imgurl", img("ad"));
            case "add_applog":
                logs.add(new JSONObject().put("imei", in.optString("imei")).put("log", in.optString("log")).put("date", now("yyyy-MM-dd HH:mm:ss")));
                if (logs.size() > 1000) logs.remove(0);
                return ok();
            case "add_question":
                if (in.optString("content").trim().isEmpty()) return fail("内容为空");
                feedback.add(new JSONObject().put("userid", in.optString("userid")).put("content", in.optString("content")));
                return ok();
            case "news_list": {
                JSONArray news = seed.getJSONArray("news"), arr = new JSONArray();
                for (int i = 0; i < news.length(); i++) {
                    JSONObject n = new JSONObject(news.getJSONObject(i).toString());
                    for (int k = 1; k <= 3; k++) n.put("imageurl" + k, img("news" + (i + 1) + "_" + k));
                    arr.put(n.put("url", base + "/page/" + (i + 1) + ".html"));
                }
                return ok().put("datas", arr);
            }
            case "jiandan": {
                JSONArray names = seed.getJSONArray("jiandan"), arr = new JSONArray();
                for (int i = 0; i < names.length(); i++) arr.put(img(names.getString(i)));
                return ok().put("datas", arr);
            }
            case "mmpic_list": {
                JSONArray sets = seed.getJSONArray("mmpic"), arr = new JSONArray();
                for (int i = 0; i < sets.length(); i++) {
                    JSONObject s = sets.getJSONObject(i);
                    arr.put(new JSONObject().put("id", s.getString("id")).put("type", s.getString("type"))
                            .put("title", s.getString("title")).put("imgurl", img("set" + s.getString("id") + "_1")));
                }
                return ok().put("datas", arr);
            }
            case "mmpic_detail": {
                JSONArray sets = seed.getJSONArray("mmpic");
                for (int i = 0; i < sets.length(); i++) {
                    JSONObject s = sets.getJSONObject(i);
                    if (!s.getString("id").equals(in.optString("id"))) continue;
                    JSONArray arr = new JSONArray();
                    for (int k = 1; k <= s.getInt("count"); k++) arr.put(img("set" + s.getString("id") + "_" + k));
                    return ok().put("datas", arr);
                }
                return fail("图集不存在");
            }
            case "forum_add": {
                if (user == null) return fail("用户不存在");
                String title = in.optString("title").trim(), intro = in.optString("intro").trim();
                if (title.isEmpty() || intro.isEmpty()) return fail("标题或内容为空");
                Object d = in.opt("datas");
                JSONArray datas = d instanceof JSONArray ? (JSONArray) d
                        : d instanceof String && ((String) d).trim().startsWith("[") ? new JSONArray((String) d) : new JSONArray();
                JSONArray clean = new JSONArray();
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject o = datas.getJSONObject(i);
                    clean.put(new JSONObject().put("imageurl", o.optString("imageurl")).put("imagetype", o.optString("imagetype", "0"))
                            .put("videourl", o.optString("videourl")));
                }
                Post p = addPost(user.userid, title, intro, in.optString("province"), in.optString("city"), clean);
                return ok().put("forumid", p.forumid);
            }
            case "forum_list": {
                final int type = num(in, "type", 0);
                int page = Math.max(0, num(in, "page", 0));
                List<Post> list = new ArrayList<Post>();
                for (Post p : posts.values()) {
                    if (type == 1 && !p.city.equals(in.optString("city"))) continue;
                    if (type == 3 && !follows.contains(in.optString("userid") + ">" + p.userid)) continue;
                    list.add(p);
                }
                Collections.sort(list, new Comparator<Post>() {
                    public int compare(Post a, Post b) {
                        if (type == 2 && a.likes.size() != b.likes.size()) return b.likes.size() - a.likes.size();
                        if (a.time != b.time) return a.time < b.time ? 1 : -1;
                        return Integer.parseInt(b.forumid) - Integer.parseInt(a.forumid);
                    }
                });
                int from = Math.min(list.size(), page * PAGE_SIZE);
                return postList(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
            }
            case "user_forumlist": {
                List<Post> list = new ArrayList<Post>();
                for (Post p : posts.values()) if (p.userid.equals(in.optString("userid"))) list.add(0, p);
                return postList(list);
            }
            case "forum_get":
                if (post == null) return fail("动态不存在");
                return postJson(post).put("result", "success");
            case "forum_del":
                if (post == null) return fail("动态不存在");
                posts.remove(post.forumid);
                for (Iterator<Comment> it = comments.iterator(); it.hasNext(); )
                    if (it.next().forumid.equals(post.forumid)) it.remove();
                return ok();
            case "forum_view":
                if (post == null) return fail("动态不存在");
                post.views.add(in.optString("userid"));
                return ok().put("viewcount", String.valueOf(post.views.size()));
            case "forum_like":
                if (post == null || user == null) return fail("动态或用户不存在");
                if (!post.likes.add(user.userid)) return fail("已点赞");
                return ok().put("likecount", String.valueOf(post.likes.size()));
            case "forum_likestate":
                if (post == null) return fail("动态不存在");
                return ok().put("islike", post.likes.contains(in.optString("userid")) ? "1" : "0");
            case "forum_focus": {
                String focus = in.optString("focususerid");
                if (user == null || !users.containsKey(focus)) return fail("用户不存在");
                if (user.userid.equals(focus)) return fail("不能关注自己");
                if (!follows.add(user.userid + ">" + focus)) return fail("已关注");
                return ok();
            }
            case "fprum_focusstate":
                return ok().put("isfocus", follows.contains(in.optString("userid") + ">" + in.optString("focususerid")) ? "1" : "0");
            case "forum_comment": {
                if (post == null || user == null) return fail("动态或用户不存在");
                if (in.optString("comment").trim().isEmpty()) return fail("评论不能为空");
                Comment c = new Comment();
                c.userid = user.userid;
                c.forumid = post.forumid;
                c.comment = in.optString("comment");
                c.touserid = in.optString("touserid");
                c.type = in.optString("type", "comment");
                c.time = System.currentTimeMillis();
                comments.add(c);
                return ok();
            }
            case "forum_commentlist": {
                JSONArray arr = new JSONArray();
                for (Comment c : comments) {
                    if (!c.forumid.equals(in.optString("forumid"))) continue;
                    User u = users.get(c.userid), to = users.get(c.touserid);
                    arr.put(new JSONObject().put("userid", c.userid).put("forumid", c.forumid).put("comment", c.comment)
                            .put("touserid", c.touserid).put("type", c.type)
                            .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.time)))
                            .put("username", u.username).put("headimg", u.headimg).put("isvip", vip(u))
                            .put("tousername", to == null ? "" : to.username).put("touserheadimg", to == null ? "" : to.headimg)
                            .put("isvip2", vip(to)));
                }
                return ok().put("datas", arr);
            }
            case "get_port_location": {
                JSONArray arr = new JSONArray();
                for (JSONObject p : nearest("ports", in.optDouble("lat", 0), in.optDouble("lng", 0))) arr.put(p.getString("name"));
                return ok().put("datas", arr);
            }
            case "get_portlocation": {
                JSONArray ports = seed.getJSONArray("ports"), arr = new JSONArray();
                for (int i = 0; i < ports.length(); i++) {
                    JSONObject p = ports.getJSONObject(i);
                    arr.put(new JSONObject().put("port", p.getString("name")).put("portid", p.getString("portid"))
                            .put("latitude", String.valueOf(p.getDouble("lat"))).put("longitude", String.valueOf(p.getDouble("lng"))));
                }
                return ok().put("datas", arr);
            }
            case "get_waves_data": {
                double lat = in.optDouble("lat"), lng = in.optDouble("lng");
                if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("位置错误");
                JSONObject port = nearest("ports", lat, lng).get(0);
                JSONObject out = tide(port, in.optString("date"));
                return out.put("citycode", nearest("cities", lat, lng).get(0).getString("citycode"));
            }
            case "get_waves_port_data": {
                String key = in.optString("port").trim();
                JSONObject port = null;
                if (key.matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+")) {
                    String[] ll = key.split(",");
                    port = nearest("ports", Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())).get(0);
                } else {
                    JSONArray ports = seed.getJSONArray("ports");
                    for (int i = 0; i < ports.length(); i++)
                        if (ports.getJSONObject(i).getString("name").equals(key) || ports.getJSONObject(i).getString("portid").equals(key))
                            port = ports.getJSONObject(i);
                }
                return port == null ? fail("没有该港口") : tide(port, in.optString("date"));
            }
            case "get_weather": {
                JSONObject c = city(in.optString("citycode"));
                if (c == null) return fail("没有该城市");
                return ok().put("city", c.getString("name")).put("updatetime", now("HH:mm")).put("wendu", c.getString("wendu"))
                        .put("weather", c.getString("weather")).put("aqi", c.getString("aqi")).put("quality", c.getString("quality"));
            }
            case "get_weather_forcast": {
                JSONObject c = city(in.optString("citycode"));
                if (c == null) return fail("没有该城市");
                JSONArray days = c.getJSONArray("forecast"), arr = new JSONArray();
                String[] week = {"一", "二", "三", "四", "五", "六", "日"};
                for (int i = 0; i < days.length(); i++) {
                    JSONArray d = days.getJSONArray(i);
                    LocalDate day = LocalDate.now().plusDays(i);
                    String label = i == 0 ? "今天" : i == 1 ? "明天" : "周" + week[day.getDayOfWeek().getValue() - 1];
                    arr.put(new JSONObject().put("temp1", String.valueOf(d.getInt(0))).put("temp2", String.valueOf(d.getInt(1)))
                            .put("wforce", d.getString(2)).put("wpower", d.getString(3)).put("wea", d.getString(4))
                            .put("date", day.getDayOfMonth() + "日（" + label + "）"));
                }
                return ok().put("datas", arr);
            }
            default:
                return null;
        }
    }

    JSONObject city(String citycode) throws Exception {
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++)
            if (cities.getJSONObject(i).getString("citycode").equals(citycode)) return cities.getJSONObject(i);
        return null;
    }

    JSONObject tide(JSONObject port, String dateText) throws Exception {
        LocalDate date = date(dateText);
        JSONObject out = ok().put("place", port.getString("name")).put("placename", port.getString("name"))
                .put("portid", port.getString("portid")).put("date", date.toString());
        new TideCalc(port).fill(out, date);
        return out;
    }
}

// Replacement backend for tests/runs: the JSON endpoints of every host, answered from the data file
// (backend-data.json) and the state kept here (members, codes, fitting records, shows, orders...).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps all mutable backend state in memory and answers each request through handle, which routes
 * it to one private handler that returns an envelope from env, ok or fail. Catalog lists are read
 * straight from data on every call via list, and a few handlers write into those same objects: sku
 * adds a product key and addShow raises topic counts.
 */
final class Api {

    /** The fixed code the app sends with every register/reset code request. */
    private static final String REGI_CODE = "821029";
    /**
     * 10 × 60 × 1000 = 600000 ms; takeCode rejects a code once more time than this has passed
     * since sendCode stored it.
     */
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /**
     * The parsed data file, read again on each request by list, find and the cross-border and
     * update handlers, so any write into its objects lasts for the life of this Api.
     */
    final JSONObject data;
    /**
     * Prefix joined in front of paths that begin with a slash, e.g. base + "/img/" + rel or base +
     * "/midway/overseas/page/...".
     */
    final String base;
    /**
     * A LinkedHashMap, so members keep insertion order; login, registration and code sending all
     * decide by looking up the phone here.
     */
    final Map<String, JSONObject> members = new LinkedHashMap<>();       // by phone
    /**
     * Reverse index from token to member; issueToken and revokeToken keep it in step with each
     * member's token key, so a member holds at most one token that me() accepts.
     */
    private final Map<String, JSONObject> byToken = new HashMap<>();
    /**
     * Holds only the latest code per phone, because sendCode overwrites the entry and an earlier
     * unused code stops working; the entry also records purpose, which takeCode does not compare.
     */
    final Map<String, JSONObject> codes = new HashMap<>();               // phone -> {code, kind, time, used}
    /**
     * Records made by the add methods; their ids come from the counters below, except orders,
     * whose ids are taken from the seed data.
     */
    final List<JSONObject> fittings = new ArrayList<>();
    final List<JSONObject> shows = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    /**
     * Source of validate numbers, verification codes, secKey values and payment nonces.
     */
    private final SecureRandom rnd = new SecureRandom();
    /**
     * Member ids start at 10001 and the others at 1; each counter only grows, so an id is never
     * handed out twice, even after a deletion.
     */
    private long nextMemberId = 10001, nextFittingId = 1, nextShowId = 1, nextMessageId = 1;

    /**
     * Seeds state in a set order: members come first because fittings, orders and messages are
     * attached only when their cellPhone matches a seeded member, and rows with an unknown phone
     * or SKU are skipped.
     */
    Api(JSONObject data, String base) {
        this.data = data;
        this.base = base;
        long now = System.currentTimeMillis();
        for (JSONObject m : list("members")) {
            // Seed members get a fresh id, validate number and register time from newMember; only
            // the nickname and the two counts are copied over the defaults.
            JSONObject member = newMember(m.getString("cellPhone"), m.getString("password"));
            member.put("nickName", m.getString("nickName"));
            member.put("fansCount", m.getIntValue("fansCount"));
            member.put("favorCount", m.getIntValue("favorCount"));
        }
        List<JSONObject> seeds = list("fittings");
        // With 3 seeds, i = 0, 1, 2 get createTime now − 3 h, now − 2 h and now − 1 h, so the last
        // seed is the newest.
        for (int i = 0; i < seeds.size(); i++) {
            JSONObject f = seeds.get(i);
            JSONObject member = members.get(f.getString("cellPhone"));
            // sku() also writes the product id into the stored SKU, which addFitting then reads.
            JSONObject sku = sku(f.getLongValue("skuId"));
            if (member != null && sku != null) {
                // seeds are listed oldest first, one hour apart
                addFitting(member, sku, f.getString("imageUrl"), now - (seeds.size() - i) * 3600000L);
            }
        }
        // A missing state becomes "waiting" in addOrder, and waitings counts exactly those orders.
        for (JSONObject o : list("orders")) {
            JSONObject member = members.get(o.getString("cellPhone"));
            if (member != null) {
                addOrder(member, o.getLongValue("id"), o.getIntValue("amount"), o.getString("title"), o.getString("state"));
            }
        }
        for (JSONObject m : list("messages")) {
            JSONObject member = members.get(m.getString("cellPhone"));
            if (member != null) {
                // Whatever the seed holds under content is stored as a JSON string, not as an
                // object.
                addMessage(member, m.getIntValue("messageCode"), m.getString("title"), JSON.toJSONString(m.get("content")), m.getLongValue("objectId"));
            }
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JSONObject handle(String host, Req r) {
        // The switch key is the host and path joined by "/", e.g. host "member" with path
        // "publics/login" gives "member/publics/login"; because handle is synchronized, calls
        // through it run one at a time against the shared state.
        switch (host + "/" + r.path) {
            case "base/publics/city/locate": return locate(r);
            case "base/publics/city/hot/list": return hotCities(r);
            case "base/publics/store/listWithAdv": return stores(r);
            case "coupon/publics/tgAdvertise/index/list": return banners(r);
            case "coupon/publics/tgAd/advModule": return adModules(r);
            case "coupon/publics/authorization/authorization": return o2oValidate(r);
            case "member/publics/login": return login(r);
            case "member/publics/fastLogin": return fastLogin(r);
            case "member/publics/register": return register(r);
            case "member/publics/register/sendCode": return sendCode(r, "register");
            case "member/publics/register/sendAuthCode": return sendCode(r, "reset");
            case "member/publics/authCode/send": return sendCode(r, "login");
            case "member/publics/register/forgetPwd": return forgetPwd(r);
            case "member/publics/login/refreshToken": return refreshToken(r);
            case "member/publics/member/update/photo": return updatePhoto(r);
            case "item/front/listing/search": return listing(r);
            case "item/messageConfig/query": return msgConfig(r);
            case "item/messageConfigToMember/update": return msgConfigUpdate(r);
            case "item/messageBody/deleteAllMessageBody": return deleteMessages(r, false);
            case "item/messageBody/deleteMessageBodyById": return deleteMessages(r, true);
            case "item/messageBody/queryAllMessageBody": return queryMessages(r);
            case "item/mallActivityProductToFitting/queryMallProductToFitting": return queryFittings(r);
            case "item/mallActivityProductToFitting/updDeleteMallProductToFitting": return deleteFittings(r);
            case "item/mallActivityProductToFitting/addShareFittingRecord": return addFittingRecord(r);
            case "item/mallProduct/querySku": return querySku(r);
            case "order/publics/tgouOrder/newPreOrder": return preOrder(r);
            case "order/publics/tgouOrder/pay": return pay(r);
            case "order/publics/tgouOrder/waitings": return waitings(r);
            case "show/buyerShow/count": return showCount(r);
            case "show/buyerShow/queryStore": return showStore(r);
            case "show/buyerShow/add": return addShow(r);
            case "show/showSubject/queryTop": return topTopics(r);
            // The labels are returned as a copy, so the caller never gets data's own array.
            case "show/label/getRecommand": return ok(copy(data.getJSONArray("labels")));
            case "imserv/publics/tgou/getToken": return imToken(r);
            case "midway/overseas/index/init.android": return crossBorderInit(r);
            case "update/update/query": return updateQuery(r);
            default:
                // E.g. host "midway" with path "overseas/page/k" and page=2 becomes
                // crossBorderPage("k", 2); a missing page parameter means 1.
                if ("midway".equals(host) && r.path.startsWith("overseas/page/")) {
                    return crossBorderPage(r.path.substring("overseas/page/".length()), r.i("page", 1));
                }
                // Unknown routes give null rather than an envelope, leaving the caller to answer
                // them.
                return null;
        }
    }

    // ---------------------------------------------------------------- envelope and helpers

    private static JSONObject env(int code, boolean success, String message) {
        // Every response carries code, success, message and the time at which it was built; ok
        // adds data on top of this.
        return obj("code", code, "success", success, "message", message, "timestamp", System.currentTimeMillis());
    }

    /** An ordered object of key, value pairs. */
    private static JSONObject obj(Object... keyValues) {
        // The true argument makes fastjson keep insertion order, so keys come out in the order
        // they are passed.
        JSONObject o = new JSONObject(true);
        // Arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /**
     * Success is code 0 with success true.
     */
    private static JSONObject ok(Object data) {
        JSONObject o = env(0, true, "成功");
        // A null argument leaves out the data key entirely, as in updatePhoto and msgConfigUpdate.
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static JSONObject fail(int code, String message) {
        return env(code, false, message);
    }

    /**
     * Code -100 is returned whenever the token is absent or unknown.
     */
    private static JSONObject needLogin() {
        return fail(-100, "请先登录");
    }

    /**
     * Returns a new list holding data's own JSONObjects, not copies: callers may sort or page the
     * list freely, but writes to its elements change data. A missing key gives an empty list.
     */
    List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    private static <T> T copy(T json) {
        // Deep copy made by serialising and parsing again with OrderedField, so key order
        // survives; an array comes back as a JSONArray and an object as a JSONObject.
        return json == null ? null : (T) JSON.parse(JSON.toJSONString(json), Feature.OrderedField);
    }

    private static <T> List<T> page(List<T> all, int start, int count) {
        // start is clamped to the range 0 to size, and a count of 0 or less means everything from
        // start. E.g. with size 5, start 3 and count 4, from = 3 and to = min(5, 7) = 5, giving
        // two items; start 9 gives an empty list.
        int from = Math.max(0, Math.min(start, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        // subList is only a view, so it is copied into a list of its own.
        return new ArrayList<>(all.subList(from, to));
    }

    /**
     * An absent or unknown token gives null, and the handlers then answer with needLogin or a
     * login failure.
     */
    private JSONObject me(Req r) {
        String token = r.token();
        return token == null ? null : byToken.get(token);
    }

    /**
     * Linear scan over a fresh list from data, returning the first match; an id field that is
     * missing reads as 0.
     */
    private JSONObject find(String listKey, String idKey, long id) {
        for (JSONObject o : list(listKey)) {
            if (o.getLongValue(idKey) == id) {
                return o;
            }
        }
        return null;
    }

    JSONObject product(long id) {
        return find("products", "id", id);
    }

    JSONObject store(long id) {
        return find("stores", "storeId", id);
    }

    /** The SKU with that id; its "product" key holds the product's id. */
    JSONObject sku(long skuId) {
        for (JSONObject p : list("products")) {
            JSONArray skus = p.getJSONArray("skus");
            // A product without a skus array is passed over rather than failing.
            for (int i = 0; skus != null && i < skus.size(); i++) {
                if (skus.getJSONObject(i).getLongValue("id") == skuId) {
                    JSONObject sku = skus.getJSONObject(i);
                    // The product id is written into data's SKU object itself, not into a copy, so
                    // every later caller of sku() and addFitting can tie the SKU to its product.
                    sku.put("product", p.getLongValue("id"));
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * A product counts as off shelf when its state is "offshelf" or "deleted", or when that one
     * SKU's state is "2"; querySku reports this as "2" or "1".
     */
    private static boolean offShelf(JSONObject product, JSONObject sku) {
        String state = product.getString("state");
        return "offshelf".equals(state) || "deleted".equals(state) || "2".equals(sku.getString("state"));
    }

    /**
     * Joins the attrs values with single spaces in the object's iteration order, e.g. {color: red,
     * size: M} gives "red M"; a SKU without attrs gives "".
     */
    private static String attrText(JSONObject sku) {
        JSONObject attrs = sku.getJSONObject("attrs");
        StringBuilder sb = new StringBuilder();
        for (Object v : attrs == null ? Collections.emptyList() : attrs.values()) {
            sb.append(sb.length() > 0 ? " " : "").append(v);
        }
        return sb.toString();
    }

    /**
     * Null, empty and absolute values (those containing "://") are returned unchanged; otherwise
     * one leading slash is dropped, e.g. "/a/b.jpg" becomes base + "/img/a/b.jpg".
     */
    private String imageAbs(String rel) {
        if (rel == null || rel.isEmpty() || rel.contains("://")) {
            return rel;
        }
        return base + "/img/" + (rel.startsWith("/") ? rel.substring(1) : rel);
    }

    /**
     * Great-circle distance by the haversine formula, with an Earth radius of 6371 km.
     */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Returns the 32-character lower-case hex of the MD5 digest of the text's UTF-8 bytes; checked
     * exceptions are rethrown unchecked.
     */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // The & 0xff mask makes a negative byte print as two hex digits, e.g. -1 as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- cities, stores, ads (base, coupon)

    private JSONObject locate(Req r) {
        // Both coordinates must be present; a value of 0 is still accepted.
        if (!r.has("longitude") || !r.has("latitude")) {
            return fail(-1, "缺少经纬度");
        }
        double lon = r.d("longitude", 0), lat = r.d("latitude", 0);
        JSONObject nearest = null;
        // The distance starts at the largest double so the first city always wins; because the
        // test is a strict <, a tie keeps the earlier city.
        double best = Double.MAX_VALUE;
        for (JSONObject c : list("cities")) {
            double d = distanceKm(lat, lon, c.getDoubleValue("latitude"), c.getDoubleValue("longitude"));
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        // Reached only when data has no cities.
        if (nearest == null) {
            return fail(-1, "无法定位城市");
        }
        return ok(obj("id", nearest.getLongValue("id"), "name", nearest.getString("name"),
                "code", nearest.getString("code")));
    }

    private int storeCount(long cityId) {
        int n = 0;
        for (JSONObject s : list("stores")) {
            if (s.getLongValue("cityId") == cityId) {
                n++;
            }
        }
        return n;
    }

    private JSONObject hotCities(Req r) {
        JSONArray out = new JSONArray();
        // Defaults are startNum 0 and pageCount 999, and storeNum is counted again for each city
        // on every call.
        for (JSONObject c : page(list("cities"), r.i("startNum", 0), r.i("pageCount", 999))) {
            out.add(obj("id", c.getLongValue("id"), "name", c.getString("name"),
                    "code", c.getString("code"), "storeNum", storeCount(c.getLongValue("id"))));
        }
        return ok(out);
    }

    private JSONObject stores(Req r) {
        List<JSONObject> inCity = new ArrayList<>();
        for (JSONObject s : list("stores")) {
            // Without a cityId every store is kept.
            if (!r.has("cityId") || s.getLongValue("cityId") == r.l("cityId", 0)) {
                inCity.add(s);
            }
        }
        // The page is copied, so callers never get data's store objects.
        return ok(copy(page(inCity, r.i("startNum", 0), r.i("pageCount", 999))));
    }

    private JSONObject banners(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject b : list("banners")) {
            // A banner without a cityId reads as 0, and a request without one compares against -1,
            // so such a request matches only banners whose cityId is -1.
            if (b.getLongValue("cityId") == r.l("cityId", -1)) {
                out.add(copy(b));
            }
        }
        // The page always starts at 0, and a pageCount of 0 (the default) returns every match.
        return ok(page(out, 0, r.i("pageCount", 0)));
    }

    /**
     * Ascending by sortOrder; a missing sortOrder counts as 0.
     */
    private static final Comparator<Object> BY_SORT_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            return Integer.compare(((JSONObject) a).getIntValue("sortOrder"), ((JSONObject) b).getIntValue("sortOrder"));
        }
    };

    /** Ad blocks of a city (entries without cityId are for every city) and page type (absent = home, 0). */
    private JSONObject adModules(Req r) {
        // With no cityId in the request, the value -1 matches only modules that have no cityId of
        // their own.
        long cityId = r.l("cityId", -1);
        int pageType = r.i("pageType", 0);
        List<Object> out = new ArrayList<>();
        for (JSONObject m : list("adModules")) {
            // A module without a pageType reads as 0 and so belongs to the home page.
            if ((!m.containsKey("cityId") || m.getLongValue("cityId") == cityId) && m.getIntValue("pageType") == pageType) {
                // The module is copied before sorting, so the order of positionList in data stays
                // as loaded.
                JSONObject block = copy(m);
                // Every matching module needs a positionList array, since the array is handed
                // straight to sort.
                Collections.sort(block.getJSONArray("positionList"), BY_SORT_ORDER);
                out.add(block);
            }
        }
        // Blocks are ordered by their own sortOrder, and the positions inside each block are
        // ordered by theirs.
        Collections.sort(out, BY_SORT_ORDER);
        return ok(out);
    }

    /**
     * Only a logged-in member may validate, but the member is not otherwise used.
     */
    private JSONObject o2oValidate(Req r) {
        if (me(r) == null) {
            return needLogin();
        }
        JSONObject activity = find("o2oActivities", "id", r.l("id", -1));
        if (activity == null) {
            return fail(-1, "活动不存在");
        }
        // The validate string must equal the activity's exactly.
        if (!activity.getString("validate").equals(r.p("validate"))) {
            return fail(-1, "活动验证码不正确");
        }
        // The store check runs only when both the request and the activity name a store.
        if (r.has("storeId") && activity.containsKey("storeId") && activity.getLongValue("storeId") != r.l("storeId", 0)) {
            return fail(-1, "该门店未参加此活动");
        }
        return env(0, true, "验证成功");
    }

    // ---------------------------------------------------------------- members (member host)

    private JSONObject newMember(String phone, String password) {
        // validate is a random number from 1000 to 9999, password is null for members created by
        // fast login, and msgConfig starts empty to hold each member's settings by config id.
        JSONObject m = obj("id", nextMemberId++, "cellPhone", phone, "password", password, "nickName", "",
                "photoUrl", "", "validate", 1000 + rnd.nextInt(9000), "registerTime", System.currentTimeMillis(),
                "fansCount", 0, "favorCount", 0, "msgConfig", new JSONObject());
        // put replaces any member with the same phone, so callers check members first.
        members.put(phone, m);
        return m;
    }

    /**
     * Removes the member's token from both the member and the index, so me() stops accepting it.
     */
    void revokeToken(JSONObject m) {
        String old = (String) m.remove("token");
        if (old != null) {
            byToken.remove(old);
        }
    }

    /**
     * Revokes the previous token first, so logging in again ends the earlier session.
     */
    private String issueToken(JSONObject m) {
        revokeToken(m);
        // A random UUID without dashes gives 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        m.put("token", token);
        byToken.put(token, m);
        return token;
    }

    private JSONObject loginData(JSONObject m) {
        JSONObject d = obj("id", m.getLongValue("id"), "validate", m.getIntValue("validate"),
                "cellPhone", m.getString("cellPhone"), "nickName", m.getString("nickName"),
                "token", m.getString("token"), "registerTime", m.getLongValue("registerTime"));
        String pwd = m.getString("password");
        // Digits only or letters only gives 1, letters and digits gives 2, anything else gives 3,
        // and no password gives 0; e.g. "123456" → 1, "abc123" → 2, "abc_123" → 3.
        int level = pwd == null ? 0 : (pwd.matches("\\d+") || pwd.matches("[a-zA-Z]+") ? 1 : pwd.matches("[a-zA-Z0-9]+") ? 2 : 3);
        d.put("loginPwdLevel", level);
        d.put("socialProfile", obj("photoUrl", m.getString("photoUrl"), "wechatId", null));
        return d;
    }

    private static boolean validPhone(String phone) {
        // Exactly 11 digits with a leading 1, e.g. "13800000000".
        return phone != null && phone.matches("1\\d{10}");
    }

    private JSONObject sendCode(Req r, String purpose) {
        String phone = r.p("cellPhone");
        if (!validPhone(phone)) {
            return fail(-1, "手机号格式不正确");
        }
        boolean registered = members.containsKey(phone);
        // Register and reset requests must carry REGI_CODE; login code requests need nothing
        // extra.
        if (!"login".equals(purpose) && !REGI_CODE.equals(r.p("regiCode"))) {
            return fail(-1, "请求无效");
        }
        // The -11 and -12 codes separate "already registered" from "not yet registered".
        if ("register".equals(purpose) && registered) {
            return fail(-11, "该手机号已注册，请直接登录");
        }
        if ("reset".equals(purpose) && !registered) {
            return fail(-12, "该手机号尚未注册");
        }
        // smsVoiceType "1" selects voice; any other value, or none, means SMS.
        String kind = "1".equals(r.p("smsVoiceType")) ? "voice" : "SMS";
        // Six digits with leading zeros kept, e.g. 42 becomes "000042".
        String code = String.format("%06d", rnd.nextInt(1000000));
        JSONObject c = obj("code", code, "kind", kind, "purpose", purpose, "time", System.currentTimeMillis(),
                "used", false);
        codes.put(phone, c);
        // The code is only printed to standard output; nothing here sends it anywhere.
        System.out.println("[backend] " + kind + " code for " + phone + " (" + purpose + "): " + code);
        return env(0, true, "voice".equals(kind) ? "语音验证码已发送，请注意接听" : "验证码已发送");
    }

    /** Checks the last code sent to the phone and uses it up. */
    private boolean takeCode(String phone, String code) {
        // Fails on a missing entry, a used code, a different code or an expired one; a code that
        // passes is marked used, so it works only once.
        JSONObject c = phone == null ? null : codes.get(phone);
        if (c == null || c.getBooleanValue("used") || !c.getString("code").equals(code)
                || System.currentTimeMillis() - c.getLongValue("time") > CODE_LIFETIME_MS) {
            return false;
        }
        c.put("used", true);
        return true;
    }

    /**
     * The city is stored only when defaultCityId is sent, so an earlier choice survives a login
     * without it.
     */
    private void applyCity(JSONObject m, Req r) {
        if (r.has("defaultCityId")) {
            m.put("cityId", r.l("defaultCityId", 0));
        }
    }

    private JSONObject login(Req r) {
        String phone = r.p("cellPhone");
        if (!validPhone(phone)) {
            return fail(-1, "手机号格式不正确");
        }
        JSONObject m = members.get(phone);
        // Members made by fast login have a null password and so can never log in here.
        if (m == null || m.getString("password") == null || !m.getString("password").equals(r.p("password"))) {
            return fail(-1, "手机号或密码错误");
        }
        applyCity(m, r);
        // Only the token changes on login; the password and the code store are left alone.
        issueToken(m);
        return ok(loginData(m));
    }

    /**
     * A login by code that creates the account if the phone is new.
     */
    private JSONObject fastLogin(Req r) {
        String phone = r.p("cellPhone");
        if (!validPhone(phone)) {
            return fail(-1, "手机号格式不正确");
        }
        // The verification code arrives in the password parameter.
        if (!takeCode(phone, r.p("password"))) {
            return fail(-1, "验证码错误或已失效");
        }
        JSONObject m = members.get(phone);
        if (m == null) {
            // A new account created here has no password, so loginData gives it level 0.
            m = newMember(phone, null);
            m.put("sourceType", r.i("sourceType", 0));
        }
        applyCity(m, r);
        issueToken(m);
        return ok(loginData(m));
    }

    /**
     * The code is checked last, so a request rejected for phone, duplicate or password length
     * leaves the code unused.
     */
    private JSONObject register(Req r) {
        String phone = r.p("cellPhone");
        String password = r.p("password");
        if (!validPhone(phone)) {
            return fail(-1, "手机号格式不正确");
        }
        if (members.containsKey(phone)) {
            return fail(-1, "该手机号已注册");
        }
        if (password == null || password.length() < 6) {
            return fail(-1, "密码至少6位");
        }
        // takeCode does not check purpose, so a code sent for login or reset is accepted here too.
        if (!takeCode(phone, r.p("code"))) {
            return fail(-1, "验证码错误或已失效");
        }
        JSONObject m = newMember(phone, password);
        m.put("sourceType", r.i("sourceType", 0));
        if (r.has("sourceShopId")) {
            m.put("sourceShopId", r.l("sourceShopId", 0));
        }
        applyCity(m, r);
        issueToken(m);
        return ok(loginData(m));
    }

    /**
     * Unlike the other member calls, this one does not check the phone format, but the phone must
     * belong to an existing member.
     */
    private JSONObject forgetPwd(Req r) {
        String phone = r.p("cellPhone");
        String password = r.p("password");
        JSONObject m = phone == null ? null : members.get(phone);
        if (m == null) {
            return fail(-1, "该手机号尚未注册");
        }
        if (password == null || password.length() < 6) {
            return fail(-1, "密码至少6位");
        }
        if (!takeCode(phone, r.p("code"))) {
            return fail(-1, "验证码错误或已失效");
        }
        // The password changes but the current token stays valid.
        m.put("password", password);
        return env(0, true, "密码已修改");
    }

    /**
     * Needs a valid token and returns a new one as the data string; the old token stops working.
     */
    private JSONObject refreshToken(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return fail(-1, "登录已失效，请重新登录");
        }
        return ok(issueToken(m));
    }

    /**
     * The URL is stored as given; imToken later makes a relative one absolute through imageAbs.
     */
    private JSONObject updatePhoto(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        if (!r.has("imageUrl")) {
            return fail(-1, "缺少头像地址");
        }
        m.put("photoUrl", r.p("imageUrl"));
        return ok(null);
    }

    // ---------------------------------------------------------------- messages (item host) and IM

    void addMessage(JSONObject member, int code, String title, String content, long objectId) {
        // createTime is the moment of the call, so seeded messages all share roughly the server's
        // start time.
        JSONObject msg = obj("id", nextMessageId++, "memberId", member.getLongValue("id"), "messageCode", code,
                "title", title, "content", content, "objectId", objectId, "createTime", System.currentTimeMillis());
        messages.add(msg);
    }

    /**
     * Rows come from data's messageConfigs; a member's own setting, keyed by the config id as a
     * string, overrides the row's isReceive.
     */
    private JSONObject msgConfig(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONObject settings = m.getJSONObject("msgConfig");
        JSONArray out = new JSONArray();
        for (JSONObject c : list("messageConfigs")) {
            JSONObject row = copy(c);
            // body is sent as a JSON string, not as an object.
            row.put("body", JSON.toJSONString(c.get("body")));
            String id = c.getString("id");
            // Settings are looked up by the id as a string, matching the key that msgConfigUpdate
            // writes.
            if (settings.containsKey(id)) {
                row.put("isReceive", settings.getBooleanValue(id));
            }
            out.add(row);
        }
        return ok(out);
    }

    private JSONObject msgConfigUpdate(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        // The default -1 fails the lookup in find below.
        long id = r.l("fkMessageConfigId", -1);
        if (find("messageConfigs", "id", id) == null || !r.has("isReceive")) {
            return fail(-1, "消息设置不存在");
        }
        // Boolean.parseBoolean treats anything other than "true" (in any case) as false.
        m.getJSONObject("msgConfig").put(String.valueOf(id), Boolean.parseBoolean(r.p("isReceive")));
        return ok(null);
    }

    /**
     * With single set, only the member's message with the given id goes; otherwise every message
     * of the member goes.
     */
    private JSONObject deleteMessages(Req r, boolean single) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        int removed = 0;
        for (Iterator<JSONObject> it = messages.iterator(); it.hasNext(); ) {
            JSONObject msg = it.next();
            // Only the calling member's messages are ever removed.
            if (msg.getLongValue("memberId") == m.getLongValue("id") && (!single || msg.getLongValue("id") == r.l("id", -1))) {
                it.remove();
                removed++;
            }
        }
        // Deleting all returns ok with a count of 0 when the member has none, but deleting one
        // that isn't found fails.
        if (single && removed == 0) {
            return fail(-1, "消息不存在");
        }
        return ok(removed);
    }

    private JSONObject queryMessages(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        List<JSONObject> mine = new ArrayList<>();
        // Walking backwards lists the newest messages first, since addMessage appends.
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject msg = messages.get(i);
            if (msg.getLongValue("memberId") == m.getLongValue("id")
                    && (!r.has("messageCode") || msg.getIntValue("messageCode") == r.i("messageCode", 0))) {
                mine.add(copy(msg));
            }
        }
        // A pageCount of 0, the default, returns every match.
        return ok(page(mine, r.i("startNum", 0), r.i("pageCount", 0)));
    }

    /**
     * The token is the URL-safe Base64 of the member id, without padding, so the same member
     * always gets the same token.
     */
    private JSONObject imToken(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONObject d = new JSONObject(true);
        // the IM stand-in's token scheme: URL-safe Base64 (no padding) of the user id, which it reads back
        String userId = String.valueOf(m.getLongValue("id"));
        d.put("token", Base64.getUrlEncoder().withoutPadding().encodeToString(userId.getBytes(StandardCharsets.UTF_8)));
        d.put("userId", userId);
        String nick = m.getString("nickName");
        // Falls back to the phone number when the nickname is null or empty.
        d.put("name", nick == null || nick.isEmpty() ? m.getString("cellPhone") : nick);
        // An empty photoUrl stays empty and an absolute one is kept as it is.
        d.put("portraitUri", imageAbs(m.getString("photoUrl")));
        return ok(d);
    }

    // ---------------------------------------------------------------- products, fitting room (item host)

    private static final Map<String, String> ORDER_COLUMNS = new HashMap<>();

    static {
        // Maps the request's column names to product fields; names not listed here are ignored
        // when sorting.
        ORDER_COLUMNS.put("item_heat", "heat");
        ORDER_COLUMNS.put("sold_qty", "soldQty");
        ORDER_COLUMNS.put("start_time", "startTime");
        ORDER_COLUMNS.put("price", "price");
    }

    /** Product listing: filtered by source, sorted by orderColumn ("col dir,col dir") and paged. */
    private JSONObject listing(Req r) {
        // Products are taken in data order, which decides the order of ties after sorting.
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : list("products")) {
            JSONArray sources = p.getJSONArray("source");
            // With a source parameter, a product must list that number in its source array, and
            // one without the array is dropped.
            if (!r.has("source") || (sources != null && sources.contains(r.i("source", 0)))) {
                found.add(p);
            }
        }
        final List<String[]> order = new ArrayList<>();
        // Without orderColumn the sort is by start_time.
        String columns = r.has("orderColumn") ? r.p("orderColumn") : "start_time";
        for (String part : columns.split(",")) {
            // E.g. "price asc,sold_qty" gives [price, asc] and then [soldQty, orderType or
            // "desc"].
            String[] words = part.trim().split("\\s+");
            String field = ORDER_COLUMNS.get(words[0]);
            if (field != null) {
                // A column's own direction wins; otherwise orderType applies, and then "desc".
                String dir = words.length > 1 ? words[1] : r.has("orderType") ? r.p("orderType") : "desc";
                order.add(new String[]{field, dir});
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                for (String[] o : order) {
                    // Values are compared as doubles, with missing fields read as 0.
                    int c = Double.compare(a.getDoubleValue(o[0]), b.getDoubleValue(o[0]));
                    if (c != 0) {
                        // Only "asc", in any case, sorts upward; every other direction sorts
                        // downward.
                        return "asc".equalsIgnoreCase(o[1]) ? c : -c;
                    }
                }
                // Collections.sort is stable, so products equal on every key keep their data
                // order.
                return 0;
            }
        });
        JSONArray out = new JSONArray();
        // The default page holds 16 products.
        for (JSONObject p : page(found, r.i("startNum", 0), r.i("pageCount", 16))) {
            out.add(obj("id", p.getLongValue("id"), "imageUrl", p.getString("imageUrl"),
                    "originalPrice", p.getDoubleValue("originalPrice"), "price", p.getDoubleValue("price"),
                    "productName", p.getString("productName"), "storeId", p.getLongValue("storeId")));
        }
        return ok(out);
    }

    private JSONObject querySku(Req r) {
        // The product must have a skus array, since it is read without a null check.
        JSONObject p = product(r.l("activityProductId", -1));
        if (p == null) {
            return fail(-1, "商品不存在或未绑定");
        }
        JSONArray out = new JSONArray();
        JSONArray skus = p.getJSONArray("skus");
        // SKU ids are sent as ints.
        for (int i = 0; i < skus.size(); i++) {
            JSONObject s = skus.getJSONObject(i);
            out.add(obj("id", s.getIntValue("id"), "skuAttrMap", copy(s.getJSONObject("attrs")),
                    "state", offShelf(p, s) ? "2" : "1"));
        }
        return ok(out);
    }

    /**
     * The SKU must already carry the product key that sku() writes.
     */
    JSONObject addFitting(JSONObject member, JSONObject sku, String imageUrl, long createTime) {
        JSONObject f = obj("id", nextFittingId++, "memberId", member.getLongValue("id"),
                "skuId", sku.getLongValue("id"), "productId", sku.getLongValue("product"), "imageUrl", imageUrl,
                "createTime", createTime);
        fittings.add(f);
        return f;
    }

    /** A fitting record as FittingRoomVo.Data, with the product's current state. */
    private JSONObject fittingView(JSONObject f) {
        // Both the product and the SKU must still exist in data, since their fields are read
        // without null checks.
        JSONObject p = product(f.getLongValue("productId"));
        JSONObject s = sku(f.getLongValue("skuId"));
        // mallActivityProductState is "offshelf" when the product is onshelf but the SKU's state
        // is "2", and otherwise the product's own state, e.g. product "deleted" stays "deleted".
        JSONObject v = obj("id", f.getLongValue("id"), "type", 4, "fkStoreId", p.getLongValue("storeId"),
                "fkProductSkuId", s.getLongValue("id"), "fkMallActivityProductId", p.getLongValue("id"),
                "fkMemberId", f.getLongValue("memberId"), "name", p.getString("productName"),
                "brandName", p.getString("brandName"), "skuAttributeStr", attrText(s),
                "imageUrl", f.getString("imageUrl"), "createTime", String.valueOf(f.getLongValue("createTime")),
                "price", p.getBigDecimal("price"), "originalPrice", p.getBigDecimal("originalPrice"),
                "fittingPrice", p.getBigDecimal("price"), "state", p.getString("state"),
                "mallActivityProductState", offShelf(p, s) && "onshelf".equals(p.getString("state")) ? "offshelf" : p.getString("state"),
                "activityId", p.getLongValue("activityId"), "isCoupon", p.getBooleanValue("isCoupon"),
                "fkCounterId", 0, "fkCategoryId", 0, "categoryImgUrl", "");
        return v;
    }

    /**
     * Returns the stored records themselves, newest createTime first; records with equal times put
     * the higher id first.
     */
    List<JSONObject> fittingsOf(JSONObject member) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : fittings) {
            if (f.getLongValue("memberId") == member.getLongValue("id")) {
                mine.add(f);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime"));
                return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return mine;
    }

    private JSONObject queryFittings(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONArray out = new JSONArray();
        // The default page holds 10 records.
        for (JSONObject f : page(fittingsOf(m), r.i("startNum", 0), r.i("pageCount", 10))) {
            out.add(fittingView(f));
        }
        return ok(out);
    }

    private JSONObject deleteFittings(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        List<Long> ids = new ArrayList<>();
        // Repeated ids parameters and bracketed lists are both accepted, e.g. "[3, 5]" and "7"
        // give 3, 5 and 7; a part that is not a number throws NumberFormatException out of handle.
        for (String value : r.all("ids")) {
            for (String id : value.replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!id.isEmpty()) {
                    ids.add(Long.parseLong(id));
                }
            }
        }
        int removed = 0;
        for (Iterator<JSONObject> it = fittings.iterator(); it.hasNext(); ) {
            JSONObject f = it.next();
            // Only the caller's own records are removed, and ids of other members' records are
            // ignored.
            if (f.getLongValue("memberId") == m.getLongValue("id") && ids.contains(f.getLongValue("id"))) {
                it.remove();
                removed++;
            }
        }
        // Fails when nothing was removed, including when no ids were sent.
        return removed == 0 ? fail(-1, "试衣记录不存在") : ok(null);
    }

    private JSONObject addFittingRecord(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        // Unparseable JSON is treated the same as missing JSON.
        JSONObject in;
        try {
            in = JSON.parseObject(r.p("mallProductToFittingAllJson"));
        } catch (Exception e) {
            in = null;
        }
        if (in == null || in.getString("imageUrl") == null || in.getString("imageUrl").isEmpty()) {
            return fail(-1, "参数错误");
        }
        JSONObject sku = sku(in.getLongValue("fkProductSkuId"));
        // The SKU must belong to the product the client names.
        if (sku == null || sku.getLongValue("product") != in.getLongValue("fkMallActivityProductId")) {
            return fail(-1, "商品不存在");
        }
        JSONObject p = product(sku.getLongValue("product"));
        if (offShelf(p, sku)) {
            return fail(-1, "商品已下架");
        }
        // Code 555 marks an out-of-stock SKU; preOrder uses it for a short stock as well.
        if (sku.getIntValue("stock") <= 0) {
            return fail(555, "所选规格无货");
        }
        JSONObject f = addFitting(m, sku, in.getString("imageUrl"), System.currentTimeMillis());
        // Both ids are sent as ints.
        return ok(obj("fittingId", f.getIntValue("id"), "storeId", p.getIntValue("storeId")));
    }

    // ---------------------------------------------------------------- orders (order host)

    JSONObject addOrder(JSONObject member, long id, int amount, String title, String state) {
        // payRequests collects the type of each pay call that still needed payment.
        JSONObject o = obj("id", id, "memberId", member.getLongValue("id"), "amount", amount, "title", title,
                "state", state == null ? "waiting" : state, "payRequests", new JSONArray());
        orders.add(o);
        return o;
    }

    /**
     * Only checks that the caller is logged in; no order is created here, and the cart row comes
     * back under data.shopCartList.
     */
    private JSONObject preOrder(Req r) {
        if (me(r) == null) {
            return needLogin();
        }
        JSONObject p = product(r.l("activityProductId", -1));
        JSONObject sku = sku(r.l("skuId", -1));
        if (p == null || sku == null || sku.getLongValue("product") != p.getLongValue("id")) {
            return fail(-1, "商品不存在");
        }
        if (offShelf(p, sku)) {
            return fail(-2, "商品已下架");
        }
        // E.g. with stock 2, quantity 3 fails with 555, and quantity 0 fails too.
        int quantity = r.i("quantity", 1);
        if (quantity <= 0 || sku.getIntValue("stock") < quantity) {
            return fail(555, "库存不足");
        }
        JSONObject store = store(p.getLongValue("storeId"));
        // price is read as a BigDecimal and must be present; toPlainString keeps its scale, e.g.
        // 99.00 stays "99.00".
        JSONObject cart = obj("source", r.i("source", 1), "activityProductId", p.getIntValue("id"),
                "skuId", sku.getIntValue("id"), "quantity", quantity, "fkStoreId", p.getIntValue("storeId"),
                "storeName", store == null ? "" : store.getString("name"), "brandName", p.getString("brandName"),
                "productName", p.getString("productName"), "attrSku", attrText(sku),
                "price", p.getBigDecimal("price").toPlainString(), "originalPrice", p.getIntValue("originalPrice"),
                "remainQty", sku.getIntValue("stock"), "imageUrl", p.getString("imageUrl"),
                "productState", p.getString("state"));
        JSONObject d = new JSONObject(true);
        d.put("shopCartList", cart);
        JSONObject o = ok(d);
        // secKey is a random number from 0 to 999999, placed beside data on the envelope rather
        // than inside it.
        o.put("secKey", rnd.nextInt(1000000));
        return o;
    }

    JSONObject order(long id) {
        for (JSONObject o : orders) {
            if (o.getLongValue("id") == id) {
                return o;
            }
        }
        return null;
    }

    /**
     * The order must belong to the caller; type 9 returns a params object and type 11 a
     * respReserved string.
     */
    private JSONObject pay(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONObject order = order(r.l("orderId", -1));
        if (order == null || order.getLongValue("memberId") != m.getLongValue("id")) {
            return fail(-1, "订单不存在");
        }
        int type = r.i("type", 0);
        // Only types 9 and 11 are accepted.
        if (type != 9 && type != 11) {
            return fail(-1, "不支持的支付方式");
        }
        // needPay is false only for an order in state "paid", and then neither params nor
        // respReserved is added.
        JSONObject d = obj("success", true, "amount", order.getIntValue("amount"),
                "needPay", !"paid".equals(order.getString("state")));
        // Nothing here changes the order's state; the request type is only recorded in
        // payRequests.
        if (d.getBooleanValue("needPay")) {
            order.getJSONArray("payRequests").add(type);
            String nonce = Long.toHexString(rnd.nextLong());
            if (type == 9) {
                JSONObject params = obj("appId", "wx-local-app", "partnerid", "1900000001",
                        "prepayid", "wx" + order.getLongValue("id") + System.currentTimeMillis(),
                        "packageValue", "Sign=WXPay", "noncestr", nonce,
                        "timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is the upper-case MD5 of the params JSON as built so far, before the
                // sign key is added.
                params.put("sign", md5(params.toJSONString()).toUpperCase());
                d.put("params", params);
            } else {
                // amount is divided by 100 and printed with two decimals, e.g. 12345 becomes
                // "123.45".
                String info = "partner=\"2088000000000001\"&out_trade_no=\"" + order.getLongValue("id") + "\"&subject=\""
                        + order.getString("title") + "\"&total_fee=\"" + String.format("%.2f", order.getIntValue("amount") / 100.0)
                        + "\"&nonce=\"" + nonce + "\"";
                // This sign is the lower-case MD5 of the info string, followed by sign_type.
                d.put("respReserved", info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"");
            }
        }
        return ok(d);
    }

    private JSONObject waitings(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        int n = 0;
        for (JSONObject o : orders) {
            // Counts only orders in state "waiting", the default that addOrder gives.
            if (o.getLongValue("memberId") == m.getLongValue("id") && "waiting".equals(o.getString("state"))) {
                n++;
            }
        }
        return ok(n);
    }

    // ---------------------------------------------------------------- buyer shows (show host)

    List<JSONObject> showsOf(JSONObject member) {
        // Returns the stored shows of the member in the order they were added.
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : shows) {
            if (s.getLongValue("memberId") == member.getLongValue("id")) {
                mine.add(s);
            }
        }
        return mine;
    }

    private JSONObject showCount(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        // Only the show count is computed; fans and favors are the member's stored numbers.
        return ok(obj("buyerShowCount", showsOf(m).size(), "fansCount", m.getIntValue("fansCount"),
                "favorCount", m.getIntValue("favorCount")));
    }

    /**
     * Finds a fitting record only when it belongs to that member, so another member's id gives
     * null.
     */
    private JSONObject fittingOf(JSONObject m, long id) {
        for (JSONObject f : fittings) {
            if (f.getLongValue("id") == id && f.getLongValue("memberId") == m.getLongValue("id")) {
                return f;
            }
        }
        return null;
    }

    private JSONObject showStore(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONObject f = fittingOf(m, r.l("fittingItemId", -1));
        if (f == null) {
            return fail(-1, "试衣记录不存在");
        }
        JSONObject p = product(f.getLongValue("productId"));
        JSONObject store = store(p.getLongValue("storeId"));
        // The store name falls back to the product's storeName, and the counter name falls back to
        // the brand name.
        return ok(obj("storeName", store == null ? p.getString("storeName") : store.getString("name"),
                "counterName", p.getString("counterName") == null ? p.getString("brandName") : p.getString("counterName")));
    }

    private JSONObject addShow(Req r) {
        JSONObject m = me(r);
        if (m == null) {
            return needLogin();
        }
        JSONObject f = fittingOf(m, r.l("fittingItemId", -1));
        if (f == null) {
            return fail(-1, "试衣记录不存在");
        }
        JSONArray images;
        try {
            // A string that isn't a JSON array gives null and fails as "no images".
            images = JSON.parseArray(r.p("imageListStr"));
        } catch (Exception e) {
            images = null;
        }
        // Between 1 and 9 images are accepted.
        if (images == null || images.isEmpty()) {
            return fail(-1, "请至少上传一张图片");
        }
        if (images.size() > 9) {
            return fail(-1, "最多上传9张图片");
        }
        // Missing content becomes "", so the topic search below works on an empty string.
        String content = r.p("content") == null ? "" : r.p("content");
        JSONObject show = obj("id", nextShowId++, "memberId", m.getLongValue("id"),
                "fittingItemId", f.getLongValue("id"), "images", images, "content", content,
                "createTime", System.currentTimeMillis());
        shows.add(show);
        // a topic is named in the text as #name#
        for (JSONObject topic : list("topics")) {
            if (content.contains("#" + topic.getString("name") + "#")) {
                topic.put("showCount", topic.getIntValue("showCount") + 1);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("id", show.getLongValue("id"));
        return ok(d);
    }

    private JSONObject topTopics(Req r) {
        // The list is a new one, so sorting leaves data's order alone.
        List<JSONObject> topics = new ArrayList<>(list("topics"));
        Collections.sort(topics, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.getIntValue("showCount"), a.getIntValue("showCount"));
            }
        });
        // Most shows first, with ties in data order because the sort is stable; 9 topics are
        // returned by default.
        return ok(copy(page(topics, 0, r.i("pageCount", 9))));
    }

    // ---------------------------------------------------------------- cross-border channel (midway host)

    private JSONObject crossBorderInit(Req r) {
        // Only a cityId found in data's cities passes; a missing one is read as -1.
        if (find("cities", "id", r.l("cityId", -1)) == null) {
            return fail(-1, "当前城市暂未开通");
        }
        // The data file must hold crossBorder.init, since it is read without a null check.
        return ok(copy(data.getJSONObject("crossBorder").getJSONArray("init")));
    }

    /** Page n (from 1) of a list; the last control carries the next page's URL in prop.httpUrl. */
    private JSONObject crossBorderPage(String key, int n) {
        // crossBorder.pages must exist, but an unknown key only fails this request.
        JSONArray pages = data.getJSONObject("crossBorder").getJSONObject("pages").getJSONArray(key);
        if (pages == null) {
            return fail(-1, "页面不存在");
        }
        // A page out of range is a success with an empty array, so clients simply stop.
        if (n < 1 || n > pages.size()) {
            return ok(new JSONArray());
        }
        // Work is done on a copy, so expandControl's writes never reach data.
        JSONArray controls = copy(pages.getJSONArray(n - 1));
        for (int i = 0; i < controls.size(); i++) {
            expandControl(controls.getJSONObject(i));
        }
        // E.g. key k, page 1 of 3: the last control gets base + "/midway/overseas/page/k?page=2";
        // on page 3 the key is removed.
        if (!controls.isEmpty()) {
            JSONObject last = controls.getJSONObject(controls.size() - 1);
            JSONObject prop = last.getJSONObject("prop");
            if (prop == null) {
                prop = new JSONObject(true);
                last.put("prop", prop);
            }
            if (n < pages.size()) {
                prop.put("httpUrl", base + "/midway/overseas/page/" + key + "?page=" + (n + 1));
            } else {
                prop.remove("httpUrl");
            }
        }
        return ok(controls);
    }

    /**
     * Controls without a data object are left as they are.
     */
    private void expandControl(JSONObject control) {
        JSONObject d = control.getJSONObject("data");
        if (d == null) {
            return;
        }
        // Offsets are milliseconds from now, e.g. startOffset -60000 means the event started a
        // minute ago; the offsets are then removed so only absolute times are sent.
        if ("secKill".equals(control.getString("name"))) {
            long now = System.currentTimeMillis();
            d.put("serverTime", now);
            d.put("startTime", now + d.getLongValue("startOffset"));
            d.put("endTime", now + d.getLongValue("endOffset"));
            d.remove("startOffset");
            d.remove("endOffset");
        }
        // A single product reference replaces the whole data object, using the control's index.
        if (d.containsKey("product")) {
            control.put("data", productItem(d, control.getIntValue("index")));
        }
        // Each item's index is its position in the items array.
        JSONArray items = d.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).containsKey("product")) {
                items.set(i, productItem(items.getJSONObject(i), i));
            }
        }
    }

    /** A {"product": id, ...} reference filled in with the product's fields. */
    private JSONObject productItem(JSONObject ref, int index) {
        // An unknown product id gives an item made only of the reference's other keys.
        JSONObject p = product(ref.getLongValue("product"));
        JSONObject item = new JSONObject(true);
        if (p != null) {
            JSONObject store = store(p.getLongValue("storeId"));
            item.put("id", p.getLongValue("id"));
            item.put("title", p.getString("productName"));
            item.put("imageUrl", imageAbs(p.getString("imageUrl")));
            item.put("price", p.getDoubleValue("price"));
            item.put("originalPrice", p.getDoubleValue("originalPrice"));
            item.put("soldQty", p.getLongValue("soldQty"));
            item.put("promotion", p.getString("promotion"));
            item.put("clickUrl", base + "/product/detail.html?id=" + p.getLongValue("id"));
            item.put("storeId", p.getLongValue("storeId"));
            item.put("storeName", store == null ? p.getString("storeName") : store.getString("name"));
            item.put("countryName", p.getString("countryName"));
            item.put("countryImageUrl", imageAbs(p.getString("countryImageUrl")));
            item.put("clickIndex", index);
            item.put("mallClickIndex", index);
            item.put("bk", "p" + p.getLongValue("id"));
            // The index is printed 1-based with two digits, e.g. index 0 gives
            // "06.seaamoy.prod.01.00000".
            item.put("scp", String.format("06.seaamoy.prod.%02d.00000", index + 1));
        }
        // The reference's other keys are copied last, so they override fields taken from the
        // product.
        for (Map.Entry<String, Object> e : ref.entrySet()) {
            if (!"product".equals(e.getKey())) {
                item.put(e.getKey(), e.getValue());
            }
        }
        return item;
    }

    // ---------------------------------------------------------------- update host

    private JSONObject updateQuery(Req r) {
        // validity is always true, and update stays false unless a newer version is found; data
        // must hold an update object with pkgName.
        JSONObject u = data.getJSONObject("update");
        JSONObject o = obj("validity", true, "update", false);
        // msgCode is 2 for a missing parameter, 3 for an unknown package, 1 for up to date and 0
        // for a new version.
        if (!r.has("pkgName") || !r.has("versionCode")) {
            o.put("msgCode", 2);
            o.put("msg", "请求无效");
        } else if (!u.getString("pkgName").equals(r.p("pkgName"))) {
            o.put("msgCode", 3);
            o.put("msg", "应用不存在");
        } else if (r.l("versionCode", 0) >= u.getIntValue("versionCode")) {
            o.put("msgCode", 1);
            o.put("msg", "已是最新版本");
        } else {
            // apkSize and md5 are taken from the bytes Backend.apk() returns at the time of each
            // request.
            byte[] apk = Backend.apk();
            JSONObject d = obj("versionCode", u.getIntValue("versionCode"),
                    "versionName", u.getString("versionName"), "pkgName", u.getString("pkgName"),
                    "apkUrl", base + "/update/apk/" + u.getString("apkName"), "apkSize", apk.length,
                    "md5", Backend.md5(apk), "signedSHA1", u.getOrDefault("signedSHA1", ""), "forceUpdate", u.getBooleanValue("forceUpdate"),
                    "forceVersion", u.getIntValue("forceVersion"), "updateInfo", u.getString("updateInfo"));
            o.put("update", true);
            o.put("msgCode", 0);
            o.put("msg", "发现新版本");
            o.put("data", d);
        }
        return o;
    }
}

// Part of the replacement server standing in for the app's own servers: the membership API
// (members, sessions, verification codes, passwords, profiles) and the infrastructure API
// (articles, ads, versions, messages, member files, member feedback, activities).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.ReplacementServer.ApiError;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Req;
import server.ReplacementServer.Session;

import static server.ReplacementServer.m;

public class Membership {
    private final ReplacementServer s;
    private final Random random = new Random();
    /** Image captcha answers by "mobile|usage", and the last one per mobile. */
    private final Map<String, String> captchas = new HashMap<>(), lastCaptcha = new HashMap<>();
    /** SMS codes by "mobile|businessKind": {code, expiresAt}. */
    private final Map<String, Object[]> codes = new HashMap<>();
    public final List<Map<String, Object>> articles = new ArrayList<>(), categories = new ArrayList<>();
    public final List<Map<String, Object>> ads = new ArrayList<>(), activities = new ArrayList<>();
    public final List<Map<String, Object>> memberFeedbacks = new ArrayList<>();
    /** Latest app version {code, url, description, isMandatory}; null = the caller's own version is the latest. */
    public Map<String, Object> latestVersion;

    Membership(ReplacementServer s) { this.s = s; }

    void routes() {
        String M = "/membership", I = "/infra";
        s.on("POST", M + "/Members/SignedIn", this::signIn);
        s.on("POST", M + "/Members", this::register);
        s.on("POST PUT", M + "/PasswordRecoveries", this::recoverPassword);
        s.on("GET", M + "/MemberCredentials", r -> byAccount(r.q("code")) != null);
        s.on("GET", M + "/VeriCodes/Graphic", this::captchaImage);
        s.on("POST", M + "/VeriCodes", this::sendCode);
        s.on("GET", M + "/VeriCodes", r -> { checkCode(r.q("mobile") != null ? r.q("mobile") : r.q("email"), r.q("businessKind"), r.q("veriCode")); return null; });
        s.on("PUT POST", M + "/Me/Password", this::changePassword);
        s.on("GET", M + "/Me/Profile", r -> r.member().profile());
        s.on("PUT POST", M + "/Me/Profile", this::putProfile);
        s.on("POST PUT DELETE GET", M + "/Me/SignedOut", r -> { if (r.sessionId() != null) s.sessions.remove(r.sessionId()); return null; });
        s.on("GET", M + "/Articles", this::articles);
        s.on("GET", I + "/Articles", this::articles);
        s.on("GET", I + "/Articles/Categories", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : categories) if (r.q("ParentCode") == null || r.q("ParentCode").equals(c.get("parentCode"))) l.add(c);
            return ReplacementServer.page(l, (int) r.ql("skip", 0), (int) r.ql("take", 20));
        });
        s.on("GET", I + "/Activities", r -> ReplacementServer.page(activities, (int) r.ql("skip", 0), (int) r.ql("take", 20)));
        s.on("GET", I + "/ads", r -> m("items", adsFor(r.q("position"), r.q("cityCode"))));
        s.on("GET", I + "/AdGroups", r -> {
            Map<String, List<Map<String, Object>>> byPos = new java.util.LinkedHashMap<>();
            for (Map<String, Object> ad : adsFor(r.q("code"), r.q("cityCode"))) byPos.computeIfAbsent((String) ad.get("adPosition"), k -> new ArrayList<>()).add(ad);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byPos.entrySet()) items.add(m("adPosition", e.getKey(), "ads", e.getValue()));
            return m("items", items);
        });
        s.on("GET", I + "/Versions/Latest", r -> latestVersion != null ? latestVersion
                : m("code", r.q("version"), "url", "", "description", "", "isMandatory", false));
        s.on("GET", I + "/Messages", this::messages);
        s.on("GET", I + "/Messages/Stats", r -> {
            Member me = r.memberOrNull();
            int unread = 0;
            if (me != null) for (Map<String, Object> msg : me.messages) if (!(Boolean) msg.get("isRead")) unread++;
            return m("unreadQuantity", unread);
        });
        s.on("PUT", I + "/Messages", this::markRead);
        s.on("POST", I + "/MemberFiles", this::upload);
        s.on("GET", I + "/files/*", r -> {
            Object[] f = s.files.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (f == null) throw new ApiError(404, "No such file");
            return new Raw((String) f[0], (byte[]) f[1]);
        });
        s.on("POST", I + "/MemberFeedbacks", r -> {
            Member me = r.member();
            memberFeedbacks.add(m("memberId", me.id, "content", r.s("content"), "cityCode", r.s("cityCode"), "createdAt", ReplacementServer.iso(s.now())));
            return null;
        });
    }

    // ---- members and sessions -------------------------------------------------------------------

    Member newMember(String mobile, String password) {
        Member me = new Member();
        me.id = Long.parseLong(s.newId());
        me.mobile = mobile;
        me.password = password;
        me.nickname = mobile == null ? null : "User" + mobile.substring(Math.max(0, mobile.length() - 4));
        me.transactions.add(m("kind", "CreditPoint", "amount", me.creditPoint, "createdAt", ReplacementServer.iso(s.now()), "summary", "Initial credit"));
        s.members.put(me.id, me);
        return me;
    }

    Member byMobile(String mobile) {
        for (Member me : s.members.values()) if (me.mobile != null && me.mobile.equals(mobile)) return me;
        return null;
    }

    private Member byAccount(String account) {
        for (Member me : s.members.values()) if (account != null && (account.equals(me.mobile) || account.equalsIgnoreCase(me.email))) return me;
        return null;
    }

    /** A new session; a member's other sessions end (signed in elsewhere). */
    private Object session(Long memberId) {
        if (memberId != null) s.sessions.values().removeIf(x -> memberId.equals(x.memberId));
        Session ses = new Session(ReplacementServer.token(), memberId, s.now() + ReplacementServer.SESSION_TTL);
        s.sessions.put(ses.id, ses);
        Member me = memberId == null ? null : s.members.get(memberId);
        return m("sessionId", ses.id, "member", me == null ? null : m("isVerified", true, "profile", me.profile()));
    }

    String signInAs(Member me) { return (String) ((Map<?, ?>) session(me.id)).get("sessionId"); }

    private Object signIn(Req r) {
        String kind = r.s("kind");
        if ("AnonymousSignIn".equals(kind)) return session(null);
        if ("Renew".equals(kind)) {
            Session old = s.sessions.remove(r.s("sessionId"));
            if (old == null) throw new ApiError(412, "The session can't be renewed");
            return session(old.memberId);
        }
        Member me = byAccount(r.s("code"));
        if (me == null) throw new ApiError(423, "This account is not registered");
        if (!me.password.equals(r.s("password"))) throw new ApiError(424, "Wrong password");
        return session(me.id);
    }

    private Object register(Req r) {
        String mobile = r.s("code");
        checkCode(mobile, "SignUp", r.s("veriCode"));
        if (byAccount(mobile) != null) throw new ApiError(400, "This number is already registered");
        validPassword(r.s("password"));
        codes.remove(mobile + "|SignUp");
        return session(newMember(mobile, r.s("password")).id);
    }

    private Object recoverPassword(Req r) {
        String mobile = r.s("code");
        checkCode(mobile, "PasswordRecovery", r.s("veriCode"));
        Member me = byAccount(mobile);
        if (me == null) throw new ApiError(423, "This account is not registered");
        validPassword(r.s("password"));
        codes.remove(mobile + "|PasswordRecovery");
        me.password = r.s("password");
        return null;
    }

    private Object changePassword(Req r) {
        Member me = r.member();
        if (!me.password.equals(r.s("oldPassword"))) throw new ApiError(424, "The old password is wrong");
        String pw = r.s("newPassword");
        if (pw == null || !pw.equals(r.s("confirmPassword"))) throw new ApiError(400, "The new passwords differ");
        validPassword(pw);
        me.password = pw;
        return null;
    }

    private void validPassword(String pw) {
        if (pw == null || pw.length() < 6) throw new ApiError(400, "The password needs at least 6 characters");
    }

    private Object putProfile(Req r) {
        Member me = r.member();
        if (r.s("nickname") != null) me.nickname = r.s("nickname");
        if (r.s("portrait") != null) me.portrait = r.s("portrait");
        if (r.s("email") != null) me.email = r.s("email");
        return me.profile();
    }

    // ---- verification codes --------------------------------------------------------------------

    String captchaFor(String mobile) { return lastCaptcha.get(mobile); }

    private Object captchaImage(Req r) {
        String answer = String.format("%04d", random.nextInt(10000));
        captchas.put(r.q("target") + "|" + r.q("usage"), answer);
        lastCaptcha.put(r.q("target"), answer);
        return new Raw("image/png", Png.digits(answer, random));
    }

    private Object sendCode(Req r) {
        String mobile = r.s("mobile") != null ? r.s("mobile") : r.s("email"), kind = r.s("businessKind");
        String answer = captchas.get(mobile + "|" + kind);
        if (answer == null) throw new ApiError(434, "Please load the picture code first");
        if (!answer.equals(r.s("veriCode"))) throw new ApiError(435, "The picture code is wrong");
        if ("SignUp".equals(kind) && byAccount(mobile) != null) throw new ApiError(400, "This number is already registered");
        if ("PasswordRecovery".equals(kind) && byAccount(mobile) == null) throw new ApiError(423, "This account is not registered");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + kind, new Object[]{code, s.now() + 10 * 60 * 1000});
        s.sms.send(mobile, code);
        return null;
    }

    /** Checks an SMS code without using it up (sign-up and recovery send it again). */
    private void checkCode(String mobile, String kind, String code) {
        Object[] c = codes.get(mobile + "|" + kind);
        if (c == null || (Long) c[1] < s.now()) throw new ApiError(434, "The code has expired, please get a new one");
        if (!c[0].equals(code)) throw new ApiError(435, "The code is wrong");
    }

    // ---- infrastructure --------------------------------------------------------------------------

    private Object articles(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            if (r.q("Code") != null && !r.q("Code").equals(a.get("code"))) continue;
            if (r.q("CategoryCode") != null && !r.q("CategoryCode").equals(a.get("categoryCode"))) continue;
            if (r.q("CategoryId") != null && r.ql("CategoryId", -1) != (Long) a.get("categoryId")) continue;
            l.add(a);
        }
        return ReplacementServer.page(l, (int) r.ql("skip", 0), (int) r.ql("take", 20));
    }

    /** Adds an article under a category code (created on first use); returns it. */
    public Map<String, Object> addArticle(String categoryCode, String code, String title, String body) {
        synchronized (s) {
            Map<String, Object> cat = null;
            for (Map<String, Object> c : categories) if (c.get("code").equals(categoryCode)) cat = c;
            if (cat == null) categories.add(cat = m("id", Long.parseLong(s.newId()), "code", categoryCode, "name", categoryCode, "parentCode", "UserGuide"));
            Map<String, Object> a = m("id", Long.parseLong(s.newId()), "code", code, "title", title, "body", body,
                    "categoryId", cat.get("id"), "categoryCode", categoryCode);
            articles.add(a);
            return a;
        }
    }

    /** Adds an ad to a group code or position (e.g. "FlashbannerGroup", "RideFinishButton"); returns it. */
    public Map<String, Object> addAd(String group, String adPosition, String kind, String imageUrl, String target) {
        synchronized (s) {
            Map<String, Object> ad = m("id", s.newId(), "kind", kind, "position", adPosition, "adPosition", adPosition, "code", group,
                    "sortIndex", ads.size(), "availableFrom", ReplacementServer.iso(s.now() - 3600000L), "availableTo", ReplacementServer.iso(s.now() + 30L * 86400000L),
                    "data", m("imageUrl", imageUrl, "Link".equals(kind) ? "url" : "target", target, "title", adPosition, "header", true, "authorizedOnly", false,
                            "showQuantity", 0, "dailyShowQuantity", 0));
            ads.add(ad);
            return ad;
        }
    }

    private List<Map<String, Object>> adsFor(String codeOrPosition, String cityCode) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            if (codeOrPosition != null && !codeOrPosition.equals(ad.get("code")) && !codeOrPosition.equals(ad.get("adPosition"))) continue;
            if (cityCode != null && ad.get("cityCode") != null && !cityCode.equals(ad.get("cityCode"))) continue;
            l.add(ad);
        }
        return l;
    }

    /** Registers a newer version whose download the server serves; returns its url. */
    public String setLatestVersion(String code, String description, boolean mandatory, byte[] apk) {
        synchronized (s) {
            String url = s.storeFile("app-" + code + ".apk", "application/vnd.android.package-archive", apk);
            latestVersion = m("code", code, "url", url, "description", description, "isMandatory", mandatory);
            return url;
        }
    }

    /** Puts a message into the member's inbox; returns it. */
    public Map<String, Object> sendMessage(String mobile, String title, String content) {
        synchronized (s) {
            Member me = byMobile(mobile);
            Map<String, Object> msg = m("id", Long.parseLong(s.newId()), "isRead", false, "title", title, "content", content,
                    "createdAt", ReplacementServer.iso(s.now()));
            me.messages.add(0, msg);
            return msg;
        }
    }

    private Object messages(Req r) {
        Member me = r.memberOrNull();
        List<Map<String, Object>> l = new ArrayList<>();
        long lastId = r.ql("LastId", 0), take = r.ql("Take", 0) > 0 ? r.ql("Take", 0) : 20;
        if (me != null) {
            for (Map<String, Object> msg : me.messages) {
                if (r.q("IsRead") != null && !r.q("IsRead").equalsIgnoreCase(String.valueOf(msg.get("isRead")))) continue;
                if (lastId <= 0 || (Long) msg.get("id") < lastId) l.add(msg);
            }
        }
        return ReplacementServer.page(l, lastId > 0 ? 0 : (int) (r.ql("Skip", 0) * take), (int) take);
    }

    private Object markRead(Req r) {
        Member me = r.member();
        String ids = r.s("Ids");
        for (Map<String, Object> msg : me.messages) {
            if (ids == null || ids.equalsIgnoreCase("All") || ("," + ids.replace(" ", "") + ",").contains("," + msg.get("id") + ",")) msg.put("isRead", true);
        }
        return null;
    }

    /** multipart/form-data: each part is stored; the reply holds the url of the first. */
    private Object upload(Req r) {
        String ct = r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw new ApiError(400, "Expected multipart/form-data");
        byte[] sep = ("--" + ct.substring(bi + 9).replace("\"", "").trim()).getBytes();
        List<String> urls = new ArrayList<>();
        byte[] b = r.body;
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length, next = indexOf(b, sep, start);
            if (next < 0 || (b.length > start + 1 && b[start] == '-' && b[start + 1] == '-')) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(), start);
            if (head > 0 && head < next) {
                String headers = new String(b, start, head - start);
                int end = next;
                if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
                byte[] data = java.util.Arrays.copyOfRange(b, head + 4, end);
                int fi = headers.indexOf("filename=\"");
                String name = fi < 0 ? "file" : headers.substring(fi + 10, headers.indexOf('"', fi + 10));
                String type = name.toLowerCase().endsWith(".png") ? "image/png" : name.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                urls.add(s.storeFile(name, type, data));
            }
            at = next;
        }
        if (urls.isEmpty()) throw new ApiError(400, "No file in the upload");
        return m("url", urls.get(0));
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}

// Part of the replacement server standing in for the app's own servers: the bike API (user info,
// bikes, commands, orders with billing, stations, areas, settings, feedback, wallet, rewards).
package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import server.ReplacementServer.ApiError;
import server.ReplacementServer.Raw;
import server.ReplacementServer.Req;
import server.ReplacementServer.Status;

import static server.ReplacementServer.distance;
import static server.ReplacementServer.iso;
import static server.ReplacementServer.m;
import static server.ReplacementServer.num;

public class BikeApi {
    /** One rental: a reservation (Pending), a ride (Confirmed), then Completed or Cancelled. */
    public static class Order {
        public long id, memberId, bikeId, rewardingRidingId, fineId;
        public String bikeCode, billingCode, status, closedNotes;
        public int bikeKind, parkedInStation;
        public boolean isValidParking = true, shared, rewarded;
        public long createdAt, startedAt, completedAt, cancelledAt, willCompleteAt;
        public Map<String, Object> trip, bill, fine;
        public List<double[]> track = new ArrayList<>();
    }

    static final long RESERVE_SECONDS = 15 * 60;
    private final ReplacementServer s;
    private final Random random = new Random();
    public final Map<String, Map<String, Object>> bikes = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> payments = new LinkedHashMap<>();
    public final Map<String, Object> settings = new LinkedHashMap<>();
    public final List<Map<String, Object>> areas = new ArrayList<>(), scopes = new ArrayList<>(), stations = new ArrayList<>(),
            forbiddenAreas = new ArrayList<>(), rules = new ArrayList<>(), depositCards = new ArrayList<>(),
            seasonTickets = new ArrayList<>(), giftCards = new ArrayList<>(), categories = new ArrayList<>(),
            rewards = new ArrayList<>(), tracks = new ArrayList<>(), reports = new ArrayList<>(), refunds = new ArrayList<>();
    private final Map<String, Set<Long>> photoLikes = new HashMap<>();
    String lastPaymentId;

    BikeApi(ReplacementServer s) { this.s = s; }

    void routes() {
        String B = "/bike/api";
        s.on("GET", B + "/me", r -> userInfo(r.member()));
        s.on("PUT", B + "/me", this::putMe);
        s.on("POST", B + "/me/realnameverify", this::realNameVerify);
        s.on("POST", B + "/me/idverify", r -> {
            Member me = r.member();
            me.realName = r.s("realName"); me.idCardNo = r.s("idCardNo"); me.idKind = r.s("IdKind"); me.idPhotos = r.list("photoUrls");
            report("IdVerification", me, r.obj());
            return null;
        });
        s.on("POST", B + "/me/appeals", r -> report("Appeal", r.member(), r.obj()));
        s.on("PUT", B + "/AuthUnbind", r -> { r.member().jdCreditAuthStatus = "Unbound"; return null; });
        s.on("GET", B + "/Auth/JDCredit", r -> {
            String end = "Authorized".equals(r.member().jdCreditAuthStatus) ? "AuthSuccess" : "AuthFailure";
            return page("Credit authorisation", "Status: " + r.member().jdCreditAuthStatus + " <a href='" + s.baseUrl() + B + "/Auth/" + end + "'>OK</a>");
        });
        s.on("GET", B + "/Auth/*", r -> page("Credit authorisation", r.path.substring(r.path.lastIndexOf('/') + 1)));
        s.on("GET", B + "/Store/Home", r -> page("Points mall", "Your points: " + (long) r.member().bonusPoints));
        s.on("GET", B + "/payments/*", r -> {
            Map<String, Object> p = payments.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            return page("Payment", p == null ? "Unknown payment" : "Payment " + p.get("id") + ": " + p.get("status"));
        });
        s.on("GET", B + "/bikes", this::getBikes);
        s.on("PUT", B + "/bikes", this::putBike);
        s.on("POST", B + "/bikeCommands", this::command);
        s.on("POST", B + "/me/abnormities", r -> report("Abnormity", r.member(), r.obj()));
        s.on("POST", B + "/me/bikeTracks", this::track);
        s.on("POST", B + "/rentalPhotoLikes", r -> {
            photoLikes.computeIfAbsent(r.s("photoId", "id"), k -> new HashSet<>()).add(r.member().id);
            return null;
        });
        s.on("POST", B + "/me/rentalPhotos", r -> {
            Member me = r.member();
            Order o = r.s("orderId") != null ? order(me, r.s("orderId")) : lastOrder(me);
            if (o == null) throw new ApiError(400, "No ride to add a photo to");
            Map<String, Object> b = bikeById(o.bikeId);
            b.put("photoUrl", r.s("url"));
            b.put("photoId", s.newId());
            return null;
        });
        s.on("GET", B + "/rentalBillingRules", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> rule : rules) if (r.ql("kind", 0) == 0 || num(rule.get("bikeKind")) == r.ql("kind", 0)) l.add(rule);
            return m("items", l);
        });
        s.on("GET", B + "/rewardingRiding", r -> reward(r.ql("id", 0)));
        s.on("POST", B + "/rewardingRiding", this::claimReward);
        s.on("GET", B + "/bikestations", this::getStations);
        s.on("GET", B + "/businessScopes", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> sc : scopes) {
                boolean city = r.q("city") == null || r.q("city").equals(sc.get("city")) || r.q("city").equals(sc.get("cityCode"));
                if (city && (r.ql("franchiseeId", 0) <= 0 || num(sc.get("franchiseeId")) == r.ql("franchiseeId", 0))) l.add(m("points", sc.get("points")));
            }
            return m("items", l);
        });
        s.on("GET", B + "/forbiddenAreas", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : forbiddenAreas) {
                double[][] p = (double[][]) a.get("polygon");
                if (distance(p[0][0], p[0][1], r.qd("latitude", p[0][0]), r.qd("longitude", p[0][1])) < 5000) l.add(m("name", a.get("name"), "points", a.get("points")));
            }
            return m("items", l);
        });
        s.on("GET", B + "/area", r -> m("items", areas));
        s.on("GET", B + "/appsettings", r -> settings);
        s.on("POST", B + "/me/orders", r -> createOrder(r.member(), bikeOf(r), r.s("billingCode")));
        s.on("PUT", B + "/me/orders", this::modifyOrder);
        s.on("GET", B + "/me/orders", this::getOrders);
        s.on("PUT", B + "/me/sharedtrip", r -> {
            for (Order o : orders.values()) if (o.memberId == r.member().id && o.trip != null && String.valueOf(o.trip.get("id")).equals(r.s("id"))) { o.shared = true; return null; }
            throw new ApiError(400, "No such trip");
        });
        s.on("GET", B + "/depositCards", r -> m("count", depositCards.size(), "items", depositCards));
        s.on("POST", B + "/me/deposits", this::postDeposit);
        s.on("GET", B + "/me/deposits", r -> {
            Map<String, Object> p = payment(r.member(), r.q("id"));
            double amount = num(p.get("amount")), bonus = num(p.get("bonusAmount"));
            return m("status", p.get("status"), "amount", amount, "bonusAmount", bonus, "actualAmount", amount);
        });
        s.on("POST", B + "/bills", this::postBill);
        s.on("GET", B + "/bills", r -> m("status", payment(r.member(), r.q("id")).get("status")));
        s.on("POST", B + "/me/refunds", this::refund);
        s.on("GET", B + "/me/accountTransactions", r -> {
            Member me = r.member();
            List<Map<String, Object>> l = new ArrayList<>();
            String kind = r.q("kind"), dir = r.q("incomeAndExpensesKind");
            for (Map<String, Object> t : me.transactions) {
                double a = num(t.get("amount"));
                if ((kind == null || kind.equals(t.get("kind"))) && (dir == null || ("Income".equals(dir) ? a > 0 : a < 0))) l.add(t);
            }
            return ReplacementServer.page(l, (int) r.ql("skip", 0), 20);
        });
        s.on("GET", B + "/me/withdraw", r -> withdrawInfo(r.member()));
        s.on("POST", B + "/me/withdraw", this::withdraw);
        s.on("GET", B + "/giftcards", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            Map<String, Object> card = giftCard(r.q("code"));
            if (card != null) l.add(card);
            return m("count", l.size(), "items", l);
        });
        s.on("PUT", B + "/giftcards", this::useGiftCard);
        s.on("GET", B + "/seasonTickets", r -> m("count", seasonTickets.size(), "items", seasonTickets));
        s.on("POST", B + "/seasonTickets", this::buySeasonTicket);
        s.on("GET", B + "/me/seasontickettransactions", r -> ReplacementServer.page(r.member().seasonTicketLog, 0, 1000));
        s.on("GET", B + "/me/coupons", r -> {
            Member me = r.member();
            for (Map<String, Object> c : me.coupons) if ("Unused".equals(c.get("status")) && (Long) c.get("expires") < s.now()) c.put("status", "Expired");
            return ReplacementServer.page(me.coupons, (int) r.ql("skip", 0), 1000);
        });
        s.on("GET", B + "/feedbackCategories", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : categories) if (r.q("kind") == null || r.q("kind").equals(c.get("kind"))) l.add(c);
            return m("items", l);
        });
        s.on("POST", B + "/me/feedbacks", this::feedback);
        s.on("POST", B + "/me/feedbackRestrictions", r -> report("FeedbackRestriction", r.member(), r.obj()));
    }

    // ---- seed data and test hooks ---------------------------------------------------------------

    /** A small city around (31.2304, 121.4737): one area, its ride area, rules, settings, bikes, a station. */
    void seed() {
        double lat = 31.2304, lon = 121.4737;
        addArea("Shanghai", "310100", 1, new double[][]{{lat - .1, lon - .1}, {lat - .1, lon + .1}, {lat + .1, lon + .1}, {lat + .1, lon - .1}});
        addRule("Time30", "Per ride", 1, 1, 1800, false, new double[][]{{7200, 1800, 2}});
        addRule("Time30B", "Per ride (e-bike)", 2, 2, 1800, false, new double[][]{});
        addRule("Day", "Day pass", 1, 10, 86400, true, new double[][]{});
        settings.putAll(m("currency", m("currencyCode", "CNY", "displayLocale", "zh_CN", "customFormatting", "¥", "name", "Yuan"),
                "giftCardSwitch", true, "activitySwitch", true, "seasonticketSwitch", true, "foregiftAmount", 99.0,
                "depositAmount4NeedNotForegift", 0.0, "payments", Arrays.asList(m("code", "Alipay", "name", "Alipay"), m("code", "WeChatApp", "name", "WeChat")),
                "parkingFine", m("originalInScope", 5.0, "discountInScope", 5.0, "originalOutScope", 20.0, "discountOutScope", 20.0),
                "freeChargeLimit", m("ticket", 0, "activity", 0, "cache", 0), "bikeNearDistance", 1000, "beepDistance", 100,
                "bluetoothReceptionRange", m("searchMax", -30, "searchMin", -90, "shakeMax", -30, "shakeMin", -70),
                "tel", "400-000-0000", "qq", "10000", "chargingLowerLimit", 1, "realNameCount", 3, "seasonTicketFreeDuration", 3600.0,
                "allowFinishOrderOutofScope", false, "distanceBetweenPeopleAndBike", 500, "dayMaxUnlockTimes", 10, "orderAutoCancelTimes", (int) RESERVE_SECONDS, "hasCancelledOrder", 3, "faultReportUnitGiftFreeDuration", 600, "faultReportUnitGiftCreditPoint", 1, "withdrawLimitAmount", 10.0, "withdrawLimitCount", 1, "creditExchangeRate", 1.0, "jdCreditThreshold", 600.0, "pointsToTicketRatio", "100:1",
                "dayCreditPointsUpperLimit", 10, "dayFreeDurationUpperLimit", 3600));
        addBike("100001", 1, lat + .001, lon + .001, null);
        addBike("100002", 1, lat - .002, lon + .001, null);
        addBike("200001", 2, lat + .001, lon - .002, "GB00200001");
        addStation("People's Square", 1, lat + .0005, lon + .0005, 20);
        addForbiddenArea("Metro entrance", square(lat - .003, lon - .003, .0004));
        for (double[] c : new double[][]{{10, 0}, {50, 5}, {100, 15}})
            depositCards.add(m("id", Long.parseLong(s.newId()), "price", fmt(c[0]), "gift", fmt(c[1]), "amount", fmt(c[0] + c[1])));
        seasonTickets.add(m("id", Long.parseLong(s.newId()), "period", 30, "extraPeriod", 0, "markedPrice", 30.0, "price", 20.0, "isFreeForegift", false));
        seasonTickets.add(m("id", Long.parseLong(s.newId()), "period", 90, "extraPeriod", 10, "markedPrice", 90.0, "price", 50.0, "isFreeForegift", true));
        addCategory("Failure", "27:CanNotUnLock:Can't unlock", "28:CanNotLock:Can't lock", "29:BillingError:Wrong charge", "30:Brake:Brake", "31:Chain:Chain");
        addCategory("FailureFree", "41:FlatTyre:Flat tyre", "42:Broken:Broken part");
        addCategory("TipOff", "51:PrivateLock:Private lock", "52:ParkedBadly:Parked badly");
        for (String code : new String[]{"UserAgreement", "TermsAndConditions", "DayRentRules", "LiandouRecharge", "UserGuide", "DepositRecharge",
                "CreditRules", "RefundRules", "CardRules", "RedPacketAgreement", "FreeDepositDescription1", "FreeDepositDescription2",
                "32524533", "Tieredpricing", "RewardpointsDescription"})
            s.membership.addArticle("Rules", code, code, "<h3>" + code + "</h3><p>Terms of the service: " + code + ".</p>");
    }

    public Map<String, Object> addArea(String city, String cityCode, long franchiseeId, double[][] rideArea) {
        synchronized (s) {
            Map<String, Object> a = m("name", city, "code", cityCode, "franchiseeId", franchiseeId);
            areas.add(a);
            if (rideArea != null) scopes.add(m("city", city, "cityCode", cityCode, "franchiseeId", franchiseeId, "points", rideArea));
            return a;
        }
    }

    /** Adds a billing rule; tiers are {exceededDuration s, unitInterval s, unitPrice}. */
    public Map<String, Object> addRule(String code, String name, int bikeKind, double unitPrice, int unitLength, boolean needPrepay, double[][] tiers) {
        synchronized (s) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (double[] t : tiers) items.add(m("exceededDuration", (int) t[0], "unitInterval", (int) t[1], "unitPrice", t[2]));
            Map<String, Object> rule = m("code", code, "name", name, "unitPrice", unitPrice, "unitLength", unitLength, "exceededDuration", 0,
                    "bikeKind", bikeKind, "franchiseeId", 1L, "needPrepay", needPrepay, "isEnable", true, "billRuleItems", items);
            rules.add(rule);
            return rule;
        }
    }

    /** Adds a locked, free bike; a non-null lockCode makes it a Bluetooth bike. */
    public Map<String, Object> addBike(String code, int kind, double lat, double lon, String lockCode) {
        synchronized (s) {
            Map<String, Object> b = m("id", s.newId(), "code", code, "latitude", lat, "longitude", lon, "kind", kind, "battery", 90, "powerBattery", 90,
                    "isLocked", true, "lockStatus", "Locked", "isFaulty", false, "franchiseeId", 1L, "rewardingRidingId", 0L,
                    "name", kind == 2 ? "E-bike" : "Bike", "color", kind == 2 ? "#2196F3" : "#FF9800", "beeps", 0);
            if (lockCode != null) { b.put("lockCode", lockCode); b.put("macAddress", mac(code)); }
            bikes.put(code, b);
            return b;
        }
    }

    public Map<String, Object> bike(String code) {
        synchronized (s) { return bikes.get(code); }
    }

    /** Key of the last command sent to this bike (for the Bluetooth lock stand-in). */
    public String blueKey(String code) {
        synchronized (s) { return (String) bikes.get(code).get("blueKey"); }
    }

    public Map<String, Object> addStation(String name, int kind, double lat, double lon, int spaces) {
        synchronized (s) {
            double[][] poly = square(lat, lon, .0003);
            Map<String, Object> st = m("id", Long.parseLong(s.newId()), "name", name, "latitude", lat, "longitude", lon, "gLatitude", lat,
                    "gLongitude", lon, "points", poly, "totalSpaces", spaces, "kind", kind, "franchiseeId", 1L);
            stations.add(st);
            return st;
        }
    }

    /** A no-parking area, a polygon of {lat, lon} points. */
    public Map<String, Object> addForbiddenArea(String name, double[][] polygon) {
        synchronized (s) {
            List<Map<String, Object>> points = new ArrayList<>();
            for (double[] p : polygon) points.add(m("latitude", p[0], "longitude", p[1]));
            Map<String, Object> a = m("name", name, "polygon", polygon, "points", points);
            forbiddenAreas.add(a);
            return a;
        }
    }

    public Map<String, Object> addGiftCard(String code, String kind, long periodMinutes, int bonusPoints, long validDays) {
        synchronized (s) {
            Map<String, Object> g = m("code", code, "kind", kind, "bonusPoints", bonusPoints, "isUsed", false,
                    "expiryTime", iso(s.now() + validDays * 86400000L), "detail", m("period", periodMinutes));
            giftCards.add(g);
            return g;
        }
    }

    public Map<String, Object> addCoupon(String mobile, String name, double amount, long validDays) {
        synchronized (s) {
            Map<String, Object> c = m("code", s.newId(), "name", name, "status", "Unused", "amount", amount, "expires", s.now() + validDays * 86400000L,
                    "expiredAt", iso(s.now() + validDays * 86400000L), "createdAt", iso(s.now()));
            s.member(mobile).coupons.add(c);
            return c;
        }
    }

    /** A reward-riding campaign: prize is Cash, Coupon or Credit. Give a bike its id to join. */
    public Map<String, Object> addReward(String description, String prize, double amount) {
        synchronized (s) {
            Map<String, Object> rw = m("id", Long.parseLong(s.newId()), "description", description, "tags", Arrays.asList(prize),
                    "autoInvolved", true, "prize", prize, "amount", amount);
            rewards.add(rw);
            return rw;
        }
    }

    /** A feedback category class; items are "id:code:name". */
    public Map<String, Object> addCategory(String kind, String... items) {
        synchronized (s) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (String i : items) l.add(m("id", i.split(":")[0], "code", i.split(":")[1], "name", i.split(":")[2]));
            Map<String, Object> c = m("kind", kind, "items", l);
            categories.add(c);
            return c;
        }
    }

    /** An entry of the activities centre. */
    public Map<String, Object> addActivity(String kind, String title, String imageUrl, String target) {
        synchronized (s) {
            Map<String, Object> a = m("kind", kind, "data", m("title", title, "imageUrl", imageUrl, "Link".equals(kind) ? "url" : "target", target, "header", true));
            s.membership.activities.add(a);
            return a;
        }
    }

    /** The rider closes the lock: ends the member's ride on this bike where the bike stands. */
    public Order lockBike(String code) {
        synchronized (s) {
            Map<String, Object> b = bikes.get(code);
            Order o = openOrder(ownerOf(b));
            lock(b);
            if (o != null && "Confirmed".equals(o.status)) complete(s.members.get(o.memberId), o, b, num(b.get("latitude")), num(b.get("longitude")), 0);
            return o;
        }
    }

    public void moveBike(String code, double lat, double lon) {
        synchronized (s) {
            bikes.get(code).put("latitude", lat);
            bikes.get(code).put("longitude", lon);
        }
    }

    // ---- user ------------------------------------------------------------------------------------

    private Map<String, Object> userInfo(Member me) {
        Order o = openOrder(me.id);
        long season = Math.max(0, me.seasonTicketExpiry - s.now()) / 1000;
        int coupons = 0, fines = me.fines.size();
        for (Map<String, Object> c : me.coupons) if ("Unused".equals(c.get("status")) && (Long) c.get("expires") > s.now()) coupons++;
        double metres = 0, seconds = 0;
        for (Order x : orders.values()) if (x.memberId == me.id && "Completed".equals(x.status) && x.trip != null) { metres += num(x.trip.get("distance")); seconds += (x.completedAt - x.startedAt) / 1000; }
        return m("distanceRode", fmt(metres), "durationRode", fmt(seconds), "id", String.valueOf(me.id), "nickName", me.nickname, "realName", me.realName, "isRealNameVerified", me.realNameVerified,
                "idCardNo", me.idCardNo, "portraitUrl", me.portrait, "foregift", fmt(me.foregift), "freeDuration", fmt(me.freeDuration), "freeDurationToday", fmt(today(me, "FreeDuration")),
                "hasForegiftRecord", me.foregift > 0,
                "isForegiftLocked", false, "seasonTicketExpiry", me.seasonTicketExpiry > 0 ? iso(me.seasonTicketExpiry) : null,
                "seasonTicketCountDown", (double) season, "couponsCount", coupons, "parkingFineCount", fines,
                "creditPoint", fmt(me.creditPoint), "creditAmount", fmt(Math.max(0, me.credit)), "overdraft", fmt(Math.max(0, -me.credit)),
                "credentialCode", me.mobile, "ongoingOrderId", o == null ? 0 : o.id, "needForegift", needForegift(me),
                "jdCreditAuthStatus", me.jdCreditAuthStatus, "availableVerifiedCount", me.verifyTriesLeft,
                "realNameVerifiedCount", me.realNameVerifiedCount, "bonusPoints", me.bonusPoints, "cashAmount", me.cash);
    }

    /** Income of one account kind today. */
    private double today(Member me, String kind) {
        double sum = 0;
        for (Map<String, Object> t : me.transactions)
            if (kind.equals(t.get("kind")) && num(t.get("amount")) > 0 && t.get("createdAt").toString().startsWith(iso(s.now()).substring(0, 10))) sum += num(t.get("amount"));
        return sum;
    }

    private boolean needForegift(Member me) {
        double limit = num(settings.get("depositAmount4NeedNotForegift"));
        return num(settings.get("foregiftAmount")) > 0 && !"Authorized".equals(me.jdCreditAuthStatus)
                && me.foregiftFreeUntil <= s.now() && !(limit > 0 && me.credit >= limit);
    }

    private Object putMe(Req r) {
        Member me = r.member();
        if (r.s("nickName") != null) me.nickname = r.s("nickName");
        boolean idVerification = r.s("realName") != null && r.s("idCardNo") != null;
        if (r.s("photoUrl") != null && !idVerification) me.portrait = r.s("photoUrl");
        if (idVerification) {
            me.realName = r.s("realName"); me.idCardNo = r.s("idCardNo"); me.idKind = r.s("IdKind"); me.idPhotos = r.list("photoUrls");
            if (r.s("photoUrl") != null) me.idPhotos.add(r.s("photoUrl")); // the passport photo
            report("IdVerification", me, r.obj());
        }
        return userInfo(me);
    }

    /** Real-name check: an 18-character ID number with a valid check digit. */
    private Object realNameVerify(Req r) {
        Member me = r.member();
        String name = r.s("realName"), id = r.s("idCardNo") == null ? "" : r.s("idCardNo").toUpperCase();
        if (me.verifyTriesLeft <= 0) throw new ApiError(473, "No attempts left, please use manual verification");
        me.realNameVerifiedCount++;
        if (name == null || name.trim().isEmpty() || !validIdNumber(id)) {
            if (--me.verifyTriesLeft <= 0) throw new ApiError(473, "Verification failed, please use manual verification");
            throw new ApiError(4731, "The name and ID number don't match (" + me.verifyTriesLeft + " attempts left)");
        }
        me.realName = name; me.idCardNo = id; me.idKind = "IDCard"; me.realNameVerified = true;
        return userInfo(me);
    }

    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private Object report(String kind, Member me, Object body) {
        reports.add(m("kind", kind, "memberId", me.id, "body", ReplacementServer.GSON.fromJson(body.toString(), Map.class), "createdAt", iso(s.now())));
        return null;
    }

    private Raw page(String title, String text) {
        String html = "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // ---- bikes -----------------------------------------------------------------------------------

    private Object getBikes(Req r) {
        Member me = r.memberOrNull();
        List<Map<String, Object>> l = new ArrayList<>();
        long kind = r.ql("kind", 0), franchisee = r.ql("franchiseeId", 0);
        List<String> lockCodes = new ArrayList<>(r.qs("lockCodes"));
        if (r.q("lockCode") != null) lockCodes.add(r.q("lockCode"));
        if (r.q("bikeCode") != null || r.q("bikeId") != null || !lockCodes.isEmpty()) {
            for (Map<String, Object> b : bikes.values()) {
                if (b.get("code").equals(r.q("bikeCode")) || b.get("id").equals(r.q("bikeId")) || lockCodes.contains(b.get("lockCode"))) l.add(view(b, me));
            }
        } else if (r.q("latitude") != null) {
            double lat = r.qd("latitude", 0), lon = r.qd("longitude", 0), radius = num(settings.get("bikeNearDistance"));
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> b : bikes.values()) {
                if ((kind > 0 && num(b.get("kind")) != kind) || (franchisee > 0 && num(b.get("franchiseeId")) != franchisee)) continue;
                if (ownerOf(b) == null && !(Boolean) b.get("isFaulty") && distance(lat, lon, num(b.get("latitude")), num(b.get("longitude"))) <= radius) near.add(b);
            }
            near.sort((a, b) -> Double.compare(distance(lat, lon, num(a.get("latitude")), num(a.get("longitude"))), distance(lat, lon, num(b.get("latitude")), num(b.get("longitude")))));
            for (Map<String, Object> b : near) l.add(view(b, me));
        }
        return m("items", l);
    }

    private Map<String, Object> view(Map<String, Object> b, Member me) {
        Map<String, Object> v = new LinkedHashMap<>(b);
        v.remove("blueKey");
        Set<Long> likes = photoLikes.get(String.valueOf(b.get("photoId")));
        v.put("likedByMe", me != null && likes != null && likes.contains(me.id));
        return v;
    }

    /** The app reports the Bluetooth lock's state: {orderId, lockStatus, lockCode}. */
    private Object putBike(Req r) {
        Member me = r.member();
        Order o = r.s("orderId") != null ? order(me, r.s("orderId")) : openOrder(me.id);
        if (o == null) throw new ApiError(400, "No ride for this bike");
        Map<String, Object> b = bikeById(o.bikeId);
        if ("Open".equals(r.s("lockStatus"))) { b.put("lockStatus", "Open"); b.put("isLocked", false); } else lock(b);
        return m("items", Arrays.asList(view(b, me)));
    }

    private Object command(Req r) {
        Member me = r.member();
        String code = r.s("code");
        Map<String, Object> b = r.s("bikeCode") != null ? bikes.get(r.s("bikeCode")) : bikeById(r.l(0, "bikeId"));
        for (Map<String, Object> x : bikes.values()) if (b == null && r.s("lockCode") != null && r.s("lockCode").equals(x.get("lockCode"))) b = x;
        if (b == null) throw new ApiError(400, "No bike has this code");
        String key = token16();
        b.put("blueKey", key);
        Map<String, Object> out = m("bikeCode", b.get("code"), "countDown", 30, "blueKey", key);
        Order o = openOrder(me.id);
        if ("Unlock".equals(code)) {
            if (o != null && !b.get("code").equals(o.bikeCode)) throw new ApiError(400, "You already have a bike: " + o.bikeCode);
            if (o == null || "Pending".equals(o.status)) {
                Long owner = ownerOf(b);
                if (owner != null && owner != me.id) throw new ApiError(477, "This bike is in use");
                if ((Boolean) b.get("isFaulty")) throw new ApiError(477, "This bike is out of order");
                if (o == null) o = newOrder(me, b, r.s("billingCode"));
                start(o, b);
            }
            if (b.get("lockCode") == null || r.b("isForced")) { b.put("lockStatus", "Open"); b.put("isLocked", false); }
            out.put("orderId", String.valueOf(o.id));
        } else if ("Lock".equals(code)) {
            if (o == null || !"Confirmed".equals(o.status) || o.bikeId != Long.parseLong((String) b.get("id"))) throw new ApiError(400, "You are not riding this bike");
            double lat = r.d(0, "latitude"), lon = r.d(0, "longitude");
            if (lat == 0 && lon == 0) { lat = num(b.get("latitude")); lon = num(b.get("longitude")); }
            b.put("latitude", lat); b.put("longitude", lon);
            for (Map<String, Object> a : forbiddenAreas) if (ReplacementServer.inside(lat, lon, (double[][]) a.get("polygon"))) throw new ApiError(47034, "Parking is not allowed here");
            if (r.b("finishOrder")) {
                boolean forced = r.b("isForced"), inScope = inScope(lat, lon, num(b.get("franchiseeId"))), stationCity = false, near = false, at = false;
                Map<String, Object> fee = null;
                for (Map<String, Object> f : me.fines) if (num(f.get("orderId")) == o.id && "Paid".equals(f.get("status"))) fee = f;
                if (fee == null && !forced && !inScope && !(Boolean) settings.get("allowFinishOrderOutofScope")) throw new ApiError(47032, "The bike is outside the service area");
                long stationId = r.l(0, "stationId");
                Map<String, Object> st = null;
                for (Map<String, Object> x : stations) {
                    if (num(x.get("id")) == stationId) st = x;
                    if (num(x.get("franchiseeId")) != num(b.get("franchiseeId"))) continue;
                    stationCity = true;
                    near |= distance(lat, lon, num(x.get("latitude")), num(x.get("longitude"))) <= 3000;
                    at |= atStation(x, lat, lon);
                }
                if (stationId > 0 && !forced && (st == null || !atStation(st, lat, lon))) throw new ApiError(4701, "The bike is not inside the station");
                // where the city has stations, a bike left elsewhere in the area costs the portage fee, paid before the ride ends
                if (fee == null && !forced && inScope && stationCity && !at) throw new ApiError(near ? 4703 : 47031, "Please park at a station or pay the portage fee");
                lock(b);
                complete(me, o, b, lat, lon, st == null ? 0 : stationId);
                if (fee != null || !inScope || (stationCity && !at))
                    fine(me, o, fee, parkingFine(inScope ? "originalInScope" : "originalOutScope"), inScope ? "Parked outside a station" : "Parked outside the service area");
            } else lock(b);
            out.put("orderId", String.valueOf(o.id));
            out.put("countDown", 0);
        } else {
            b.put("beeps", (Integer) b.get("beeps") + 1);
        }
        return out;
    }

    private boolean inScope(double lat, double lon, double franchiseeId) {
        boolean any = false;
        for (Map<String, Object> sc : scopes) {
            if (num(sc.get("franchiseeId")) != franchiseeId) continue;
            any = true;
            if (ReplacementServer.inside(lat, lon, (double[][]) sc.get("points"))) return true;
        }
        return !any;
    }

    private boolean atStation(Map<String, Object> st, double lat, double lon) {
        return ReplacementServer.inside(lat, lon, (double[][]) st.get("points")) || distance(lat, lon, num(st.get("latitude")), num(st.get("longitude"))) < 50;
    }

    private Object track(Req r) {
        Member me = r.member();
        double lat = r.d(0, "latitude"), lon = r.d(0, "longitude");
        long bikeId = r.l(0, "bikeId");
        tracks.add(m("memberId", me.id, "bikeId", bikeId, "latitude", lat, "longitude", lon, "at", iso(s.now())));
        Order o = openOrder(me.id);
        if (o != null && "Confirmed".equals(o.status) && o.bikeId == bikeId) {
            o.track.add(new double[]{lat, lon});
            moveBike(o.bikeCode, lat, lon);
        }
        return null;
    }

    private Map<String, Object> bikeById(long id) {
        for (Map<String, Object> b : bikes.values()) if (b.get("id").equals(String.valueOf(id))) return b;
        return null;
    }

    private void lock(Map<String, Object> b) { b.put("lockStatus", "Locked"); b.put("isLocked", true); }

    private String token16() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        return sb.toString();
    }

    private static String mac(String code) {
        String h = String.format("%012X", Math.abs(code.hashCode()) & 0xFFFFFFFFFFFFL);
        return h.replaceAll("(..)(?!$)", "$1:");
    }

    private Object getStations(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        double lat = r.qd("latitude", 0), lon = r.qd("longitude", 0);
        String kinds = r.q("kind");
        for (Map<String, Object> st : stations) {
            if (kinds != null && !("," + kinds + ",").contains("," + st.get("kind") + ",")) continue;
            if (r.ql("franchiseeId", 0) > 0 && num(st.get("franchiseeId")) != r.ql("franchiseeId", 0)) continue;
            if ((lat != 0 || lon != 0) && distance(lat, lon, num(st.get("latitude")), num(st.get("longitude"))) > 3000) continue;
            l.add(st);
        }
        return m("items", l);
    }

    private static double[][] square(double lat, double lon, double d) {
        return new double[][]{{lat - d, lon - d}, {lat - d, lon + d}, {lat + d, lon + d}, {lat + d, lon - d}};
    }

    // ---- orders and billing ------------------------------------------------------------------------

    private Order openOrder(Long memberId) {
        if (memberId == null) return null;
        for (Order o : orders.values()) {
            if (o.memberId != memberId) continue;
            if ("Pending".equals(o.status) && o.willCompleteAt < s.now()) cancel(o, o.willCompleteAt, "Reservation expired");
            if ("Pending".equals(o.status) || "Confirmed".equals(o.status)) return o;
        }
        return null;
    }

    /** Ends a reservation; a prepaid package is paid back. */
    private void cancel(Order o, long at, String notes) {
        o.status = "Cancelled";
        o.cancelledAt = at;
        o.closedNotes = notes;
        Map<String, Object> rule = rule(o.billingCode, o.bikeKind);
        if ((Boolean) rule.get("needPrepay")) {
            s.members.get(o.memberId).credit += num(rule.get("unitPrice"));
            tx(s.members.get(o.memberId), "Credit", num(rule.get("unitPrice")), rule.get("name") + " refunded");
        }
    }

    private Long ownerOf(Map<String, Object> b) {
        for (Order o : orders.values()) {
            if (String.valueOf(o.bikeId).equals(b.get("id")) && openOrder(o.memberId) == o) return o.memberId;
        }
        return null;
    }

    private Order lastOrder(Member me) {
        Order last = null;
        for (Order o : orders.values()) if (o.memberId == me.id) last = o;
        return last;
    }

    private Order order(Member me, String id) {
        Order o = id == null ? null : orders.get((long) Double.parseDouble(id));
        if (o == null || o.memberId != me.id) throw new ApiError(400, "No such order");
        return o;
    }

    private Map<String, Object> rule(String code, int bikeKind) {
        for (Map<String, Object> r : rules) if (code != null && code.equals(r.get("code"))) return r;
        for (Map<String, Object> r : rules) if (num(r.get("bikeKind")) == bikeKind && !(Boolean) r.get("needPrepay")) return r;
        return rules.get(0);
    }

    private void checkCanRent(Member me) {
        if (needForegift(me) && me.foregift <= 0) throw new ApiError(462, "Please pay the deposit first");
        if (me.credit < 0) throw new ApiError(461, "Please settle the unpaid amount first");
    }

    private Order newOrder(Member me, Map<String, Object> b, String billingCode) {
        checkCanRent(me);
        Order o = new Order();
        o.id = Long.parseLong(s.newId());
        o.memberId = me.id;
        o.bikeId = Long.parseLong((String) b.get("id"));
        o.bikeCode = (String) b.get("code");
        o.bikeKind = (int) num(b.get("kind"));
        o.rewardingRidingId = (long) num(b.get("rewardingRidingId"));
        Map<String, Object> rule = rule(billingCode, o.bikeKind);
        o.billingCode = (String) rule.get("code");
        o.createdAt = s.now();
        o.status = "Pending";
        o.willCompleteAt = o.createdAt + RESERVE_SECONDS * 1000;
        if ((Boolean) rule.get("needPrepay")) {
            double price = num(rule.get("unitPrice"));
            if (me.credit < price) throw new ApiError(461, "Your balance is too low for this package");
            me.credit -= price;
            tx(me, "Credit", -price, rule.get("name") + " prepaid");
        }
        orders.put(o.id, o);
        return o;
    }

    /** The bike a request names by bikeCode or bikeId. */
    private Map<String, Object> bikeOf(Req r) {
        Map<String, Object> b = r.s("bikeCode") != null ? bikes.get(r.s("bikeCode")) : bikeById(r.l(0, "bikeId"));
        if (b == null) throw new ApiError(400, "No bike has this code");
        return b;
    }

    private Object createOrder(Member me, Map<String, Object> b, String billingCode) {
        if (openOrder(me.id) != null) throw new ApiError(400, "You already have an order");
        if (ownerOf(b) != null || (Boolean) b.get("isFaulty")) throw new ApiError(400, "This bike can't be reserved");
        return view(newOrder(me, b, billingCode));
    }

    private Object modifyOrder(Req r) {
        Member me = r.member();
        String id = r.s("orderId", "id");
        Order o = id != null ? order(me, id) : openOrder(me.id) != null ? openOrder(me.id) : lastOrder(me);
        if (o == null) throw new ApiError(467, "There is no reservation");
        openOrder(me.id);
        String status = r.s("status");
        if ("Cancelled".equals(status)) {
            if ("Confirmed".equals(o.status)) throw new ApiError(466, "The ride has already started");
            if (!"Pending".equals(o.status)) throw new ApiError(467, "This reservation has already ended");
            cancel(o, s.now(), "Cancelled by the member");
        } else if ("Completed".equals(status)) {
            Map<String, Object> b = bikeById(o.bikeId);
            if (!"Confirmed".equals(o.status)) throw new ApiError(467, "This order has already ended");
            if (!(Boolean) b.get("isLocked")) throw new ApiError(471, "Please lock the bike first");
            double lat = num(b.get("latitude")), lon = num(b.get("longitude"));
            boolean inScope = inScope(lat, lon, num(b.get("franchiseeId")));
            if (!inScope && !r.b("isForced")) throw new ApiError(4702, "The bike is parked outside the service area");
            complete(me, o, b, lat, lon, 0);
            if (!inScope) fine(me, o, null, parkingFine("originalOutScope"), "Parked outside the service area");
        }
        return view(o);
    }

    private Object getOrders(Req r) {
        Member me = r.member();
        openOrder(me.id);
        List<Object> l = new ArrayList<>();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.memberId != me.id) continue;
            if (r.q("orderId") != null && o.id != r.ql("orderId", -1)) continue;
            if (r.q("status") != null && !r.q("status").equals(o.status)) continue;
            mine.add(0, o);
        }
        int skip = (int) r.ql("skip", 0);
        for (int i = skip; i < Math.min(mine.size(), skip + 20); i++) l.add(view(mine.get(i)));
        return m("count", mine.size(), "items", l);
    }

    private void start(Order o, Map<String, Object> b) {
        Map<String, Object> rule = rule(o.billingCode, o.bikeKind);
        Member me = s.members.get(o.memberId);
        o.status = "Confirmed";
        o.startedAt = s.now();
        o.willCompleteAt = (Boolean) rule.get("needPrepay") ? o.startedAt + (long) num(rule.get("unitLength")) * 1000 : 0;
        o.trip = m("id", Long.parseLong(s.newId()), "status", "OnGoing", "startLatitude", b.get("latitude"), "startLongitude", b.get("longitude"),
                "startedAt", iso(o.startedAt), "distance", 0);
        o.bill = m("id", Long.parseLong(s.newId()), "billingCode", o.billingCode, "status", "UnPaid", "startedAt", iso(o.startedAt),
                "amount", 0.0, "actualAmount", 0.0, "coupon", 0.0, "discount", 0.0, "unitPrice", num(rule.get("unitPrice")),
                "unitLength", rule.get("unitLength"), "usedSeasonTicket", me.seasonTicketExpiry > s.now(), "freeDurationUsed", 0,
                "billRuleItems", rule.get("billRuleItems"));
        o.track.add(new double[]{num(b.get("latitude")), num(b.get("longitude"))});
    }

    /** Ends a ride: trip distance, ride time and its cost by the rules, paid from the credit balance. */
    private void complete(Member me, Order o, Map<String, Object> b, double lat, double lon, long stationId) {
        long now = s.now(), sec = Math.max(0, (now - o.startedAt) / 1000);
        o.track.add(new double[]{lat, lon});
        double dist = 0;
        for (int i = 1; i < o.track.size(); i++) dist += distance(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i)[0], o.track.get(i)[1]);
        o.trip.putAll(m("status", "Completed", "stopLatitude", lat, "stopLongitude", lon, "stoppedAt", iso(now), "distance", (int) dist));
        Map<String, Object> rule = rule(o.billingCode, o.bikeKind);
        boolean season = me.seasonTicketExpiry > now;
        long billable = season ? Math.max(0, sec - (long) num(settings.get("seasonTicketFreeDuration"))) : sec;
        long free = Math.min(billable, (long) me.freeDuration);
        me.freeDuration -= free;
        billable -= free;
        if (free > 0) tx(me, "FreeDuration", -free, "Ride " + o.bikeCode);
        double amount;
        if ((Boolean) rule.get("needPrepay")) {
            long over = billable - (long) num(rule.get("unitLength"));
            amount = num(rule.get("unitPrice")) + (over > 0 ? price(rule(null, o.bikeKind), over) : 0);
        } else amount = price(rule, billable);
        double coupon = 0;
        for (Map<String, Object> c : me.coupons) {
            if (coupon == 0 && amount > 0 && "Unused".equals(c.get("status")) && (Long) c.get("expires") > now) {
                coupon = Math.min(amount, num(c.get("amount")));
                c.put("status", "Used"); c.put("usedAt", iso(now));
            }
        }
        double prepaid = (Boolean) rule.get("needPrepay") ? num(rule.get("unitPrice")) : 0, due = amount - coupon - prepaid;
        me.credit -= due;
        if (due != 0) tx(me, "Credit", -due, "Ride " + o.bikeCode);
        o.bill.putAll(m("status", me.credit >= 0 ? "Paid" : "UnPaid", "stoppedAt", iso(now), "amount", amount, "coupon", coupon,
                "actualAmount", amount - coupon, "balance", me.credit, "freeDurationUsed", (int) free, "actualBillDuration", Math.ceil(billable / 60.0)));
        o.status = "Completed";
        o.closedNotes = "Member";
        o.completedAt = now;
        o.parkedInStation = stationId > 0 ? 1 : 0;
        o.willCompleteAt = 0;
    }

    /** Cost of a ride of sec seconds: each tier bills its own intervals, the rest bills whole base units. */
    static double price(Map<String, Object> rule, long sec) {
        List<Map<String, Object>> tiers = new ArrayList<>((List<Map<String, Object>>) rule.get("billRuleItems"));
        tiers.sort((a, b) -> Double.compare(num(a.get("exceededDuration")), num(b.get("exceededDuration"))));
        double p = 0;
        for (int i = tiers.size() - 1; i >= 0; i--) {
            double ed = num(tiers.get(i).get("exceededDuration"));
            if (sec > ed) {
                p += Math.ceil((sec - ed) / num(tiers.get(i).get("unitInterval"))) * num(tiers.get(i).get("unitPrice"));
                sec = (long) ed;
            }
        }
        return p + Math.ceil(sec / num(rule.get("unitLength"))) * num(rule.get("unitPrice"));
    }

    private Map<String, Object> view(Order o) {
        long countdown = "Pending".equals(o.status) || "Confirmed".equals(o.status) ? Math.max(0, o.willCompleteAt - s.now()) / 1000 : 0;
        Map<String, Object> v = m("id", o.id, "status", o.status, "closedNotes", o.closedNotes, "fineId", o.fineId, "bikeId", o.bikeId,
                "bikeCode", o.bikeCode, "bikeKind", o.bikeKind, "rewardingRidingId", o.rewardingRidingId, "billingCode", o.billingCode,
                "createdAt", t(o.createdAt), "startedAt", t(o.startedAt), "completedAt", t(o.completedAt), "cancelledAt", t(o.cancelledAt),
                "willCompleteAt", t(o.willCompleteAt), "countdown", (double) countdown, "parkedInStation", o.parkedInStation,
                "isValidParking", o.isValidParking);
        v.put("trips", o.trip == null ? new ArrayList<>() : Arrays.asList(o.trip));
        v.put("bills", o.bill == null ? new ArrayList<>() : o.fine == null ? Arrays.asList(o.bill) : Arrays.asList(o.bill, o.fine));
        return v;
    }

    private static String t(long millis) { return millis == 0 ? null : iso(millis); }

    /** The settings' parking fine of that kind (originalInScope, discountInScope, originalOutScope). */
    private double parkingFine(String kind) {
        return num(((Map<?, ?>) settings.get("parkingFine")).get(kind));
    }

    /** A parking fine is a second bill of the ride: the portage fee paid for it, else charged to the balance as the ride's bill is. */
    private void fine(Member me, Order o, Map<String, Object> paid, double amount, String reason) {
        if (paid == null) {
            me.credit -= amount;
            tx(me, "Credit", -amount, reason);
            paid = m("id", Long.parseLong(s.newId()), "orderId", o.id, "amount", amount, "actualAmount", amount, "reason", reason, "status", "Paid");
            me.fines.add(paid);
        }
        o.fine = paid;
        o.fineId = (Long) paid.get("id");
        o.isValidParking = false;
    }

    private Map<String, Object> reward(long id) {
        for (Map<String, Object> rw : rewards) if (num(rw.get("id")) == id) return rw;
        throw new ApiError(400, "No such reward");
    }

    private Object claimReward(Req r) {
        Member me = r.member();
        Order o = order(me, r.s("orderId"));
        if (!"Completed".equals(o.status) || o.rewardingRidingId <= 0 || o.rewarded) throw new ApiError(400, "This ride has no reward");
        Map<String, Object> rw = reward(o.rewardingRidingId);
        String prize = (String) rw.get("prize");
        double amount = num(rw.get("amount"));
        o.rewarded = true;
        if ("Cash".equals(prize)) { me.cash += amount; me.cashIncomeTotal += amount; tx(me, "Cash", amount, "Ride reward"); }
        else if ("Credit".equals(prize)) { me.creditPoint += amount; tx(me, "CreditPoint", amount, "Ride reward"); }
        else if ("Coupon".equals(prize)) addCoupon(me.mobile, "Ride reward", amount, 30);
        return m("prize", prize, "amount", amount, "count", 1.0);
    }

    // ---- wallet ------------------------------------------------------------------------------------

    private void tx(Member me, String kind, double amount, String summary) {
        me.transactions.add(0, m("kind", kind, "amount", amount, "createdAt", iso(s.now()), "summary", summary));
    }

    private Map<String, Object> newPayment(Member me, String kind, double amount, double bonus, String method, Object ref) {
        if (amount <= 0) throw new ApiError(400, "The amount must be above zero");
        String id = s.newId();
        String order = ReplacementServer.GSON.toJson(m("payId", id, "appid", "local", "partnerid", "local", "prepayid", id, "package", "Sign=WXPay",
                "noncestr", ReplacementServer.token(), "timestamp", String.valueOf(s.now() / 1000), "sign", ReplacementServer.token(),
                "amount", fmt(amount), "ApprovalUrl", s.baseUrl() + "/bike/api/payments/" + id));
        Map<String, Object> p = m("id", id, "memberId", me.id, "kind", kind, "amount", amount, "bonusAmount", bonus, "paymentMethod", method,
                "status", "Pending", "ref", ref, "orderString", order);
        payments.put(id, p);
        lastPaymentId = id;
        return p;
    }

    private Map<String, Object> payment(Member me, String id) {
        Map<String, Object> p = id == null ? null : payments.get(id);
        if (p == null || num(p.get("memberId")) != me.id) throw new ApiError(400, "No such payment");
        return p;
    }

    private Object postDeposit(Req r) {
        Member me = r.member();
        String kind = r.s("kind");
        double amount = r.d(0, "amount"), bonus = 0;
        long id = r.l(0, "id");
        Object ref = null;
        if ("Credit".equals(kind)) {
            for (Map<String, Object> c : depositCards) if (num(c.get("id")) == id) { amount = num(c.get("price")); bonus = num(c.get("gift")); }
            if (amount < num(settings.get("chargingLowerLimit"))) throw new ApiError(400, "The amount is below the minimum recharge");
        } else if ("Foregift".equals(kind)) {
            if (me.foregift > 0) throw new ApiError(400, "The deposit is already paid");
            amount = num(settings.get("foregiftAmount"));
        } else if ("ParkingFine".equals(kind)) {
            ref = fineFor(me, id, amount);
            amount = num(((Map<?, ?>) ref).get("amount"));
        } else throw new ApiError(400, "Unknown deposit kind");
        Map<String, Object> p = newPayment(me, kind, amount, bonus, r.s("paymentMethod"), ref);
        return m("depositId", p.get("id"), "instructionString", m("orderString", p.get("orderString")));
    }

    /** A fine to pay: the given one, else the oldest unpaid, else a new portage fee of the given amount. */
    private Map<String, Object> fineFor(Member me, long id, double amount) {
        for (Map<String, Object> f : me.fines) if ((id <= 0 || num(f.get("id")) == id) && "UnPaid".equals(f.get("status"))) return f;
        if (id > 0 || amount <= 0) throw new ApiError(400, "No fine to pay");
        Map<String, Object> f = m("id", Long.parseLong(s.newId()), "amount", amount, "reason", "Portage fee", "status", "UnPaid");
        me.fines.add(f);
        return f;
    }

    /** The portage fee of the member's ride, by where its bike stands (a first fee at the survey's price); once paid the ride may end there. */
    private Object postBill(Req r) {
        Member me = r.member();
        Order o = openOrder(me.id);
        if (o == null || !"Confirmed".equals(o.status)) throw new ApiError(472, "This ride has already ended");
        Map<String, Object> b = bikeById(o.bikeId), f = null;
        for (Map<String, Object> x : me.fines) if (num(x.get("orderId")) == o.id) f = x;
        if (f == null) {
            String kind = !inScope(num(b.get("latitude")), num(b.get("longitude")), num(b.get("franchiseeId"))) ? "originalOutScope"
                    : r.l(0, "reason") > 0 && me.fines.isEmpty() ? "discountInScope" : "originalInScope";
            double amount = parkingFine(kind);
            f = m("id", Long.parseLong(s.newId()), "orderId", o.id, "amount", amount, "actualAmount", amount, "reason", "Portage fee", "status", "UnPaid");
            me.fines.add(f);
        }
        Map<String, Object> p = newPayment(me, "ParkingFine", num(f.get("amount")), 0, r.s("paymentMethod"), f);
        return m("id", Long.parseLong((String) p.get("id")), "instructionString", m("orderString", p.get("orderString")));
    }

    void markPaid(String id) {
        Map<String, Object> p = payments.get(id);
        if (p == null || "Paid".equals(p.get("status"))) return;
        p.put("status", "Paid");
        Member me = s.members.get((long) num(p.get("memberId")));
        double amount = num(p.get("amount")), bonus = num(p.get("bonusAmount"));
        if ("Credit".equals(p.get("kind"))) {
            me.credit += amount + bonus;
            tx(me, "Credit", amount + bonus, "Recharge");
        } else if ("Foregift".equals(p.get("kind"))) {
            me.foregift = amount;
            tx(me, "Foregift", amount, "Deposit paid");
        } else {
            ((Map<String, Object>) p.get("ref")).put("status", "Paid");
        }
    }

    private Object refund(Req r) {
        Member me = r.member();
        if (r.s("referenceId") == null) {
            if (me.foregift <= 0) throw new ApiError(400, "There is no deposit to refund");
            if (openOrder(me.id) != null) throw new ApiError(400, "Please finish your ride first");
            double amount = me.foregift, owed = Math.max(0, -me.credit), actual = Math.max(0, amount - owed);
            me.credit += amount - actual;
            me.foregift = 0;
            tx(me, "Foregift", -amount, "Deposit refund: " + r.s("reason"));
            refunds.add(m("memberId", me.id, "kind", "Foregift", "amount", amount, "reason", r.s("reason")));
            return m("amount", fmt(amount), "actualAmount", fmt(actual));
        }
        Map<String, Object> f = null;
        for (Map<String, Object> x : me.fines) if (String.valueOf(x.get("id")).equals(r.s("referenceId"))) f = x;
        if (f == null) throw new ApiError(400, "No such fine");
        if (!"Paid".equals(f.get("status"))) throw new ApiError(400, "Only a paid fine can be refunded");
        f.put("status", "Refunding");
        refunds.add(m("memberId", me.id, "kind", "Bill", "referenceId", r.s("referenceId"), "amount", r.s("amount"), "remark", r.s("remark"),
                "photoUrls", r.list("photoUrls")));
        return m("amount", fmt(num(f.get("amount"))), "actualAmount", fmt(0));
    }

    private Map<String, Object> withdrawInfo(Member me) {
        String today = iso(s.now()).substring(0, 10);
        if (!today.equals(me.withdrawDay)) { me.withdrawDay = today; me.withdrawCount = 0; }
        return m("amount", me.cash, "limitAmount", num(settings.get("withdrawLimitAmount")), "limitCount", (int) num(settings.get("withdrawLimitCount")),
                "withdrawCount", me.withdrawCount, "todayIncomeCashAmount", today(me, "Cash"), "totalIncomeCashAmount", me.cashIncomeTotal);
    }

    private Object withdraw(Req r) {
        Member me = r.member();
        Map<String, Object> w = withdrawInfo(me);
        if (me.cash <= 0 || me.cash < num(w.get("limitAmount"))) throw new ApiError(400, "You can withdraw from " + fmt(num(w.get("limitAmount"))) + " on");
        if (me.withdrawCount >= num(w.get("limitCount"))) throw new ApiError(400, "No withdrawals left today");
        double amount = me.cash;
        me.cash = 0;
        me.withdrawCount++;
        tx(me, "Cash", -amount, "Withdraw");
        return m("amount", amount, "paymentMethod", "WeChatApp");
    }

    private Map<String, Object> giftCard(String code) {
        for (Map<String, Object> g : giftCards) if (g.get("code").equals(code)) return g;
        return null;
    }

    private Object useGiftCard(Req r) {
        Member me = r.member();
        Map<String, Object> g = giftCard(r.s("code"));
        if (g == null) return new Status(1001, "Unknown card code");
        if ((Boolean) g.get("isUsed")) return new Status(1002, "This card has been used");
        if (g.get("expiryTime").toString().compareTo(iso(s.now())) <= 0) return new Status(1003, "This card has expired");
        long period = (long) num(((Map<?, ?>) g.get("detail")).get("period")) * 60000L;
        if ("Seasonticket".equals(g.get("kind"))) extendSeason(me, period, "GiftCard");
        else if ("ForegiftFree".equals(g.get("kind"))) me.foregiftFreeUntil = Math.max(me.foregiftFreeUntil, s.now()) + period;
        me.bonusPoints += num(g.get("bonusPoints"));
        g.put("isUsed", true);
        g.put("usedBy", me.id);
        return null;
    }

    private void extendSeason(Member me, long millis, String kind) {
        me.seasonTicketExpiry = Math.max(me.seasonTicketExpiry, s.now()) + millis;
        me.seasonTicketLog.add(0, m("kind", kind, "changedExpiryTime", iso(me.seasonTicketExpiry), "duration", millis / 60000, "createdAt", iso(s.now())));
    }

    private Object buySeasonTicket(Req r) {
        Member me = r.member();
        Map<String, Object> t = null;
        for (Map<String, Object> x : seasonTickets) if (num(x.get("id")) == r.l(0, "id")) t = x;
        if (t == null) throw new ApiError(483, "The season tickets have changed, please choose again");
        double price = num(t.get("price"));
        if (me.credit < price) throw new ApiError(461, "Your balance is too low, please recharge");
        me.credit -= price;
        tx(me, "Credit", -price, "Season ticket");
        long days = (long) (num(t.get("period")) + num(t.get("extraPeriod")));
        extendSeason(me, days * 86400000L, "Purchase");
        if ((Boolean) t.get("isFreeForegift")) me.foregiftFreeUntil = me.seasonTicketExpiry;
        me.bonusPoints += Math.round(price);
        return m("bonusPoints", Math.round(price), "period", days, "amount", price, "expiry", iso(me.seasonTicketExpiry), "isFreeForegift", t.get("isFreeForegift"));
    }

    // ---- feedback ----------------------------------------------------------------------------------

    private Object feedback(Req r) {
        Member me = r.member();
        JsonElement body = r.json();
        List<JsonElement> items = new ArrayList<>();
        if (body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) items.add(e);
        else items.add(body);
        for (JsonElement e : items) {
            String item = ReplacementServer.find(e, "categoryItemId"), bikeCode = ReplacementServer.find(e, "bikeCode");
            String kind = null, code = null;
            for (Map<String, Object> c : categories)
                for (Map<String, Object> i : (List<Map<String, Object>>) c.get("items"))
                    if (i.get("id").equals(item)) { kind = (String) c.get("kind"); code = (String) i.get("code"); }
            if (kind == null) throw new ApiError(400, "Please choose a category");
            if (bikeCode != null && !bikeCode.isEmpty() && !bikes.containsKey(bikeCode)) throw new ApiError(400, "No bike has this code");
            Order o = openOrder(me.id);
            if (("CanNotUnLock".equals(code) || "FailureFree".equals(kind)) && o != null && "Confirmed".equals(o.status) && o.bikeCode.equals(bikeCode)) {
                Map<String, Object> b = bikes.get(bikeCode);
                lock(b);
                complete(me, o, b, num(b.get("latitude")), num(b.get("longitude")), 0);
            }
            if ("Failure".equals(kind) && bikes.containsKey(bikeCode)) {
                bikes.get(bikeCode).put("isFaulty", true);
                double free = num(settings.get("faultReportUnitGiftFreeDuration")), points = num(settings.get("faultReportUnitGiftCreditPoint"));
                me.freeDuration += free;
                me.creditPoint += points;
                tx(me, "FreeDuration", free, "Fault report " + bikeCode);
                tx(me, "CreditPoint", points, "Fault report " + bikeCode);
            }
            me.feedbacks.add(m("kind", kind, "body", ReplacementServer.GSON.fromJson(e, Map.class), "createdAt", iso(s.now())));
        }
        return null;
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }
}

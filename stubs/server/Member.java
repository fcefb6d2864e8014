// Part of the replacement server standing in for the app's own servers: one member's account,
// profile and wallet, kept in memory.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Member {
    public long id;
    public String mobile, email, password, nickname, portrait;
    public String realName, idCardNo, idKind;
    public boolean realNameVerified;
    public int verifyTriesLeft = 3, realNameVerifiedCount;
    public List<String> idPhotos = new ArrayList<>();
    /** Wallet: credit balance, deposit (foregift), red-packet cash, points, credit score, free ride seconds. */
    public double credit, foregift, cash, cashIncomeTotal, bonusPoints, creditPoint = 100, freeDuration;
    public long seasonTicketExpiry, foregiftFreeUntil;
    public String jdCreditAuthStatus = "Unbound";
    public int withdrawCount;
    public String withdrawDay;
    /** Account transactions: {kind (AccountKind), amount, createdAt, summary}. */
    public List<Map<String, Object>> transactions = new ArrayList<>();
    public List<Map<String, Object>> coupons = new ArrayList<>();
    public List<Map<String, Object>> seasonTicketLog = new ArrayList<>();
    public List<Map<String, Object>> messages = new ArrayList<>();
    public List<Map<String, Object>> fines = new ArrayList<>();
    public List<Map<String, Object>> feedbacks = new ArrayList<>();

    Map<String, Object> profile() {
        return ReplacementServer.m("memberId", id, "mobile", mobile, "email", email, "nickname", nickname, "portrait", portrait);
    }
}

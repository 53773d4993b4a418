/*
 * Serializable bean for one week of a clerk's earnings: five pairs of a count and the money it
 * brings, plus a total. Nothing here checks the pairs or works out the total from them, so every
 * value is exactly what the parser or a setter stored.
 */
package com.ralmetor.base.model;

import java.io.Serializable;

/**
 * One week of a clerk's earnings: counts, the money each brings, and the total.
 */
public class WeekMoney implements Serializable {
    /**
     * from and to bound the week as text; no format is checked or parsed here.
     */
    private String from;
    private String to;
    /**
     * Defaults to false when the data leaves it out.
     */
    private boolean thisWeek;
    /**
     * Each count is followed by its own money field: inviteAssistant with inviteAssistantMoney,
     * inviteNormalUser with inViteNormalUserMoney, and so on.
     */
    private int inviteAssistant;
    private double inviteAssistantMoney;
    private int inviteNormalUser;
    /**
     * The field, getter and setter all share this spelling; keep them matching if one is changed.
     */
    private double inViteNormalUserMoney;
    private int collect;
    private double collectMoney;
    private int redirect;
    private double redirectMoney;
    /**
     * The last pair, specialTask and specialTaskMoney, also defaults to zero when absent.
     */
    private int specialTask;
    private double specialTaskMoney;
    /**
     * Money is held as doubles, so a sum worked out from them can carry binary rounding; 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double total;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(boolean thisWeek) {
        this.thisWeek = thisWeek;
    }

    public int getInviteAssistant() {
        return inviteAssistant;
    }

    public void setInviteAssistant(int inviteAssistant) {
        this.inviteAssistant = inviteAssistant;
    }

    public double getInviteAssistantMoney() {
        return inviteAssistantMoney;
    }

    public void setInviteAssistantMoney(double inviteAssistantMoney) {
        this.inviteAssistantMoney = inviteAssistantMoney;
    }

    public int getInviteNormalUser() {
        return inviteNormalUser;
    }

    public void setInviteNormalUser(int inviteNormalUser) {
        this.inviteNormalUser = inviteNormalUser;
    }

    public double getInViteNormalUserMoney() {
        return inViteNormalUserMoney;
    }

    public void setInViteNormalUserMoney(double inViteNormalUserMoney) {
        this.inViteNormalUserMoney = inViteNormalUserMoney;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public double getCollectMoney() {
        return collectMoney;
    }

    public void setCollectMoney(double collectMoney) {
        this.collectMoney = collectMoney;
    }

    public int getRedirect() {
        return redirect;
    }

    public void setRedirect(int redirect) {
        this.redirect = redirect;
    }

    public double getRedirectMoney() {
        return redirectMoney;
    }

    public void setRedirectMoney(double redirectMoney) {
        this.redirectMoney = redirectMoney;
    }

    public int getSpecialTask() {
        return specialTask;
    }

    public void setSpecialTask(int specialTask) {
        this.specialTask = specialTask;
    }

    public double getSpecialTaskMoney() {
        return specialTaskMoney;
    }

    public void setSpecialTaskMoney(double specialTaskMoney) {
        this.specialTaskMoney = specialTaskMoney;
    }

    /**
     * Returns the stored total as it is, which may differ from the sum of the five money fields.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}

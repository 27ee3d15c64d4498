/*
 * Holds a task's name, description and timing settings as getter/setter pairs. These cover start
 * and end seconds, check-in, check-out and overtime bounds, work hours, an overtime maximum, a
 * red-line value and audit strings. Each restriction or limit has a boolean beside boxed Long
 * values. Nothing here checks those values against each other, so ordering such as start before
 * end is left to the code that reads them.
 */
package com.pelnenor.ncheck_personal.dataService.bo.cloud;

public class Task {

    private String name;
    private String description;
    /**
     * The boxed Long fields stay null until set, so callers that unbox them into arithmetic must
     * check for null first or get NullPointerException.
     */
    private Long startTimeSeconds;

    /**
     * Boolean fields default to false, so a newly built Task returns false from every is-getter
     * even when the matching Long bounds hold values.
     */
    private boolean restrictCheckin;
    private Long checkinStart;
    private Long checkinEnd;

    private Long endTimeSeconds;

    private boolean restrictCheckout;
    private Long checkoutStart;
    private Long checkoutEnd;
    private Long workHours;

    private boolean restrictOT;
    private Long otStart;
    private Long otEnd;
    /**
     * limitOT and maxOT are independent fields; setting one never changes the other.
     */
    private boolean limitOT;
    private Long maxOT;

    //redline
    private Long redLine;
    /**
     * Stored separately from redLine, so redLine can hold a value while this flag stays false.
     */
    private boolean redlineEnabled;

    /**
     * Deletion is a flag only; a deleted Task keeps all its other data.
     */
    private boolean isDeleted;
    /**
     * createdAt and modifiedAt are raw strings that nothing in this class parses or updates
     * automatically.
     */
    private String createdAt;
    private String modifiedAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getStartTimeSeconds() {
        return startTimeSeconds;
    }

    public void setStartTimeSeconds(Long startTimeSeconds) {
        this.startTimeSeconds = startTimeSeconds;
    }

    public boolean isRestrictCheckin() {
        return restrictCheckin;
    }

    public void setRestrictCheckin(boolean restrictCheckin) {
        this.restrictCheckin = restrictCheckin;
    }

    public Long getCheckinStart() {
        return checkinStart;
    }

    public void setCheckinStart(Long checkinStart) {
        this.checkinStart = checkinStart;
    }

    public Long getCheckinEnd() {
        return checkinEnd;
    }

    public void setCheckinEnd(Long checkinEnd) {
        this.checkinEnd = checkinEnd;
    }

    public Long getEndTimeSeconds() {
        return endTimeSeconds;
    }

    public void setEndTimeSeconds(Long endTimeSeconds) {
        this.endTimeSeconds = endTimeSeconds;
    }

    public boolean isRestrictCheckout() {
        return restrictCheckout;
    }

    public void setRestrictCheckout(boolean restrictCheckout) {
        this.restrictCheckout = restrictCheckout;
    }

    public Long getCheckoutStart() {
        return checkoutStart;
    }

    public void setCheckoutStart(Long checkoutStart) {
        this.checkoutStart = checkoutStart;
    }

    public Long getCheckoutEnd() {
        return checkoutEnd;
    }

    public void setCheckoutEnd(Long checkoutEnd) {
        this.checkoutEnd = checkoutEnd;
    }

    public Long getWorkHours() {
        return workHours;
    }

    public void setWorkHours(Long workHours) {
        this.workHours = workHours;
    }

    public boolean isRestrictOT() {
        return restrictOT;
    }

    public void setRestrictOT(boolean restrictOT) {
        this.restrictOT = restrictOT;
    }

    public Long getOtStart() {
        return otStart;
    }

    public void setOtStart(Long otStart) {
        this.otStart = otStart;
    }

    public Long getOtEnd() {
        return otEnd;
    }

    public void setOtEnd(Long otEnd) {
        this.otEnd = otEnd;
    }

    public boolean isLimitOT() {
        return limitOT;
    }

    public void setLimitOT(boolean limitOT) {
        this.limitOT = limitOT;
    }

    public Long getMaxOT() {
        return maxOT;
    }

    public void setMaxOT(Long maxOT) {
        this.maxOT = maxOT;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public Long getRedLine() {
        return redLine;
    }

    public void setRedLine(Long redLine) {
        this.redLine = redLine;
    }

    public boolean isRedlineEnabled() {
        return redlineEnabled;
    }

    public void setRedlineEnabled(boolean redlineEnabled) {
        this.redlineEnabled = redlineEnabled;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}

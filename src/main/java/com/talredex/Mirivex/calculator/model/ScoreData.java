package com.talredex.Mirivex.calculator.model;

/**
 * One row of a scoring table: for an event, gender and age band, the result band low..high and
 * its score. Gson fills it from the raw tables, so the field names are the JSON keys. Times are
 * minutes.seconds, e.g. 9.34 for 9:34; altitude rows carry the correction in the same form.
 */
public class ScoreData {

    private String gender;
    private double ageLow;
    private double ageHigh;
    private String event;
    private double low;
    private double high;
    private double score;
    private double correction;
    private String risk;
    private int isPassed;
    private double walkTime;
    private int groupId;
    private String isMinimum;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getAgeLow() {
        return ageLow;
    }

    public void setAgeLow(double ageLow) {
        this.ageLow = ageLow;
    }

    public double getAgeHigh() {
        return ageHigh;
    }

    public void setAgeHigh(double ageHigh) {
        this.ageHigh = ageHigh;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getCorrection() {
        return correction;
    }

    public void setCorrection(double correction) {
        this.correction = correction;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }

    public int getIsPassed() {
        return isPassed;
    }

    public void setIsPassed(int isPassed) {
        this.isPassed = isPassed;
    }

    public double getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(double walkTime) {
        this.walkTime = walkTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getIsMinimum() {
        return isMinimum;
    }

    public void setIsMinimum(String isMinimum) {
        this.isMinimum = isMinimum;
    }
}

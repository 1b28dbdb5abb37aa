/*
 * A plain mutable record of one calculator result: gender, age, one value per event, the total
 * score, a walk flag, a group id and a date string. Each field starts at Java's default (0, 0.0,
 * false or null) until its setter is called. No setter checks, converts or links values, so the
 * total is never derived here from the event fields. Being Serializable, the whole object, with
 * every field below, can be written and read back by Java serialization.
 */
package com.talredex.Mirivex.calculator.model;

import java.io.Serializable;

/**
 * A saved calculator record. Each event value sits in the field of the event it was read as:
 * run time or HAMR shuttles, push-ups or hand-release push-ups, sit-ups, crunches or plank. An
 * exempted event holds -1.
 */
public class MyScore implements Serializable {

    /**
     * Stays 0 until setId is called; nothing here assigns ids or checks that they are unique.
     */
    private int id;
    private String gender;
    /**
     * A double, so a fractional age is kept as given.
     */
    private double age;
    private double runTime;
    private double hamrShuttles;
    private double pushUps;
    private double hrPushUps;
    private double sitUps;
    private double clrCrunch;
    private double foreARMPlank;
    /**
     * Written only through setTotalScore; changing an event value does not update it.
     */
    private double totalScore;
    private boolean walkEnabled;
    private int groupId;
    /**
     * Kept as text in whatever format the caller writes; nothing here parses or checks it.
     */
    private String dated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public double getRunTime() {
        return runTime;
    }

    public void setRunTime(double runTime) {
        this.runTime = runTime;
    }

    public double getHamrShuttles() {
        return hamrShuttles;
    }

    public void setHamrShuttles(double hamrShuttles) {
        this.hamrShuttles = hamrShuttles;
    }

    public double getPushUps() {
        return pushUps;
    }

    public void setPushUps(double pushUps) {
        this.pushUps = pushUps;
    }

    public double getHrPushUps() {
        return hrPushUps;
    }

    public void setHrPushUps(double hrPushUps) {
        this.hrPushUps = hrPushUps;
    }

    public double getSitUps() {
        return sitUps;
    }

    public void setSitUps(double sitUps) {
        this.sitUps = sitUps;
    }

    public double getClrCrunch() {
        return clrCrunch;
    }

    public void setClrCrunch(double clrCrunch) {
        this.clrCrunch = clrCrunch;
    }

    public double getForeARMPlank() {
        return foreARMPlank;
    }

    public void setForeARMPlank(double foreARMPlank) {
        this.foreARMPlank = foreARMPlank;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public boolean isWalkEnabled() {
        return walkEnabled;
    }

    public void setWalkEnabled(boolean walkEnabled) {
        this.walkEnabled = walkEnabled;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getDated() {
        return dated;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }
}

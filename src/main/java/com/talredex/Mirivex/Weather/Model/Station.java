/*
 * Carries one weather entry as raw text from the XML feeds, and is Serializable so entries can
 * travel in a fragment's argument Bundle. Current-weather entries fill name, condition,
 * temperature, humidity, wind and iconURL. Forecast entries fill name, day, condition, high, low
 * and iconURL and leave the rest null.
 */
package com.talredex.Mirivex.Weather.Model;

import java.io.Serializable;

/**
 * The weather at one station: its current conditions in the current-weather feed, or one day of
 * its forecast in the forecast feed (then day, high and low are set).
 */
public class Station implements Serializable {

    private String name;
    private String day;
    private String condition;
    /**
     * Temperature, high and low are kept as the feed's text and are only inserted into format
     * strings, never parsed as numbers.
     */
    private String temperature;
    private String high;
    private String low;
    private String humidity;
    private String wind;
    /**
     * A null or empty value makes WeatherFragment hide the icon instead of loading it.
     */
    private String iconURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}

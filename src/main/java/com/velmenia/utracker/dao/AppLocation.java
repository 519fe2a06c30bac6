/*
 * Holds one row of app_location_table as plain getters and setters. AppLocationDao builds it from
 * a cursor and reads it back when it binds a statement. Every field is a wrapper type, so any of
 * them may be null, and each null is stored as NULL in its column.
 */
package com.velmenia.utracker.dao;

import java.util.Date;

/**
 * One recorded location.
 */
public class AppLocation {

    /**
     * Null for an entity that has not been inserted yet; AppLocationDao sets it to the new row id
     * after insert.
     */
    private Long id;
    /**
     * Held by reference, so changing the Date returned by getDate also changes this entity.
     */
    private Date date;
    private Float latitude;
    private Float lontitude;
    private String address;
    private String method;
    private Boolean sync;

    public AppLocation() {
    }

    public AppLocation(Long id, Date date, Float latitude, Float lontitude, String address, String method, Boolean sync) {
        this.id = id;
        this.date = date;
        this.latitude = latitude;
        this.lontitude = lontitude;
        this.address = address;
        this.method = method;
        this.sync = sync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLontitude() {
        return lontitude;
    }

    public void setLontitude(Float lontitude) {
        this.lontitude = lontitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }
}

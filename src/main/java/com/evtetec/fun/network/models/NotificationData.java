/*
 * Value object for a notification's id, title, message, time and shown flag. The constructor sets
 * every field, only getters read them, and there are no JSON annotations.
 */
package com.evtetec.fun.network.models;

public class NotificationData {

    private int id;
    private String title;
    private String message;
    /**
     * The time is a raw long, and this class fixes neither its unit nor its epoch.
     */
    private long time;
    private boolean shown;

    public NotificationData(int id, String title, String message, long time, boolean shown) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.time = time;
        this.shown = shown;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public boolean getShown() {
        return shown;
    }
}

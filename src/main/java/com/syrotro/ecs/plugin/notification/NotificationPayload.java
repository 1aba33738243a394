/*
 * A serializable data holder for the notification options that JS passes in, read and written only
 * through its getters and setters. Serializable lets the whole object travel as an Intent extra,
 * but only if each field's value is also serializable. The String fields always are, and extData
 * must be too. If it is not, serializing the payload throws NotSerializableException.
 */
package com.syrotro.ecs.plugin.notification;

import java.io.Serializable;

/**
 * JS传入的通知参数，随点击广播的Intent传递
 */
public class NotificationPayload implements Serializable {
    private String groupId;
    private String picUrl;
    private String channelId;
    private String channelName;
    private String title;
    private String text;
    /**
     * Declared as Object so JS can attach any structure. The notification tests read it back as a
     * JSONObject with the keys JS sent, such as page.
     */
    private Object extData;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }
}

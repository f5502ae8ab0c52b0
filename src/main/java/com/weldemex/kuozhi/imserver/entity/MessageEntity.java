package com.weldemex.kuozhi.imserver.entity;

import java.io.Serializable;

/**
 * A frame from the IM server: a signal (cmd such as "connected" or "replace") or a room message
 * (cmd "message") with its conversation, the sender and the message text.
 */
public class MessageEntity implements Serializable {

    /**
     * Only getters exist, so values arrive through deserialization or reflection. Absent fields
     * read as null, and time reads as 0.
     */
    private String cmd;
    private String convNo;
    private String msg;
    private String fromId;
    private String fromName;
    private long time;

    public String getCmd() {
        return cmd;
    }

    public String getConvNo() {
        return convNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public long getTime() {
        return time;
    }
}

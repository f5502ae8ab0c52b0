package com.weldemex.kuozhi.imserver;

import java.io.Serializable;

/**
 * A frame sent to the IM server: the conversation, the target ("all" or a client id) and the
 * message text (JSON of its type and data).
 */
public class SendEntity implements Serializable {

    /**
     * Fixed to "send" for every frame. No constructor argument or setter changes it.
     */
    private String cmd = "send";
    private String convNo;
    private String toId;
    private String msg;

    public SendEntity(String convNo, String toId, String msg) {
        this.convNo = convNo;
        this.toId = toId;
        this.msg = msg;
    }

    public String getConvNo() {
        return convNo;
    }

    public String getMsg() {
        return msg;
    }
}

package com.weldemex.eslive.athena.entity;

/**
 * One chat row: whether it was sent (false shows the resend icon), the sender's role and name,
 * the text and its time.
 */
public class ChatMessageEntity {
    public String role;
    public String name;
    public String message;
    /**
     * setSend changes this after creation, e.g. once a resend succeeds, so the row can be updated
     * in place.
     */
    private boolean send;
    private long time;

    public ChatMessageEntity(boolean send, String role, String name, String message, long time) {
        this.send = send;
        this.role = role;
        this.name = name;
        this.message = message;
        this.time = time;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getMessage() {
        return message;
    }
}

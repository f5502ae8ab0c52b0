package com.weldemex.kuozhi.clean.bean;

/**
 * Event posted on the default EventBus: a type code telling receivers what happened, plus an
 * optional payload.
 */
public class MessageEvent {
    /**
     * Both fields are final and set only in the constructor, so an event never changes after it is
     * posted.
     */
    private final int    type;
    private final Object message;

    public MessageEvent(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    /**
     * May be null when the type code alone says enough.
     */
    public Object getMessage() {
        return message;
    }
}

package com.weldemex.eslive.athena.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldemex.kuozhi.imserver.entity.MessageEntity;

/**
 * The body of a room message: its signal type and the JSON text of its data, the same "type" and
 * "data" that LiveUserEntity maps.
 */
public class LiveMessageBody {
    private String type;
    private String data;

    public LiveMessageBody(MessageEntity message) {
        // Throws when msg is not a JSON object, e.g. plain text.
        JsonObject body = new JsonParser().parse(message.getMsg()).getAsJsonObject();
        JsonElement type = body.get("type");
        JsonElement data = body.get("data");
        // A missing or JSON null type becomes "", so callers can switch on it without a null
        // check.
        this.type = type == null || type.isJsonNull() ? "" : type.getAsString();
        // data stays JSON text, e.g. {"k":1}, for parsing into the type's own class; missing gives
        // null.
        this.data = data == null || data.isJsonNull() ? null : data.toString();
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}

package com.weldemex.eslive.athena.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.weldemex.kuozhi.imserver.SendEntity;

/**
 * Builds the frames the live room is sent: the message text is the JSON of the signal type and,
 * when there is one, its body as data.
 */
public class SendEntityFactory {

    private static final Gson GSON = new Gson();

    public static SendEntity create(String type, String convNo, String toId,
            LinkedTreeMap<String, String> body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        // Without a body the text has no data member, e.g. {"type":"t"}.
        if (body != null) {
            // e.g. type "t" and body k to v give {"type":"t","data":{"k":"v"}}.
            msg.add("data", GSON.toJsonTree(body));
        }
        return new SendEntity(convNo, toId, msg.toString());
    }
}

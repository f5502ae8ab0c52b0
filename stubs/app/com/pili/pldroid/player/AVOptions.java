// Stand-in for the outside library PLDroidPlayer (Qiniu's video player with native decoders),
// which no registry serves. Only the members the app calls; the options are only stored.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Object> mOptions = new HashMap<>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }

    public void setString(String key, String value) {
        mOptions.put(key, value);
    }
}

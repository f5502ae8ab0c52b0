// Stand-in for the outside library PLDroidPlayer (Qiniu's video player with native decoders),
// which no registry serves. Only the members the app calls; the options only matter to a real
// decoder, so none is kept.
package com.pili.pldroid.player;

public class AVOptions {

    public void setInteger(String key, int value) {
    }

    public void setString(String key, String value) {
    }
}

package com.weldemex.eslive.athena.entity;

import java.io.Serializable;

/**
 * Data of the stream broadcast: what the stream is for, where to play it and whether video and
 * audio are on ("on" or "off").
 */
public class AthenaMessage implements Serializable {
    private String useFor;
    private String playUrl;
    private String playStream;
    private String videoStatus;
    private String audioStatus;
    private boolean complete;

    public String getUseFor() {
        return useFor;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPlayStream() {
        return playStream;
    }

    /**
     * Any value but "on", null included, counts as off.
     */
    public boolean isVideoStatusOn() {
        return "on".equals(videoStatus);
    }

    /**
     * Any value but "on", null included, counts as off.
     */
    public boolean isAudioStatusOn() {
        return "on".equals(audioStatus);
    }

    /**
     * False when the field is absent from the JSON.
     */
    public boolean isComplete() {
        return complete;
    }
}

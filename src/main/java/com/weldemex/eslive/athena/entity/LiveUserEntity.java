/*
 * Holds one live-class message read with Gson: a sender clientId, a type string, a version and a
 * LiveState payload. LiveState carries class status, scheduled, real and server times, view and
 * ban flags, chat text or emoji, a float position, roles, a delay, courseware and a blackboard
 * map, behind plain accessors. The getters for the payload, the courseware and the blackboard
 * return a new empty object when the field is null, so callers need no null check but cannot write
 * through those defaults.
 */
package com.weldemex.eslive.athena.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveUserEntity implements Serializable {

    private String    clientId;
    private String  type;
    /**
     * Gson binds fields by name, so this one reads the JSON key data even though the accessors
     * call it LiveState; renaming the field changes the expected key.
     */
    private LiveState data;
    private String version;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The fresh LiveState returned for a null payload is not stored, so setters called on it are
     * lost and each call yields a different object.
     */
    public LiveState getLiveState() {
        return data == null ? new LiveState() : data;
    }

    public void setLiveState(LiveState liveState) {
        this.data = liveState;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Time, pos and blackboard have getters only, so only deserialization fills them; every other
     * field here also has a setter.
     */
    public static class LiveState implements Serializable {
        private String clientId;
        private String role;
        private int    classStatus;
        private int    mainView;
        private int    ban;
        private long   classStartTime;
        private long   classEndTime;
        private long   realStartTime;
        private long   realEndTime;
        private long   serverTime;
        private long   time;
        private String emoj;
        private String text;
        private float  pos;
        /**
         * A list of role strings kept apart from the single role field above; its getter returns
         * null when the key was absent.
         */
        private List<String> roles;
        private int delay;

        /**
         * Maps the JSON key courseWare, whose casing differs from the field name, onto this list.
         */
        @SerializedName("courseWare")
        private List<Courseware> coursewares;

        /**
         * Uses Gson's LinkedTreeMap, so a JSON object read here keeps its keys in the order they
         * appear in the input, with string values.
         */
        private LinkedTreeMap<String, String> blackboard;

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public int getClassStatus() {
            return classStatus;
        }

        public void setClassStatus(int classStatus) {
            this.classStatus = classStatus;
        }

        public long getClassStartTime() {
            return classStartTime;
        }

        public void setClassStartTime(long classStartTime) {
            this.classStartTime = classStartTime;
        }

        public long getClassEndTime() {
            return classEndTime;
        }

        public void setClassEndTime(long classEndTime) {
            this.classEndTime = classEndTime;
        }

        public long getRealStartTime() {
            return realStartTime;
        }

        public void setRealStartTime(long realStartTime) {
            this.realStartTime = realStartTime;
        }

        public long getRealEndTime() {
            return realEndTime;
        }

        public void setRealEndTime(long realEndTime) {
            this.realEndTime = realEndTime;
        }

        public long getServerTime() {
            return serverTime;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public long getTime() {
            return time;
        }

        public int getBan() {
            return ban;
        }

        public void setBan(int ban) {
            this.ban = ban;
        }

        public int getMainView() {
            return mainView;
        }

        public void setMainView(int mainView) {
            this.mainView = mainView;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public String getRole() {
            return role;
        }

        public List<String> getRoles() {
            return roles;
        }

        public void setRoles(List<String> roles) {
            this.roles = roles;
        }

        public List<Courseware> getCourseWare() {
            return coursewares == null ? new ArrayList<Courseware>() : coursewares;
        }

        public void setCourseWare(List<Courseware> coursewares) {
            this.coursewares = coursewares;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        /**
         * Declared after its accessors; field order does not matter to Gson, which still binds the
         * key img.
         */
        private String img;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getEmoj() {
            return emoj;
        }

        public void setEmoj(String emoj) {
            this.emoj = emoj;
        }

        /**
         * Returns the stored map, or a new empty map on each call when none was read.
         */
        public LinkedTreeMap<String, String> getBlackboard() {
            return blackboard == null ? new LinkedTreeMap<String, String>() : blackboard;
        }

        public float getPos() {
            return pos;
        }

        /**
         * Holds a position as a String, unlike LiveState.pos, which is a float.
         */
        public static final class Blackboard implements Serializable {
            private String pos;

            public String getPos() {
                return pos;
            }

            public void setPos(String pos) {
                this.pos = pos;
            }
        }

        /**
         * Describes one media stream by provider, push and play addresses and stream names, an HLS
         * address, a use and a time, all as strings, including time, which LiveState keeps as a
         * long.
         */
        public static class LiveStream implements Serializable {
            private String provider;
            private String hlsUrl;
            private String playStream;
            private String pushUrl;
            private String pushStream;
            private String playUrl;
            private String useFor;
            private String time;

            public String getProvider() {
                return provider;
            }

            public void setProvider(String provider) {
                this.provider = provider;
            }

            public String getHlsUrl() {
                return hlsUrl;
            }

            public void setHlsUrl(String hlsUrl) {
                this.hlsUrl = hlsUrl;
            }

            public String getPlayStream() {
                return playStream;
            }

            public void setPlayStream(String playStream) {
                this.playStream = playStream;
            }

            public String getPushUrl() {
                return pushUrl;
            }

            public void setPushUrl(String pushUrl) {
                this.pushUrl = pushUrl;
            }

            public String getPushStream() {
                return pushStream;
            }

            public void setPushStream(String pushStream) {
                this.pushStream = pushStream;
            }

            public String getPlayUrl() {
                return playUrl;
            }

            public void setPlayUrl(String playUrl) {
                this.playUrl = playUrl;
            }

            public String getUseFor() {
                return useFor;
            }

            public void setUseFor(String useFor) {
                this.useFor = useFor;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }

}

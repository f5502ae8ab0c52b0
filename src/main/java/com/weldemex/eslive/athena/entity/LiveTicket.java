package com.weldemex.eslive.athena.entity;

import java.io.Serializable;

/**
 * Passed to the live screen as an intent extra: where the live service is, the token to call it
 * with, and who the user is.
 */
public class LiveTicket implements Serializable {

    /**
     * Every part is Serializable so the whole ticket fits in one intent extra.
     */
    private Extra extra;
    private User user;

    public LiveTicket(Extra extra, User user) {
        this.extra = extra;
        this.user = user;
    }

    public Extra getExtra() {
        return extra;
    }

    public User getUser() {
        return user;
    }

    public static class Extra implements Serializable {
        /**
         * Base url of the live service; HttpUtils adds a trailing "/" when it is missing.
         */
        private String httpUrl;
        /**
         * Token sent as the Auth-Token header on every API call.
         */
        private String token;

        public Extra(String httpUrl, String token) {
            this.httpUrl = httpUrl;
            this.token = token;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public String getToken() {
            return token;
        }
    }

    public static class User implements Serializable {
        public String role;
        public String nickname;

        public User(String role, String nickname) {
            this.role = role;
            this.nickname = nickname;
        }
    }
}

/*
 * Gson-mapped list of the room's members; each member keeps its client id, nickname and role.
 */
package com.weldemex.eslive.athena.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Every client of the room with its current role.
 */
public class LiveMembers implements Serializable {

    private List<Member> members;

    public List<Member> getMembers() {
        return members;
    }

    public static class Member implements Serializable {
        private String clientId;
        private String nickname;
        private String currentRole;

        public String getClientId() {
            return clientId;
        }

        public String getCurrentRole() {
            return currentRole;
        }

        /**
         * This is the only setter, so a member's role can be changed in place after the list has
         * been loaded.
         */
        public void setCurrentRole(String currentRole) {
            this.currentRole = currentRole;
        }
    }
}

package com.weldemex.eslive.athena.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Room entry data from the live service: the room, its three conversations, the client issued to
 * this user and the socket servers with their token.
 */
public class EntryParams implements Serializable {

    private String roomNo;
    /**
     * The three conversation numbers are kept apart so chat and other room traffic can be told
     * apart.
     */
    private String conversationNo;
    private String chatConversationNo;
    private String normalConversationNo;
    private String clientId;
    private String clientName;
    private String currentRole;
    /**
     * Null when the answer has no socket data, as in the empty answer of isNull.
     */
    private SocketToken socketToken;

    /**
     * The service answers an empty object when there is no room to enter, e.g. the class has
     * ended.
     */
    public boolean isNull() {
        // An empty roomNo counts as no room, the same as a missing one.
        return roomNo == null || roomNo.isEmpty();
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getConversationNo() {
        return conversationNo;
    }

    public String getChatConversationNo() {
        return chatConversationNo;
    }

    public String getNormalConversationNo() {
        return normalConversationNo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCurrentRole() {
        return currentRole;
    }

    public SocketToken getSocketToken() {
        return socketToken;
    }

    /**
     * servers are tried in order by LiveImClient.start; the token goes with them.
     */
    public static class SocketToken implements Serializable {
        private List<String> servers;
        private String token;

        public List<String> getServers() {
            return servers;
        }

        public String getToken() {
            return token;
        }
    }
}

package com.weldemex.eslive.athena.contract;

import com.weldemex.eslive.athena.entity.ChatMessageEntity;

/**
 * The chat list and the presenter that sends its text.
 */
public interface IMMessageListContract {

    interface View {
        /**
         * Adds one row to the chat list; a row not yet sent shows the resend icon.
         */
        void receiver(ChatMessageEntity messageEntity);

        void ban();

        void allBan();

        void relieve();

        void setConnectState(int connectState);
    }

    interface Presenter {
        void sendMessage(String content);
    }
}

/*
 * Sends chat text for one conversation. The text goes into a map under the key "text", the factory
 * builds a send entity from it with the stored conversation number and an "all" target, and the
 * result is sent through the chat room that the IM client returns for that conversation.
 */
package com.weldemex.eslive.athena.presenter;

import com.weldemex.eslive.athena.contract.IMMessageListContract;
import com.weldemex.eslive.athena.util.LiveImClient;
import com.weldemex.eslive.athena.util.SendEntityFactory;
import com.weldemex.kuozhi.imserver.SendEntity;
import com.google.gson.internal.LinkedTreeMap;

public class AthenaChatPresenter implements IMMessageListContract.Presenter {

    private IMMessageListContract.View mView;
    private LiveImClient mLiveImClient;
    private String mChatConversationNo;

    public AthenaChatPresenter(IMMessageListContract.View view, LiveImClient liveImClient,
                             String chatConversationNo) {
        mView = view;
        mLiveImClient = liveImClient;
        mChatConversationNo = chatConversationNo;
    }

    @Override
    public void sendMessage(String content) {
        // Gson's LinkedTreeMap keeps insertion order, and the content is stored as given, without
        // trimming.
        LinkedTreeMap<String, String> treeMap = new LinkedTreeMap<>();
        treeMap.put("text", content);
        SendEntity sendEntity = SendEntityFactory.create(
                "0102000500011", mChatConversationNo, "all", treeMap);
        mLiveImClient.getChatRoom(mChatConversationNo).send(sendEntity);
    }
}

/*
 * Contract between the live screen and its presenter: the presenter fetches the room data and
 * hands it to the view's init and show methods.
 */
package com.weldemex.eslive.athena.contract;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.EntryParams;
import com.weldemex.eslive.athena.entity.MediaDocument;
import com.weldemex.kuozhi.imserver.entity.MessageEntity;

import java.util.List;

/**
 * The live screen and the presenter that loads its room.
 */
public interface LiveViewContract {

    interface View {
        /**
         * Signals and room messages arrive through separate calls, both as a MessageEntity.
         */
        void receiverSignal(MessageEntity message);

        void receiverMessage(MessageEntity message);

        void setNetworkState(int onLine);

        void initModules(EntryParams entryParams);

        void showCourseware(MediaDocument mediaDocument, List<BrushPath> brushPaths);

        void showBlackboardPath(List<BrushPath> brushPaths);
    }

    interface Presenter {
        void initLiveParams();

        /**
         * initLiveMembers and joinLiveRoom take the same EntryParams type that View.initModules
         * receives.
         */
        void initLiveMembers(EntryParams entryParams);

        void joinLiveRoom(EntryParams entryParams);

        void getCourseware(String roomNo, String mediaId);

        void getBlackboardPaths(String roomNo);
    }
}

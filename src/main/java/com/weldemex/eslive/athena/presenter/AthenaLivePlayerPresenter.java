/*
 * Drives a live-room screen by fetching room data over HTTP and sending a message over IM. Each
 * HTTP call builds an Api from the stored base URL with the socket token as the Auth-Token header.
 * It runs on the IO scheduler, delivers on the main thread and is bound to the activity lifecycle,
 * so results stop arriving when the activity ends. initLiveParams hands the entry params it
 * receives to the view's initModules. initLiveMembers and joinLiveRoom take such entry params, and
 * the courseware and blackboard calls take a room number.
 */
package com.weldemex.eslive.athena.presenter;

import com.weldemex.eslive.athena.api.Api;
import com.weldemex.eslive.athena.contract.LiveViewContract;
import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.EntryParams;
import com.weldemex.eslive.athena.entity.LiveMembers;
import com.weldemex.eslive.athena.entity.MediaDocument;
import com.weldemex.eslive.athena.http.HttpUtils;
import com.weldemex.eslive.athena.http.SubscriberProcessor;
import com.weldemex.eslive.athena.ui.AthenaLivePlayerActivity;
import com.weldemex.eslive.athena.util.LiveImClient;
import com.weldemex.eslive.athena.util.SendEntityFactory;
import com.weldemex.kuozhi.imserver.SendEntity;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.navi.NaviLifecycle;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class AthenaLivePlayerPresenter implements LiveViewContract.Presenter {

    private AthenaLivePlayerActivity mView;
    private String mHttpUrl;
    private String mSocketToken;
    private String mRole;
    private String mNickname;
    private String mAvatar;
    /**
     * Created from the view in the constructor; every request composes bindToLifecycle from it, so
     * each subscription ends with the activity's matching lifecycle event.
     */
    private LifecycleProvider<ActivityEvent> mActivityLifeProvider;

    public AthenaLivePlayerPresenter(AthenaLivePlayerActivity view, String httpUrl,
            String socketToken, String role, String nickname, String avatar) {
        mView = view;
        mHttpUrl = httpUrl;
        mSocketToken = socketToken;
        mRole = role;
        mNickname = nickname;
        mAvatar = avatar;
        mActivityLifeProvider = NaviLifecycle.createActivityLifecycleProvider(view);
    }

    @Override
    public void initLiveParams() {
        // Role, nickname and avatar from the constructor are sent as request parameters, and the
        // returned entry params reach the view on the main thread.
        HttpUtils.getInstance().baseOnLiveApi(mHttpUrl)
                .addHeader("Auth-Token", mSocketToken).createApi(Api.class)
                .getLiveRoomParams(mRole, mNickname, mAvatar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<EntryParams>bindToLifecycle())
                .subscribe(new SubscriberProcessor<EntryParams>() {
                    @Override
                    public void onNext(EntryParams entryParams) {
                        mView.initModules(entryParams);
                    }

                    @Override
                    public void onError(String e) {
                        // Only forwards to the base onError(String), whose body is empty, so
                        // errors from this request have no visible effect.
                        super.onError(e);
                    }
                });
    }

    @Override
    public void initLiveMembers(EntryParams entryParams) {
        // Requests the member list for the room number carried in the entry params; mapped errors
        // go to the base onError(String).
        HttpUtils.getInstance().baseOnLiveApi(mHttpUrl)
                .addHeader("Auth-Token", mSocketToken).createApi(Api.class)
                .getLiveRoomMembers(entryParams.getRoomNo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<LiveMembers>bindToLifecycle())
                .subscribe(new SubscriberProcessor<LiveMembers>() {
                    @Override
                    public void onNext(LiveMembers liveMembers) {
                        mView.initLiveMembers(liveMembers);
                    }
                });
    }

    @Override
    public void joinLiveRoom(EntryParams entryParams) {
        // Builds a send entity for the entry's conversation number and client id with a null
        // payload, then sends it through that conversation's chat room on the IM client obtained
        // from the activity.
        SendEntity sendEntity = SendEntityFactory.create("0100000000001",
                entryParams.getConversationNo(), entryParams.getClientId(), null);
        LiveImClient.getIMClient(mView)
                .getChatRoom(entryParams.getConversationNo()).send(sendEntity);
    }

    @Override
    public void getCourseware(String roomNo, String mediaId) {
        // Both request observables are only assembled here; the zip below subscribes to them and
        // so starts them.
        Observable<MediaDocument> mediaDocumentObservable = HttpUtils.getInstance().baseOnLiveApi(mHttpUrl)
                .addHeader("Auth-Token", mSocketToken).createApi(Api.class)
                .getMedia(roomNo, mediaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<MediaDocument>bindToLifecycle());

        Observable<List<BrushPath>> coursewarePathsObservable = HttpUtils.getInstance().baseOnLiveApi(mHttpUrl)
                .addHeader("Auth-Token", mSocketToken).createApi(Api.class)
                .getCoursewarePaths(roomNo, mediaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<List<BrushPath>>bindToLifecycle());

        // zip pairs the first item of each request, so the view receives the document and its
        // brush paths together. If the document arrives first, it is held until the path list
        // arrives. If either request fails, the combined stream errors and showCourseware is not
        // called.
        Observable.zip(mediaDocumentObservable, coursewarePathsObservable,
                new Func2<MediaDocument, List<BrushPath>, Boolean>() {
                    @Override
                    public Boolean call(MediaDocument mediaDocument,
                            List<BrushPath> coursewarePaths) {
                        mView.showCourseware(mediaDocument, coursewarePaths);
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<Boolean>bindToLifecycle())
                .subscribe(new SubscriberProcessor<Boolean>());
    }

    @Override
    public void getBlackboardPaths(String roomNo) {
        // Fetches the blackboard brush paths for the room and passes the list to the view on the
        // main thread.
        HttpUtils.getInstance().baseOnLiveApi(mHttpUrl)
                .addHeader("Auth-Token", mSocketToken).createApi(Api.class)
                .getBlackboardPaths(roomNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.<List<BrushPath>>bindToLifecycle())
                .subscribe(new SubscriberProcessor<List<BrushPath>>() {
                    @Override
                    public void onNext(List<BrushPath> brushPaths) {
                        mView.showBlackboardPath(brushPaths);
                    }
                });
    }

}

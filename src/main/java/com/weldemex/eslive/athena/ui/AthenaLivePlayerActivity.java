/*
 * Runs a live class screen on top of the inherited media player. onCreate reads a LiveTicket and
 * course title from the intent and builds the presenter, and the initModules callback then
 * receives the room's EntryParams. initModules loads the members, starts the IM client against the
 * socket servers and registers the IM and connectivity receivers. Signals and messages reaching
 * receiverSignal and receiverMessage drive the room: each message is filtered by conversation
 * number and dispatched by its type string to update class status, ban flags, the blackboard,
 * courseware pages, the main stream and member roles. Most handlers share mEntryParams, mMembers,
 * the ban and server-status fields, and the chat fragment attached once the IM client connects.
 */
package com.weldemex.eslive.athena.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.contract.IMMessageListContract;
import com.weldemex.eslive.athena.contract.LiveViewContract;
import com.weldemex.eslive.athena.entity.AthenaMessage;
import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.ChatMessageEntity;
import com.weldemex.eslive.athena.entity.Courseware;
import com.weldemex.eslive.athena.entity.CoursewarePath;
import com.weldemex.eslive.athena.entity.EntryParams;
import com.weldemex.eslive.athena.entity.LiveMembers;
import com.weldemex.eslive.athena.entity.LiveMessageBody;
import com.weldemex.eslive.athena.entity.LiveTicket;
import com.weldemex.eslive.athena.entity.LiveUserEntity;
import com.weldemex.eslive.athena.entity.MediaDocument;
import com.weldemex.eslive.athena.presenter.AthenaLivePlayerPresenter;
import com.weldemex.eslive.athena.receiver.AthenaIMBroadcastReceiver;
import com.weldemex.eslive.athena.receiver.NetworkChangeBroadcastReceiver;
import com.weldemex.eslive.athena.util.ESAlertDialog;
import com.weldemex.eslive.athena.util.GsonUtil;
import com.weldemex.eslive.athena.util.LiveImClient;
import com.weldemex.eslive.athena.util.LogUtils;
import com.weldemex.kuozhi.imserver.entity.MessageEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播播放界面
 */
public class AthenaLivePlayerActivity extends PLMediaPlayerActivity implements
        LiveViewContract.View, NetworkChangeBroadcastReceiver.MobileConnectListener {

    /**
     * Intent extra keys. initLiveParams requires the ticket to be a LiveTicket and the title to be
     * non-empty, or setup stops.
     */
    public static final String COURSE_TITLE = "course_title";
    public static final String LIVE_TICKET = "live_ticket";
    public static final String COVER = "cover";
    public static final String IS_MOBILE_NETWORK = "is_mobile_network";
    public static final String ACTION = "athena.ui.AthenaLivePlayerActivity";


    /**
     * Built in initLiveParams. It stays null when the ticket or title is missing, and the
     * callbacks that call it rely on that setup having succeeded.
     */
    private LiveViewContract.Presenter mLivePresenter;

    /**
     * Brush paths for every page of the current document. showCourseware replaces the whole list,
     * incoming courseware strokes add to it, and getCoursewarePath filters it by page.
     */
    private List<BrushPath> mCoursewarePaths = new ArrayList<>();

    private LiveTicket mLiveTicket;

    /**
     * Assigned only by initModules once the params are non-empty. onResume treats it as the sign
     * that the receivers should be registered again.
     */
    private EntryParams mEntryParams;

    private AthenaIMBroadcastReceiver mIMReceiver;
    private NetworkChangeBroadcastReceiver mNetworkChangeBroadcastReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Assigned in addChatRoomView after the IM client reports a connection. Several message
     * handlers and setNetworkState call it without a null check.
     */
    private IMMessageListContract.View mMessageListFragment;
    private String mCourseTitle;
    /**
     * Read from the intent. When true, the connectivity receiver is never registered.
     */
    private boolean isMobileNetwork;
    /**
     * Page image URLs of the current document, indexed by page number. It stays empty until
     * showCourseware accepts a document.
     */
    private List<String> mCloudResources = new ArrayList<>();
    /**
     * Filled by initLiveMembers. getRole and isTeacherLeave read it, and updateMembers changes
     * member roles in place.
     */
    private List<LiveMembers.Member> mMembers;
    /**
     * Stream URL last passed to play. isAvailableLiveUrl compares against it so the same URL does
     * not start playback twice.
     */
    private String mCurrentLiveUrl;
    /**
     * Set true only by the room-state case of receiverMessage. Stream messages cannot start
     * playback before it is set.
     */
    private boolean isJoinInLiveRoom;
    /**
     * Room-wide ban flag, where a value of 1 triggers the ban UI. While it is 1, per-client ban
     * updates in the 0102000000001 case are ignored.
     */
    private int mAllBan;
    private int mClientBan;
    /**
     * Set to 1 by two message cases and to 0 when a teacher leaves. Playback of a new stream
     * requires it to be 1.
     */
    private int mServerStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the parent class is set up before initLiveParams calls the
        // inherited setLiveTitle.
        super.onCreate(savedInstanceState);
        initLiveParams();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Before initModules has stored entry params, there is nothing to listen for. Once they
        // are stored, every resume registers the receivers again to balance the unregister in
        // onPause.
        if (mEntryParams != null) {
            registerIMReceiver();
            registerNetworkChangeBroadcastReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws IllegalArgumentException. The
        // network receiver is dropped here, so it is only set while registered: a resume may skip
        // it because of the mobile or offline settings.
        if (mIMReceiver != null) {
            unregisterReceiver(mIMReceiver);
        }
        if (mNetworkChangeBroadcastReceiver != null) {
            unregisterReceiver(mNetworkChangeBroadcastReceiver);
            mNetworkChangeBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even when initLiveParams failed. getIMClient can return null here, so the result is
        // checked before destory is called.
        LiveImClient liveImClient = LiveImClient.getIMClient(getApplicationContext());
        if (liveImClient != null) {
            liveImClient.destory();
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the options menu for the new configuration before the parent handles the
        // change.
        invalidateOptionsMenu();
        super.onConfigurationChanged(newConfig);
    }

    private void initLiveParams() {
        // The ticket extra is type-checked before the cast. The title and mobile flag are read
        // only when the ticket is valid.
        if (getIntent().getSerializableExtra(LIVE_TICKET) != null &&
                getIntent().getSerializableExtra(LIVE_TICKET) instanceof LiveTicket) {
            mLiveTicket = (LiveTicket) getIntent().getSerializableExtra(LIVE_TICKET);
            mCourseTitle = getIntent().getStringExtra(COURSE_TITLE);
            isMobileNetwork = getIntent().getBooleanExtra(IS_MOBILE_NETWORK, false);
        }
        // On failure the activity shows a toast and stays open with a null presenter and no IM
        // connection.
        if (mLiveTicket == null || TextUtils.isEmpty(mCourseTitle)) {
            Toast.makeText(AthenaLivePlayerActivity.this, "直播数据初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The presenter receives the HTTP URL and token from the ticket's extra, the user's role
        // and nickname, and an empty final argument.
        mLivePresenter = new AthenaLivePlayerPresenter(this, mLiveTicket.getExtra().getHttpUrl(),
                mLiveTicket.getExtra().getToken(), mLiveTicket.getUser().role, mLiveTicket.getUser().nickname, "");
        mLivePresenter.initLiveParams();
        setLiveTitle(mCourseTitle);
    }

    @Override
    public void receiverSignal(MessageEntity message) {
        // Only two commands are handled: "connected" joins the room with the stored params, and
        // "replace" shows a dialog that finishes the activity. Other commands are ignored.
        String cmd = message.getCmd();
        if ("connected".equals(cmd)) {
            mLivePresenter.joinLiveRoom(mEntryParams);
        } else if ("replace".equals(cmd)) {
            ESAlertDialog.newInstance(getString(R.string.account_error), getString(R.string.account_error_message),
                    getString(R.string.confirm), null)
                    .setConfirmListener(new ESAlertDialog.DialogButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager(), "ESAlertDialog");
        }
    }


    @Override
    public void initModules(EntryParams entryParams) {
        // Empty params set status 3 and hide the chat loading view. No IM connection is made and
        // no receivers are registered.
        if (entryParams.isNull()) {
            setStatus(3);
            setLiveChatLoadShowStatus(View.INVISIBLE);
            return;
        }
        mEntryParams = entryParams;
        // The steps run in order: members are requested, then the IM client starts, then the
        // receivers are registered. Messages reaching receiverMessage therefore find mEntryParams
        // already set.
        mLivePresenter.initLiveMembers(mEntryParams);
        connectServer(mEntryParams);
        registerIMReceiver();
        registerNetworkChangeBroadcastReceiver();
    }

    public void initLiveMembers(LiveMembers liveMembers) {
        // Replaces any earlier member list with the new one.
        mMembers = liveMembers.getMembers();
    }

    private void connectServer(final EntryParams entryParams) {
        // The socket token is appended as a query to each server. For example, server "host1" with
        // token "abc" becomes "host1?token=abc".
        ArrayList<String> hosts = new ArrayList<>();
        for (String server : entryParams.getSocketToken().getServers()) {
            hosts.add(server + "?token=" + entryParams.getSocketToken().getToken());
        }
        LiveImClient liveImClient = LiveImClient.getIMClient(this);
        // The chat fragment is attached only once the client reports a connection, and the loading
        // view is hidden at the same time.
        liveImClient.setOnConnectedCallback(new LiveImClient.OnConnectedCallback() {

            @Override
            public void onConnected() {
                setLiveChatLoadShowStatus(View.INVISIBLE);
                addChatRoomView(entryParams);
            }
        });
        String clientId = entryParams.getClientId();
        String clientName = entryParams.getClientName();
        // The client id must be a decimal string, or Integer.parseInt throws
        // NumberFormatException. The third argument is an empty list.
        liveImClient.start(Integer.parseInt(clientId), clientName, new ArrayList<>(), hosts);
    }

    @Override
    public void showCourseware(MediaDocument mediaDocument, List<BrushPath> brushPaths) {
        // The page must be a valid index into the image list. For example, with 3 images, pages 0
        // to 2 are accepted and page 3 only shows the toast, leaving all state unchanged.
        if (mediaDocument.getImages() != null && mediaDocument.getImages().size() > mediaDocument.getPage() &&
                mediaDocument.getPage() >= 0) {
            // Page, images, bottom position and delta are stored before drawing, so later scroll
            // and clear messages work on this document.
            mCoursewarePaths = brushPaths;
            mCurrentCoursewarePage = mediaDocument.getPage();
            mCloudResources = mediaDocument.getImages();
            mPageBottomPos = mediaDocument.getPageBottomPos();
            mPortion = mediaDocument.getDelta();
            // If the page image is already shown, the view only slides back to position 0.
            // Otherwise the image is loaded with its delta, bottom position and that page's stored
            // paths. mCurrentImageUrl must be non-null for equals to be called.
            if (mCurrentImageUrl.equals(mCloudResources.get(mediaDocument.getPage()))) {
                slideCourseware(mResourcePlayer, 0);
            } else {
                loadCourseware(mResourcePlayer, mCloudResources.get(mediaDocument.getPage()), mPortion,
                        mediaDocument.getPageBottomPos(), getCoursewarePath(mediaDocument.getPage()));
            }
        } else {
            Toast.makeText(AthenaLivePlayerActivity.this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showBlackboardPath(List<BrushPath> brushPaths) {
        drawOnBlackboard(brushPaths);
    }

    @Override
    public void setNetworkState(int onLine) {
        // Passes the connectivity state to the chat fragment, which must already be attached.
        mMessageListFragment.setConnectState(onLine);

    }

    @Override
    public void receiverMessage(MessageEntity message) {
        // The data part is parsed into an AthenaMessage before the room check. Only the stream
        // case uses it.
        LiveMessageBody liveMessageBody = new LiveMessageBody(message);
        AthenaMessage athenaMessage = GsonUtil.parseJson(liveMessageBody.getData(), AthenaMessage.class);
        // Messages whose conversation number matches none of the room's three numbers are dropped
        // here.
        if (isCurrentLiveRoom(mEntryParams, message.getConvNo())) {
            // The message body is parsed once into live state, and most cases read from it.
            LiveUserEntity liveUserEntity = GsonUtil.parseJson(message.getMsg(), LiveUserEntity.class);
            Log.d("flag--", "liveUserEntity: " + LogUtils.getString(liveMessageBody.getType()));
            switch (liveMessageBody.getType()) {
                case "0102000000001":
                    // A per-client ban applies only to students, and only while no room-wide ban
                    // is active. Any other combination relieves the ban.
                    if (mAllBan != 1) {
                        mClientBan = liveUserEntity.getLiveState().getBan();
                        if (mClientBan == 1 && "student".equals(mEntryParams.getCurrentRole())) {
                            mMessageListFragment.ban();
                        } else {
                            mMessageListFragment.relieve();
                        }
                    }
                    mServerStatus = 1;
                    break;
                case "0101000000001":
                    // Applies a full room snapshot: joined flag, room-wide ban, server status,
                    // class status, blackboard position, main view mode, blackboard paths and the
                    // opened courseware.
                    isJoinInLiveRoom = true;
                    mAllBan = liveUserEntity.getLiveState().getBan();
                    if (mAllBan == 1 && "student".equals(mEntryParams.getCurrentRole())) {
                        mMessageListFragment.allBan();
                    }
                    mServerStatus = 1;
                    //初始化直播状态
                    if (liveUserEntity.getLiveState().getClassStatus() == 0) {
                        setStatus(0);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 2) {
                        setStatus(2);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 3) {
                        setStatus(3);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 1) {
                        setStatus(1);
                    }

                    //初始化黑板
                    initBlackboard();
                    // The blackboard is reset before the stored "pos" is applied. The value is
                    // parsed as a float, and a non-numeric value throws NumberFormatException,
                    // which nothing here catches.
                    if (liveUserEntity.getLiveState().getBlackboard().size() > 0 && liveUserEntity.getLiveState().getBlackboard().get("pos") != null) {
                        float pos = Float.parseFloat(liveUserEntity.getLiveState().getBlackboard().get("pos"));
                        slideBlackboard(pos);
                    }

                    //初始化主屏类型
                    setMainViewMode(liveUserEntity.getLiveState().getMainView());
                    //获取黑板笔迹
                    mLivePresenter.getBlackboardPaths(mEntryParams.getRoomNo());

                    //初始化课件
                    if (liveUserEntity.getLiveState().getCourseWare().size() > 0) {
                        for (Courseware courseware : liveUserEntity.getLiveState().getCourseWare()) {
                            if (courseware.getOpened() == 1) {
                                mLivePresenter.getCourseware(mEntryParams.getRoomNo(), courseware.getMediaId());
                                break;
                            }
                        }
                    }
                    break;
                case "0102000100001":
                    //直播状态改变
                    if (liveUserEntity.getLiveState().getClassStatus() == 0) {
                        setStatus(0);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 2) {
                        setStatus(2);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 3) {
                        setStatus(3);
                    } else if (liveUserEntity.getLiveState().getClassStatus() == 1) {
                        setStatus(1);
                    }
                    break;
                case "0102000500011":
                    // The user's own echoed chat messages are skipped. Other messages become
                    // incoming chat entries, with the sender's role taken from the member list (""
                    // when the sender is not found).
                    if (!message.getFromId().equals(mEntryParams.getClientId())) {
                        LiveUserEntity messageUserEntity = GsonUtil.parseJson(message.getMsg(), LiveUserEntity.class);
                        ChatMessageEntity chatMessageEntity = new ChatMessageEntity(true, getRole(message.getFromId()),
                                message.getFromName(), messageUserEntity.getLiveState().getText(), message.getTime());
                        mMessageListFragment.receiver(chatMessageEntity);
                    }
                    break;
                case "0102000000031":
                    // When a client is given the teacher role, a status of 1 moves to 5, and the
                    // sender is set to "guest" in the local member list. For other roles, only the
                    // target member's role is updated.
                    if ("teacher".equals(liveUserEntity.getLiveState().getRole())) {
                        if (getLiveStatus() == 1) {
                            setStatus(5);
                        }
                        updateMembers(liveUserEntity.getLiveState().getClientId(), liveUserEntity.getLiveState().getRole(), message.getFromId());
                    } else {
                        updateMembers(liveUserEntity.getLiveState().getClientId(), liveUserEntity.getLiveState().getRole(), null);
                    }
                    break;
                case "0102000400011":
                    // Only "main-video" messages are handled. The URL is playUrl plus playStream.
                    // If current is "u/s1", a message with "u/s2" starts playback, while "u/s1"
                    // only calls syncLive with the state's time. Both need the joined flag and
                    // server status 1. The stream flags are applied either way.
                    if ("main-video".equals(athenaMessage.getUseFor())) {
                        if (isJoinInLiveRoom && mServerStatus == 1 && isAvailableLiveUrl(athenaMessage.getPlayUrl() +
                                athenaMessage.getPlayStream())) {
                            mCurrentLiveUrl = athenaMessage.getPlayUrl() + athenaMessage.getPlayStream();
                            play(mCurrentLiveUrl);
                        } else if (isJoinInLiveRoom && mServerStatus == 1 && !isAvailableLiveUrl(athenaMessage.getPlayUrl() +
                                athenaMessage.getPlayStream())) {
                            syncLive(liveUserEntity.getLiveState().getTime());
                        }
                        setLiveStreamStatus(athenaMessage.isVideoStatusOn(), athenaMessage.isAudioStatusOn(),
                                athenaMessage.isComplete());
                    }
                    break;
                case "0102000000011":
                    // A teacher leaving sets server status 0 and status 4. New streams cannot play
                    // until a snapshot or per-client ban message sets server status back to 1.
                    if (isTeacherLeave(liveUserEntity.getLiveState().getClientId(), mMembers)) {
                        mServerStatus = 0;
                        setStatus(4);
                    }
                    break;
                case "0102000500031":
                    // A room-wide ban applies only when the user's current role appears in the
                    // message's roles list.
                    if (isRoleInBanList(mEntryParams.getCurrentRole(), liveUserEntity.getLiveState().getRoles())) {
                        mAllBan = liveUserEntity.getLiveState().getBan();
                        if (mAllBan == 1) {
                            mMessageListFragment.allBan();
                        } else {
                            mMessageListFragment.relieve();
                        }
                    }
                    break;
                case "0102000100011":
                    setMainViewMode(liveUserEntity.getLiveState().getMainView());
                    break;
                // A blackboard stroke sits in the JSON "data" field. Any failure in parsing or
                // drawing is caught and shown as a toast.
                case "0102000200011": {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMsg());
                        if (jsonObject.opt("data") != null) {
                            BrushPath brushPath = GsonUtil.parseJson(jsonObject.optString("data"),
                                    BrushPath.class);
                            drawOnBlackboard(brushPath);
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "黑板数据出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "0102000200021": {
                    slideBlackboard(liveUserEntity.getLiveState().getPos());
                    break;
                }
                case "0102000200031": {
                    clearBlackboard();
                    break;
                }
                // The courseware stroke is stored before it is drawn, so reloading its page later
                // redraws it through getCoursewarePath.
                case "0102000300011": {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMsg());
                        if (jsonObject.opt("data") != null) {
                            BrushPath brushPath =
                                    GsonUtil.parseJson(jsonObject.optString("data"),
                                            BrushPath.class);
                            addCoursewarePath(brushPath);
                            drawOnCourseware(brushPath);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "文档绘制出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "0102000300021": {
                    // Removes only the current page's stored strokes, then clears the canvas.
                    // Strokes for other pages remain for when those pages reload.
                    clearCoursewarePath(mCurrentCoursewarePage);
                    clearCourseware();
                    break;
                }
                // A scroll only slides the view when the same image is shown and the delta is
                // non-zero and unchanged. Otherwise the canvas is cleared and the page is reloaded
                // with its stored strokes. Afterward the page, bottom position and delta are
                // recorded for the next comparison.
                case "0102000300031": {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMsg());
                        if (jsonObject.opt("data") != null) {
                            CoursewarePath coursewarePath =
                                    GsonUtil.parseJson(jsonObject.optString
                                                    ("data"),
                                            CoursewarePath.class);
                            // get(page) throws if the page index is outside mCloudResources, which
                            // stays empty until showCourseware succeeds; the message is then dropped
                            // with the toast below.
                            if (mCurrentImageUrl.equals(mCloudResources.get(coursewarePath
                                    .getPage())) && mPortion != 0 && coursewarePath.getDelta() ==
                                    mPortion) {
                                slideCourseware(mResourcePlayer, coursewarePath.getPageBottomPos());
                            } else {
                                clearCourseware();
                                loadCourseware(mResourcePlayer, mCloudResources.get
                                                (coursewarePath.getPage()), coursewarePath.getDelta(),
                                        coursewarePath.getPageBottomPos(), getCoursewarePath(coursewarePath.getPage()));

                            }
                            mCurrentCoursewarePage = coursewarePath.getPage();
                            mPageBottomPos = coursewarePath.getPageBottomPos();
                            mPortion = coursewarePath.getDelta();
                        }
                    } catch (JSONException | IndexOutOfBoundsException e) {
                        Toast.makeText(this, "文档滚动出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "0102000300051": {
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMsg());
                        if (jsonObject.opt("data") != null) {
                            // Only the media id of the opened courseware is used, to request the
                            // full document from the presenter.
                            Courseware courseware =
                                    GsonUtil.parseJson(jsonObject.opt("data").toString(),
                                            Courseware.class);
                            mLivePresenter.getCourseware(mEntryParams.getRoomNo(),
                                    courseware.getMediaId());
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "获取文档出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case "0102000500021": {
                    // Applies only to this client's own ban. Unlike the 0102000000001 case, it
                    // neither checks the role nor defers to the room-wide ban.
                    if (mEntryParams.getClientId().equals(liveUserEntity.getLiveState().getClientId())) {
                        mClientBan = liveUserEntity.getLiveState().getBan();
                        if (mClientBan == 1) {
                            mMessageListFragment.ban();
                        } else {
                            mMessageListFragment.relieve();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list containing only the paths for the given page. mCoursewarePaths stays empty
     * until showCourseware sets it.
     */
    private List<BrushPath> getCoursewarePath(int page) {
        List<BrushPath> currentPagePaths = new ArrayList<>();
        for (BrushPath brushPath : mCoursewarePaths) {
            if (page == brushPath.getPage()) {
                currentPagePaths.add(brushPath);
            }
        }
        return currentPagePaths;
    }

    private void addCoursewarePath(BrushPath brushPath) {
        // Keeps strokes for all pages together. Filtering by page happens only in
        // getCoursewarePath.
        mCoursewarePaths.add(brushPath);
    }

    private void clearCoursewarePath(int page) {
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<BrushPath> iterator = mCoursewarePaths.iterator();
        while (iterator.hasNext()) {
            BrushPath brushPath = iterator.next();
            if (brushPath.getPage() == page) {
                iterator.remove();
            }
        }
    }

    private void registerIMReceiver() {
        // The receiver object is reused across resumes, while a new IntentFilter is built for each
        // registration.
        if (mIMReceiver == null) {
            mIMReceiver = new AthenaIMBroadcastReceiver(this);
        }
        registerReceiver(mIMReceiver, new IntentFilter("com.weldemex.kuozhi.push.action.IM_MESSAGE"));
    }

    private void registerNetworkChangeBroadcastReceiver() {
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        // The connectivity receiver is skipped when the caller reported a mobile network, or when
        // the "offlineType" preference equals 1. The receiver and its filter are built again after
        // each pause.
        if (!isMobileNetwork && sp.getInt("offlineType", -1) != 1) {
            if (mNetworkChangeBroadcastReceiver == null) {
                mNetworkChangeBroadcastReceiver = new NetworkChangeBroadcastReceiver(this);
                mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }
            registerReceiver(mNetworkChangeBroadcastReceiver, mIntentFilter);
        }
    }

    public boolean isAvailableLiveUrl(String liveUrl) {
        // Returns true when the URL differs from the last one played, including when nothing has
        // played yet and mCurrentLiveUrl is null.
        return !liveUrl.equals(mCurrentLiveUrl);
    }

    public void addChatRoomView(EntryParams entryParams) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // An existing fragment tagged "im_container" is reused instead of adding a second one.
        // commitAllowingStateLoss lets the add proceed even if the connect callback arrives after
        // state has been saved.
        Fragment chatRoomFragment = getSupportFragmentManager().findFragmentByTag("im_container");
        if (chatRoomFragment != null) {
            mMessageListFragment = (AthenaMessageListFragment) chatRoomFragment;
        } else {
            mMessageListFragment = AthenaMessageListFragment.newInstance(entryParams);
            fragmentTransaction.add(R.id.chat_content, (AthenaMessageListFragment) mMessageListFragment, "im_container");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private String getRole(String clientId) {
        // Returns the first matching member's role, or "" when members are unknown or none match.
        String role = "";
        if (mMembers != null) {
            for (LiveMembers.Member member : mMembers) {
                if (member.getClientId().equals(clientId)) {
                    role = member.getCurrentRole();
                    break;
                }
            }
        }
        return role;
    }

    private boolean isRoleInBanList(String currentRole, List<String> roleList) {
        // Uses exact string matching. A null list counts as not banned.
        if (roleList != null) {
            for (String role : roleList) {
                if (role.equals(currentRole)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private boolean isTeacherLeave(String clientId, List<LiveMembers.Member> members) {
        // True only when the client id belongs to a member whose current role is "teacher". A null
        // member list gives false.
        if (members != null) {
            for (LiveMembers.Member member : members) {
                if (member.getClientId().equals(clientId) && "teacher".equals(member
                        .getCurrentRole())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void updateMembers(String elevateClientId, String elevateCurrentRole, String
            fromId) {
        // Both checks run for every member. If fromId equals the target id, "guest" wins because
        // it is set second. For example, target and sender both "7" with role "teacher" leave
        // member 7 as "guest".
        if (mMembers != null) {
            for (LiveMembers.Member member : mMembers) {
                if (member.getClientId().equals(elevateClientId)) {
                    member.setCurrentRole(elevateCurrentRole);
                }
                if (fromId != null && member.getClientId().equals(fromId)) {
                    member.setCurrentRole("guest");
                }
            }
        }
    }


    @Override
    public void invokeMobileNetwork() {
        // Continuing only dismisses the dialog and leaves playback running. Exiting finishes the
        // activity.
        ESAlertDialog.newInstance(null, getString(R.string.play_with_4g_info), getString(R.string
                .goon), getString(R.string.exit))
                .setConfirmListener(new ESAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                })
                .setCancelListener(new ESAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), "ESAlertDialog");
    }

    private boolean isCurrentLiveRoom(EntryParams entryParams, String convNo) {
        // An empty or null conversation number never matches. Otherwise it matches the room's
        // normal, chat or main conversation number.
        return !TextUtils.isEmpty(convNo) && (convNo.equals(entryParams.getNormalConversationNo
                ()) ||
                convNo.equals(entryParams.getChatConversationNo()) || convNo.equals
                (entryParams.getConversationNo()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_UP, a touch inside one of the chat fragment's listed views passes straight
        // through. Otherwise, a focused EditText touched outside its bounds loses the soft
        // keyboard. The event is always dispatched afterward.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mMessageListFragment != null) {
                int[] touchViewIds = ((AthenaMessageListFragment) mMessageListFragment).getTouchViewIds();
                if (isTouchView(ev, touchViewIds)) {
                    return super.dispatchTouchEvent(ev);
                }
            }
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // The bounds use strict comparisons, so a touch exactly on an edge counts as outside.
            // For example, with left 10 and width 100, x of 10 or 110 hides the keyboard.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        } else {
            return false;
        }
    }

    private void hideSoftInput(IBinder token) {
        // The system service may be null, so the hide request is skipped in that case.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isTouchView(MotionEvent ev, int[] viewIds) {
        // Ids with no view are skipped, the first view containing the point returns true, and an
        // empty id array gives false. Bounds come from screen coordinates.
        int[] l = new int[2];
        for (int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view != null) {
                view.getLocationOnScreen(l);
                int left = l[0];
                int top = l[1];
                if (ev.getX() > left && ev.getX() < (left + view.getWidth()) &&
                        ev.getY() > top && ev.getY() < (top + view.getHeight())) {
                    return true;
                }
            }
        }
        return false;
    }
}

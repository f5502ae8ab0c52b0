/*
 * Robolectric tests that join the live room and drive it over the IM socket. teacher() pushes a
 * signal line through screen.service, peers from screen.peer() send and record frames, and
 * connectState() fakes the IM client's connect broadcast. Each step idles a few hundred
 * milliseconds so the main looper has applied the result before the views are checked. Private
 * player fields of PLMediaPlayerActivity are read by reflection. Signals queued before join() are
 * applied on entry, as joiningAppliesTheRoomSnapshot shows.
 */
package com.weldemex.eslive.athena;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.ui.PLMediaPlayerActivity;
import com.weldemex.kuozhi.imserver.broadcast.IMBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;

import static com.weldemex.eslive.athena.LiveRoomHttpTest.RED_LINE;
import static com.weldemex.eslive.athena.LiveRoomHttpTest.pixelAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The room over the IM socket: joining, chat, and the teacher's signals typed into the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomSignalsTest {

    /**
     * A main-video stream with both video and audio on. Tests switch parts off by replacing "on"
     * and change the stream by replacing s1.
     */
    private static final String STREAM = "0102000400011 {\"useFor\":\"main-video\",\"playUrl\":\"rtmp://127.0.0.1/live/\","
            + "\"playStream\":\"s1\",\"videoStatus\":\"on\",\"audioStatus\":\"on\",\"complete\":false}";

    private final LiveScreen screen = new LiveScreen();

    @After
    public void close() {
        screen.close();
    }

    /**
     * Every signal is followed by a 400 ms idle, so the screen has handled it before the next
     * assertion.
     */
    private void teacher(String line) {
        screen.service.teacher(line);
        LiveScreen.idle(400);
    }

    private String loading() {
        return screen.text(R.id.tv_live_loading);
    }

    private EditText input() {
        return (EditText) screen.view(R.id.et_send_content);
    }

    /**
     * Goes through the real send button, so the screen's own checks on empty text and connection
     * state apply.
     */
    private void send(String text) {
        input().setText(text);
        screen.view(R.id.btn_send).performClick();
        LiveScreen.idle(400);
    }

    /**
     * The RecyclerView's last laid-out child. That is the newest row only while every row fits on
     * screen.
     */
    private View lastRow() {
        RecyclerView list = (RecyclerView) screen.view(R.id.rv_message_list);
        return list.getChildAt(list.getChildCount() - 1);
    }

    private String lastRowText() {
        return ((TextView) lastRow().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Sends the broadcast IMBroadcastReceiver reads: type CONNECT with state 1 or 0 and a matching
     * result. REASON is left out, so the receiver gets a null array.
     */
    private void connectState(boolean connected) {
        screen.activity.sendBroadcast(new Intent(IMBroadcastReceiver.ACTION)
                .putExtra(IMBroadcastReceiver.TYPE, IMBroadcastReceiver.CONNECT)
                .putExtra(IMBroadcastReceiver.STATE, connected ? 1 : 0)
                .putExtra(IMBroadcastReceiver.RESULT, connected));
        LiveScreen.idle(100);
    }

    /**
     * Reads a private field of PLMediaPlayerActivity. If the field is renamed, getDeclaredField
     * throws NoSuchFieldException and the test fails.
     */
    private Object field(String name) throws Exception {
        Field field = PLMediaPlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen.activity);
    }

    /**
     * A ban must show the given hint, disable the input, show iv_unsend and hide the send button
     * entirely.
     */
    private void assertBanned(String hint) {
        assertEquals(hint, input().getHint().toString());
        assertFalse(input().isEnabled());
        assertEquals(View.VISIBLE, screen.view(R.id.iv_unsend).getVisibility());
        assertEquals(View.GONE, screen.view(R.id.btn_send).getVisibility());
    }

    /**
     * Lifting a ban must restore the default hint and re-enable both the input and the send
     * button.
     */
    private void assertRelieved() {
        assertEquals("说点什么吧", input().getHint().toString());
        assertTrue(input().isEnabled());
        assertEquals(View.VISIBLE, screen.view(R.id.btn_send).getVisibility());
    }

    @Test
    public void joiningAppliesTheRoomSnapshot() throws Exception {
        // Four signals are queued before join: status 0, a room-wide ban for students, main view
        // 0, and a blackboard slide to 0.5. All of them must be in effect once joined.
        screen.service.teacher("0102000100001 {\"classStatus\":0}");
        screen.service.teacher("0102000500031 {\"ban\":1,\"roles\":[\"student\"]}");
        screen.service.teacher("0102000100011 {\"mainView\":0}");
        screen.service.teacher("0102000200021 {\"pos\":0.5}");
        screen.join();
        assertEquals("直播尚未开始", loading());
        assertBanned("全员禁言中");
        assertEquals(View.VISIBLE, screen.view(R.id.bv_blackboard).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.resource_player).getVisibility());
        // The slide to 0.5 moves the blackboard left of its origin.
        assertTrue(screen.view(R.id.bv_blackboard).getX() < 0);
        LiveScreen.until(() -> screen.view(R.id.resource_player).getBackground() instanceof BitmapDrawable);
        // With no courseware signal queued, the first page of m1 is expected to load.
        assertTrue(((String) field("mCurrentImageUrl")).endsWith("/pages/m1/0.png"));
    }

    @Test
    public void anotherConnectionOfTheClientClosesTheScreen() throws Exception {
        screen.join();
        // A second socket for the same token opens while the screen holds one. The screen must
        // show a dialog tagged ESAlertDialog, and its positive button finishes the activity.
        new LiveScreen.Peer(null, new URI(screen.service.wsUrl() + "?token=sock-1001")).connectBlocking();
        LiveScreen.until(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("ESAlertDialog") != null);
        DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager()
                .findFragmentByTag("ESAlertDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LiveScreen.idle(100);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void chatReachesTheRoom() throws Exception {
        screen.join();
        LiveScreen.Peer peer = screen.peer("小红");
        send("大家好");
        // The peer must receive a frame with the chat code and the text. The local row is prefixed
        // with the sender name 小明.
        LiveScreen.until(() -> peer.got("0102000500011", "大家好"));
        assertEquals("小明：大家好", lastRowText());
        int frames = peer.frames.size();
        // Whitespace-only text is rejected with a toast. The frame count taken before sending must
        // be unchanged 300 ms later.
        send("   ");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        LiveScreen.idle(300);
        assertEquals(frames, peer.frames.size());
    }

    @Test
    public void unsentChatIsResentOnceConnected() throws Exception {
        screen.join();
        LiveScreen.Peer peer = screen.peer("小红");
        // Disconnecting first makes the send fail, so the row shows its error icon.
        connectState(false);
        send("晚点见");
        View error = lastRow().findViewById(R.id.iv_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A retry while still disconnected only shows a toast. After reconnecting, the same icon
        // resends the message and hides itself.
        error.performClick();
        assertEquals("网络尚未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(peer.got("0102000500011", "晚点见"));
        connectState(true);
        error.performClick();
        LiveScreen.until(() -> peer.got("0102000500011", "晚点见"));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void othersMessagesShowWithTheirRole() throws Exception {
        screen.join();
        LiveScreen.Peer peer = screen.peer("小红");
        // A message on conversation 10001-chat appears as a row with no role tag.
        peer.say("10001-chat", "0102000500011", "{\"text\":\"你好\"}");
        LiveScreen.until(() -> ((RecyclerView) screen.view(R.id.rv_message_list)).getChildCount() == 1);
        assertEquals("小红：你好", lastRowText());
        assertEquals(View.GONE, lastRow().findViewById(R.id.tv_role).getVisibility());
        // another room's conversation is not this room's
        peer.say("20002-chat", "0102000500011", "{\"text\":\"串台\"}");
        // The teacher's line must become the second row, with role tag 主讲. Exactly two rows prove
        // the 20002-chat message was dropped.
        teacher("0102000500011 {\"text\":\"上课了\"}");
        LiveScreen.idle(300);
        assertEquals(2, ((RecyclerView) screen.view(R.id.rv_message_list)).getChildCount());
        assertTrue(lastRowText().endsWith("王老师：上课了"));
        assertEquals("主讲", ((TextView) lastRow().findViewById(R.id.tv_role)).getText().toString());
    }

    @Test
    public void classStatusSignals() {
        screen.join();
        // Statuses 0, 2, 1 and 3 each set their own loading text.
        teacher("0102000100001 {\"classStatus\":0}");
        assertEquals("直播尚未开始", loading());
        teacher("0102000100001 {\"classStatus\":2}");
        assertEquals("直播暂停中", loading());
        teacher("0102000100001 {\"classStatus\":1}");
        assertEquals("直播加载中…", loading());
        teacher("0102000100001 {\"classStatus\":3}");
        assertEquals("直播已结束", loading());
    }

    @Test
    public void bansAndTheirRelease() throws Exception {
        screen.join();
        // A ban naming client 1001 shows the personal hint. A ban for client 1002, or a room-wide
        // ban for guests only, must leave the input usable.
        teacher("0102000500021 {\"clientId\":\"1001\",\"ban\":1}");
        assertBanned("您已被禁言");
        teacher("0102000500021 {\"clientId\":\"1001\",\"ban\":0}");
        assertRelieved();
        teacher("0102000500021 {\"clientId\":\"1002\",\"ban\":1}");
        assertRelieved();
        teacher("0102000500031 {\"ban\":1,\"roles\":[\"guest\"]}");
        assertRelieved();
        teacher("0102000500031 {\"ban\":1,\"roles\":[\"student\"]}");
        assertBanned("全员禁言中");
        // a room-wide ban outranks the client ban that a join announces
        LiveScreen.Peer peer = screen.peer("小红");
        peer.say("10001", "0100000000001", "null");
        LiveScreen.idle(400);
        assertBanned("全员禁言中");
        // Only lifting the room-wide student ban gives the input back.
        teacher("0102000500031 {\"ban\":0,\"roles\":[\"student\"]}");
        assertRelieved();
    }

    @Test
    public void mainViewSwitch() {
        screen.join();
        // mainView 0 shows the blackboard and 1 shows the courseware. The hidden view is
        // INVISIBLE, not GONE, so it keeps its place in the layout.
        teacher("0102000100011 {\"mainView\":0}");
        assertEquals(View.VISIBLE, screen.view(R.id.bv_blackboard).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.resource_player).getVisibility());
        teacher("0102000100011 {\"mainView\":1}");
        assertEquals(View.INVISIBLE, screen.view(R.id.bv_blackboard).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.resource_player).getVisibility());
    }

    @Test
    public void streamBroadcastPlaysSyncsAndCovers() throws Exception {
        screen.join();
        teacher(STREAM);
        // The player is read by reflection and isPlaying is called reflectively, so the test needs
        // no compile-time player type.
        Object player = field("mMediaPlayer");
        assertTrue((Boolean) player.getClass().getMethod("isPlaying").invoke(player));
        assertEquals("", loading());
        // Repeating the identical stream must keep the same player instance.
        teacher(STREAM);
        assertSame(player, field("mMediaPlayer"));
        // With video off and audio on, the cover is shown with ♪ and the audio-live text.
        teacher(STREAM.replace("\"videoStatus\":\"on\"", "\"videoStatus\":\"off\""));
        assertEquals(View.VISIBLE, screen.view(R.id.ll_video_live_off_cover).getVisibility());
        assertEquals("♪", screen.text(R.id.es_iv_video_live));
        assertEquals("语音直播中", loading());
        teacher(STREAM);
        assertEquals(View.GONE, screen.view(R.id.ll_video_live_off_cover).getVisibility());
        assertEquals("", loading());
        // Replacing every "on" turns both off: the screen shows ✕ and the closed text, and the
        // player field is cleared to null.
        teacher(STREAM.replace("\"on\"", "\"off\""));
        assertEquals("✕", screen.text(R.id.es_iv_video_live));
        assertEquals("老师已关闭直播画面", loading());
        assertNull(field("mMediaPlayer"));
        // the same stream turned on again plays again
        teacher(STREAM);
        // isPlaying is looked up on the old player's class and invoked on the new instance.
        assertTrue((Boolean) player.getClass().getMethod("isPlaying").invoke(field("mMediaPlayer")));
        assertEquals("", loading());
        // A different stream name, s2, must produce a new player.
        teacher(STREAM.replace("s1", "s2"));
        assertNotSame(player, field("mMediaPlayer"));
    }

    @Test
    public void elevationWhilePlayingAndItsMembers() throws Exception {
        screen.join();
        // Once client 1002 is made teacher, the screen shows the waiting text, and later teacher
        // rows carry 老师 instead of 主讲.
        teacher("0102000000031 {\"clientId\":\"1002\",\"role\":\"teacher\"}");
        assertEquals("主讲已更换，请稍候", loading());
        teacher("0102000500011 {\"text\":\"我是嘉宾\"}");
        assertEquals("老师", ((TextView) lastRow().findViewById(R.id.tv_role)).getText().toString());
    }

    @Test
    public void blackboardDrawSlideAndClear() {
        screen.join();
        ImageView blackboard = (ImageView) screen.view(R.id.bv_blackboard);
        teacher("0102000200011 " + RED_LINE);
        assertEquals(Color.RED, pixelAt(blackboard, 0.05f, 0.5f));
        float x = blackboard.getX();
        // Sliding to pos 1 must move the blackboard further left than it was. Clearing afterwards
        // repaints the sampled pixel in blackboard_color, not in transparency.
        teacher("0102000200021 {\"pos\":1}");
        assertTrue(blackboard.getX() < x);
        teacher("0102000200031");
        assertEquals(screen.activity.getResources().getColor(R.color.blackboard_color),
                pixelAt(blackboard, 0.05f, 0.5f));
    }

    @Test
    public void coursewareDrawClearScrollAndOpen() throws Exception {
        screen.join();
        ImageView page = (ImageView) screen.view(R.id.resource_player);
        // Waits for the first page bitmap before drawing on it.
        LiveScreen.until(() -> page.getBackground() instanceof BitmapDrawable);
        teacher("0102000300011 " + RED_LINE);
        assertEquals(Color.RED, pixelAt(page, 0.05f, 0.5f));
        teacher("0102000300021");
        assertEquals(0, Color.alpha(pixelAt(page, 0.05f, 0.5f)));
        // Scrolling to page 1 switches the URL to page 1 of m1. Opening m2 loads its page 0
        // asynchronously, hence the wait in until().
        teacher("0102000300031 {\"page\":1,\"delta\":1,\"pageBottomPos\":1}");
        assertTrue(((String) field("mCurrentImageUrl")).endsWith("/pages/m1/1.png"));
        teacher("0102000300051 {\"mediaId\":\"m2\"}");
        LiveScreen.until(() -> {
            try {
                return ((String) field("mCurrentImageUrl")).endsWith("/pages/m2/0.png");
            } catch (Exception e) {
                // The reflective read throws checked exceptions, so the lambda rethrows them as an
                // unchecked AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavingClosesTheSocket() throws Exception {
        screen.join();
        LiveScreen.Peer peer = screen.peer("小红");
        // Runs the activity through pause, stop and destroy. The peer must then see a frame with
        // that signal code naming client 1001.
        screen.controller.pause().stop().destroy();
        LiveScreen.until(() -> peer.got("0102000000011", "1001"));
    }
}

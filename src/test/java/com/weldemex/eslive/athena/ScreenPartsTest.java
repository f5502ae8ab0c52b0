/*
 * Robolectric tests of the live screen's separate behaviours: the controller overlay, the floating
 * window, rotation, the mobile-network prompt, blackboard strokes, the document player, player
 * errors and keyboard hiding. Each test gets a fresh LiveScreen and service, which @After closes.
 * Most tests join the room, then act through clicks, hand-made touch events, connectivity
 * broadcasts, teacher signals sent through the service, or the activity's private player fields
 * reached by reflection. Native graphics mode lets the board bitmap be read pixel by pixel.
 */
package com.weldemex.eslive.athena;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.ui.AthenaLivePlayerActivity;
import com.weldemex.eslive.athena.ui.PLMediaPlayerActivity;
import com.weldemex.eslive.athena.widget.ResourcePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.IntPredicate;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static com.weldemex.eslive.R.id.*;
import static com.weldemex.eslive.athena.LiveRoomHttpTest.pixelAt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPartsTest {
    /**
     * What the loading label reads after the stream fails; a tap on the label then retries.
     */
    private static final String LOAD_ERROR = "直播加载失败，点击重试";

    private final LiveScreen screen = new LiveScreen();

    @After
    public void close() {
        screen.close();
    }

    /**
     * Unlike LiveScreen.open, this takes any intent, even one without a ticket, and still fills
     * controller and activity so close works.
     */
    private void open(Intent intent) {
        screen.controller = Robolectric.buildActivity(AthenaLivePlayerActivity.class, intent).setup();
        screen.activity = screen.controller.get();
    }

    private View v(int id) {
        return screen.view(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private void assertController(boolean shown) {
        // The overlay counts as shown only when the controller group's first child is visible and
        // the action bar is showing; hidden means GONE, not INVISIBLE.
        assertEquals(shown ? View.VISIBLE : View.GONE, ((ViewGroup) v(vg_live_controller)).getChildAt(0).getVisibility());
        assertEquals(shown, screen.activity.getSupportActionBar().isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0, and the event goes straight to the view, so x and y get no parent
        // offset.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void openedWithoutTicketToastsAndStaysOpen() {
        // Without a ticket extra the screen shows a toast and stays open instead of finishing.
        open(new Intent(AthenaLivePlayerActivity.ACTION));
        assertEquals("直播数据初始化失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void controllerShownOnOpenTogglesOnFrameTapAndHidesAfter3s() {
        // Traced: shown after join, a tap hides it, a tap shows it; still shown 2.5 s later and
        // hidden 3.5 s later, so the auto-hide falls between the two.
        screen.join();
        assertController(true);
        click(fl_live_container);
        assertController(false);
        click(fl_live_container);
        LiveScreen.idle(2500);
        assertController(true);
        LiveScreen.idle(1000);
        assertController(false);
    }

    @Test
    public void swapExchangesFrameAndFloatingWindow() {
        screen.join();
        click(tv_screen_switch);
        // After one swap the floating window sits in the frame and the main view in the root; a
        // second swap puts them back.
        assertSame(v(fl_live_container), v(container_sub_view).getParent());
        assertSame(v(rl_live_root), v(container_main_view).getParent());
        click(tv_screen_switch);
        assertSame(v(rl_live_root), v(container_sub_view).getParent());
        assertSame(v(fl_live_container), v(container_main_view).getParent());
    }

    @Test
    public void cameraHidesFloatingVideoAndLocksSwap() {
        // The curtain toggles the floating video between INVISIBLE and VISIBLE and disables
        // swapping while it is hidden.
        screen.join();
        View sub = v(container_sub_view);
        click(tv_video_curtain);
        assertEquals(View.INVISIBLE, sub.getVisibility());
        assertFalse(v(tv_screen_switch).isEnabled());
        click(tv_video_curtain);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertTrue(v(tv_screen_switch).isEnabled());
        // with the video in the main frame, closing the camera first swaps it back to float
        click(tv_screen_switch);
        click(tv_video_curtain);
        assertSame(v(rl_live_root), sub.getParent());
        assertEquals(View.INVISIBLE, sub.getVisibility());
    }

    @Test
    public void rotateGoesLandscapeAndBackReturnsToPortrait() {
        screen.join();
        click(tv_screen_rotate);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, screen.activity.getRequestedOrientation());
        assertEquals(View.GONE, v(chat_content).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v(fl_live_container).getLayoutParams().height);
        // The landscape qualifier and a configuration change are applied by hand, so back is
        // pressed while the activity is in a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        screen.controller.configurationChange();
        // Back in landscape is consumed: it returns to portrait, restores the chat and the frame
        // height, and does not finish.
        assertTrue(screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, v(chat_content).getVisibility());
        assertEquals(screen.activity.getResources().getDimensionPixelSize(R.dimen.live_video_height),
                v(fl_live_container).getLayoutParams().height);
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void floatingWindowDragsWithinParentAndSnapsToSide() {
        screen.join();
        View sub = v(container_sub_view);
        // right is the largest x that keeps the window inside the root.
        int right = v(rl_live_root).getWidth() - sub.getWidth();
        float y = sub.getY() + 10;
        touch(sub, MotionEvent.ACTION_DOWN, sub.getX() + 10, y);
        // Dragging far to the left clamps x to 0.
        touch(sub, MotionEvent.ACTION_MOVE, -1000, y);
        touch(sub, MotionEvent.ACTION_UP, -1000, y);
        assertEquals(0f, sub.getX(), 0f);
        touch(sub, MotionEvent.ACTION_DOWN, 10, y);
        touch(sub, MotionEvent.ACTION_MOVE, right - 10, y);
        // From x 0, a drag from 10 to right - 10 moves the window by right - 20, which stays
        // within bounds, so no clamping happens.
        assertEquals(right - 20, sub.getX(), 0f);
        touch(sub, MotionEvent.ACTION_UP, right - 10, y);
        // Settling on the right edge after release takes time, so 600 ms are idled before x
        // reaches right.
        LiveScreen.idle(600);
        assertEquals(right, sub.getX(), 0f);
        // filling the main frame after a swap, a tap passes on to the frame
        click(tv_screen_switch);
        LiveScreen.idle(500);
        touch(sub, MotionEvent.ACTION_DOWN, 50, 50);
        touch(sub, MotionEvent.ACTION_UP, 50, 50);
        assertController(false);
    }

    private void network(int type) {
        // Sets the active network and broadcasts the connectivity change so the activity's
        // receiver reads the new type; 200 ms of idling lets any dialog appear.
        shadowOf((ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LiveScreen.idle(200);
    }

    private DialogFragment dialog() {
        return (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("ESAlertDialog");
    }

    private void press(int button) {
        ((AlertDialog) dialog().getDialog()).getButton(button).performClick();
        LiveScreen.idle(200);
    }

    private void offlineType(int type) {
        // commit writes synchronously, so the value is in place before the following resume.
        screen.activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("offlineType", type).commit();
    }

    @Test
    public void mobileNetworkAsksToContinueOrExit() {
        // Wi-Fi raises no prompt and mobile does; continue keeps the screen open and exit finishes
        // it.
        screen.join();
        network(ConnectivityManager.TYPE_WIFI);
        assertNull(dialog());
        network(ConnectivityManager.TYPE_MOBILE);
        press(BUTTON_POSITIVE);
        assertNull(dialog());
        assertFalse(screen.activity.isFinishing());
        // the offline setting skips the receiver from the next resume on, across pauses
        offlineType(1);
        screen.controller.pause().resume();
        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(dialog());
        offlineType(-1);
        screen.controller.pause().resume();
        network(ConnectivityManager.TYPE_MOBILE);
        press(BUTTON_NEGATIVE);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void openedOnMobileNetworkDoesNotAsk() {
        // The IS_MOBILE_NETWORK extra marks the screen as opened on mobile, so a later switch to
        // mobile raises no prompt.
        open(LiveScreen.intent(screen.service.httpUrl(), LiveScreen.TOKEN)
                .putExtra(AthenaLivePlayerActivity.IS_MOBILE_NETWORK, true));
        LiveScreen.until(() -> v(btn_send) != null);
        network(ConnectivityManager.TYPE_MOBILE);
        assertNull(dialog());
    }

    /** A blackboard stroke between two points (fractions of the board) from the teacher console. */
    private void stroke(int type, String color, float thick, float x0, float y0, float x1, float y1) {
        // The signal code is the one LogUtils names BLACKBOARD_SUCCESS_BROADCAST, followed by
        // BrushPath JSON for page 0.
        screen.service.teacher("0102000200011 {\"shapeType\":" + type + ",\"points\":[{\"x\":" + x0 + ",\"y\":" + y0
                + "},{\"x\":" + x1 + ",\"y\":" + y1 + "}],\"thick\":" + thick + ",\"color\":\"" + color
                + "\",\"externs\":\"WWW\",\"page\":0}");
    }

    /** Board pixels matching, in the columns x0 to x1 (fractions of the width). */
    private long count(float x0, float x1, IntPredicate match) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) v(bv_blackboard)).getDrawable()).getBitmap();
        // Fractions are truncated to pixels: on a bitmap 1000 pixels wide, 0.4 to 0.6 gives left
        // 400 and width 200, read over the full height.
        int left = (int) (bitmap.getWidth() * x0), width = (int) (bitmap.getWidth() * x1) - left;
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, left, 0, width, bitmap.getHeight());
        return Arrays.stream(pixels).filter(match).count();
    }

    @Test
    public void strokesDrawnAtTheBoardScale() {
        screen.join();
        // Types 3 and 5 have no painter, so columns 0.65 to 1 must stay empty; colours are decimal
        // RGBA, so 65535 is 0x0000FFFF, opaque blue.
        stroke(3, "4278190335", 0.05f, 0.7f, 0.2f, 0.8f, 0.8f);
        stroke(5, "4278190335", 0.05f, 0.85f, 0.2f, 0.95f, 0.8f);
        stroke(1, "4278190335", 0.05f, 0f, 0.5f, 0.1f, 0.5f);
        stroke(0, "16711935", 0.1f, 0.06f, 0.5f, 0.1f, 0.5f);
        stroke(2, "65535", 0.02f, 0.2f, 0.2f, 0.3f, 0.8f);
        stroke(4, "4294902015", 0.2f, 0.4f, 0.2f, 0.4f, 0.2f);
        // The yellow text stroke (4294902015 is 0xFFFF00FF) is the last one sent; pixels are read
        // once it shows in columns 0.4 to 0.6.
        LiveScreen.until(() -> count(0.4f, 0.6f, p -> p == Color.YELLOW) > 0);
        ImageView board = (ImageView) v(bv_blackboard);
        assertEquals(Color.RED, pixelAt(board, 0.02f, 0.5f));
        // The type-0 stroke from 0.06 to 0.1 covers the red line there with its own colour, green,
        // while 0.02 keeps its red.
        assertEquals(Color.GREEN, pixelAt(board, 0.08f, 0.5f));
        assertEquals(Color.BLUE, pixelAt(board, 0.2f, 0.5f));
        // The rectangle from 0.2 to 0.3 is drawn as an outline: its left edge is blue and its
        // middle stays empty.
        assertEquals(0, pixelAt(board, 0.25f, 0.5f));
        assertEquals(0, count(0.65f, 1f, p -> p != 0));
    }

    @Test
    public void resourcePlayerShowsTipUntilResourceShown() {
        Context context = RuntimeEnvironment.getApplication();
        ResourcePlayer player = new ResourcePlayer(context);
        WebView web = (WebView) player.getChildAt(0);
        TextView tip = (TextView) player.getChildAt(2);
        assertEquals(context.getString(R.string.live_document_loading), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        player.load("http://127.0.0.1/doc");
        player.call("goPage(2)");
        assertEquals("http://127.0.0.1/doc", shadowOf(web).getLastLoadedUrl());
        assertEquals("goPage(2)", shadowOf(web).getLastEvaluatedJavascript());
        player.showResource();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        player.destroy();
        assertEquals(-1, player.indexOfChild(web));
    }

    private Object field(String name) {
        try {
            // The fields are declared on PLMediaPlayerActivity, so they are looked up there and
            // read from the activity instance.
            Field field = PLMediaPlayerActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen.activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls the activity's own error listener with its current player, as if that player had
     * reported the code.
     */
    private void playerError(int code) {
        ((PLMediaPlayer.OnErrorListener) field("mOnErrorListener")).onError((PLMediaPlayer) field("mMediaPlayer"), code);
    }

    private boolean playing() {
        return field("mMediaPlayer") != null && ((PLMediaPlayer) field("mMediaPlayer")).isPlaying();
    }

    private void startStream() {
        screen.join();
        // A teacher stream message for main-video with a local rtmp URL; the wait ends once the
        // player reports playing.
        screen.service.teacher("0102000400011 {\"useFor\":\"main-video\",\"playUrl\":\"rtmp://127.0.0.1/live/\","
                + "\"playStream\":\"s1\",\"videoStatus\":\"on\",\"audioStatus\":\"on\",\"complete\":false}");
        LiveScreen.until(this::playing);
    }

    @Test
    public void playerErrorOffersRetryByTap() throws Exception {
        startStream();
        // The player is kept so it can be checked as released after the error, while the retry
        // plays again.
        PLMediaPlayer stopped = (PLMediaPlayer) field("mMediaPlayer");
        // Code -2 stops playback at once: the label shows LOAD_ERROR and the player is released; a
        // tap on the label brings back the loading text and playback.
        playerError(-2);
        assertEquals(LOAD_ERROR, screen.text(tv_live_loading));
        assertFalse(playing());
        Field released = PLMediaPlayer.class.getDeclaredField("mReleased");
        released.setAccessible(true);
        assertTrue((Boolean) released.get(stopped));
        click(tv_live_loading);
        assertEquals("直播加载中…", screen.text(tv_live_loading));
        LiveScreen.until(this::playing);
    }

    @Test
    @Config(instrumentedPackages = "com.weldemex.eslive.athena.ui") // so its System.currentTimeMillis follows the looper clock
    public void timeoutStopsOnlyAfter10sAndUnknownErrorCloses() {
        startStream();
        // Two -3 errors soon after the start keep playing; after 11 s of looper time a third one
        // stops with LOAD_ERROR, and -1 then finishes the activity.
        playerError(-3);
        playerError(-3);
        assertTrue(playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        playerError(-3);
        assertEquals(LOAD_ERROR, screen.text(tv_live_loading));
        assertFalse(playing());
        playerError(-1);
        assertTrue(screen.activity.isFinishing());
    }

    private void up(View at, float dy) {
        // Sends only an ACTION_UP through the activity, at the view's centre in screen coordinates
        // shifted by dy.
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f + dy, 0));
    }

    @Test
    public void tapOutsideChatInputHidesKeyboard() {
        screen.join();
        View input = v(et_send_content);
        input.requestFocus();
        shadowOf(screen.activity).setCurrentFocus(input); // Robolectric's getCurrentFocus reads only this
        InputMethodManager imm = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        // An UP on the send button keeps the keyboard; one 100 px above the input's centre, away
        // from it, hides the keyboard.
        up(v(btn_send), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        up(input, -100);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}

/*
 * Robolectric tests that open the live screen through LiveScreen and check what the room state
 * loaded over HTTP puts on the views: title, loading text, blackboard and courseware pixels, and
 * toasts for bad pages. Signals queued on screen.service before join() reach the room as part of
 * its state on entry, so calling teacher() before join() matters. Native graphics mode lets drawn
 * bitmaps be read back pixel by pixel. The last two tests stand apart and check
 * SubscriberProcessor's error messages and MediaDocument's rounding directly.
 */
package com.weldemex.eslive.athena;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.entity.MediaDocument;
import com.weldemex.eslive.athena.http.SubscriberProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The live room loaded over HTTP from the stand-in: params, members, blackboard and courseware.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomHttpTest {

    /**
     * One stroke from (0, 0.5) to (0.1, 0.5) on page 0. The tests sample (0.05, 0.5), the middle
     * of the segment, expect red there, and derive other rows or pages from it by string
     * replacement.
     */
    static final String RED_LINE = "{\"shapeType\":1,\"points\":[{\"x\":0.0,\"y\":0.5},{\"x\":0.1,\"y\":0.5}],"
            + "\"thick\":0.05,\"color\":\"4278190335\",\"page\":0}";

    /**
     * JUnit builds a new instance for each test, so every test gets its own screen, and close()
     * runs after each one, even after a failure.
     */
    private final LiveScreen screen = new LiveScreen();

    @After
    public void close() {
        screen.close();
    }

    /**
     * Samples a view's bitmap at fractions of its size, truncated to whole pixels: on a bitmap 200
     * pixels wide, x 0.05 gives column 10. The drawable must be a BitmapDrawable, or the cast
     * throws.
     */
    static int pixelAt(ImageView view, float x, float y) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    @Test
    public void ticketTokenEntersRoomAndConnects() {
        screen.join();
        assertEquals("高等数学", screen.text(R.id.tv_live_title));
        assertEquals(View.INVISIBLE, screen.view(R.id.pb_chat_load).getVisibility());
        assertEquals("直播加载中…", screen.text(R.id.tv_live_loading));
    }

    @Test
    public void wrongTokenStaysLoading() {
        // An unknown token is given two seconds. The screen must still show its progress bar, have
        // no send button, and leave the loading text empty.
        screen.open("wrong-token");
        LiveScreen.idle(2000);
        assertEquals(View.VISIBLE, screen.view(R.id.pb_chat_load).getVisibility());
        assertNull(screen.view(R.id.btn_send));
        assertEquals("", screen.text(R.id.tv_live_loading));
    }

    @Test
    public void endedRoomShowsLiveEnd() {
        // Queued before opening, so the room is already ended when it loads and the input never
        // appears.
        screen.service.teacher("0102000100001 {\"classStatus\":3}");
        screen.open(LiveScreen.TOKEN);
        LiveScreen.until(() -> "直播已结束".equals(screen.text(R.id.tv_live_loading)));
        assertEquals(View.INVISIBLE, screen.view(R.id.pb_chat_load).getVisibility());
        assertNull(screen.view(R.id.btn_send));
    }

    @Test
    public void keptMembersTellTheTeacherLeaving() {
        screen.join();
        // A leave signal naming client 1001 must leave the loading text unchanged after half a
        // second. Only the one naming client 1 switches it.
        screen.service.teacher("0102000000011 {\"clientId\":\"1001\"}");
        LiveScreen.idle(500);
        assertEquals("直播加载中…", screen.text(R.id.tv_live_loading));
        screen.service.teacher("0102000000011 {\"clientId\":\"1\"}");
        LiveScreen.until(() -> "老师已离开".equals(screen.text(R.id.tv_live_loading)));
    }

    @Test
    public void blackboardStrokesDrawnAfterJoining() {
        // Drawn before joining, so the stroke has to come from the room state loaded on entry. The
        // point (0.5, 0.2) is off the line and must stay transparent.
        screen.service.teacher("0102000200011 " + RED_LINE);
        screen.join();
        ImageView blackboard = (ImageView) screen.view(R.id.bv_blackboard);
        assertEquals(Color.RED, pixelAt(blackboard, 0.05f, 0.5f));
        assertEquals(0, Color.alpha(pixelAt(blackboard, 0.5f, 0.2f)));
    }

    @Test
    public void openedCoursewareShowsPageWithItsStrokes() {
        // Two strokes are queued, the second moved to y 0.8 and to page 1. Only the page-0 stroke
        // is shown, so (0.05, 0.8) must stay transparent.
        screen.service.teacher("0102000300011 " + RED_LINE);
        screen.service.teacher("0102000300011 " + RED_LINE.replace("\"y\":0.5", "\"y\":0.8")
                .replace("\"page\":0", "\"page\":1"));
        screen.join();
        ImageView page = (ImageView) screen.view(R.id.resource_player);
        // The page bitmap arrives asynchronously, so the test waits for a BitmapDrawable
        // background before sampling.
        LiveScreen.until(() -> page.getBackground() instanceof BitmapDrawable);
        assertEquals(Color.RED, pixelAt(page, 0.05f, 0.5f));
        assertEquals(0, Color.alpha(pixelAt(page, 0.05f, 0.8f)));
    }

    @Test
    public void pageOutsideTheDocumentShowsToast() {
        // Page 5 lies outside the document, so no page bitmap is ever set.
        screen.service.teacher("0102000300031 {\"page\":5,\"delta\":1,\"pageBottomPos\":1}");
        screen.join();
        LiveScreen.until(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.view(R.id.resource_player).getBackground() instanceof BitmapDrawable);
        // with no page shown, courseware strokes, clearing and scrolling leave the screen open
        screen.service.teacher("0102000300011 " + RED_LINE);
        // Each of these must be handled with no page shown. The scroll to page 0 is expected to
        // raise the scroll-error toast rather than finish the activity.
        screen.service.teacher("0102000300021");
        screen.service.teacher("0102000300031 {\"page\":0,\"delta\":1,\"pageBottomPos\":1}");
        LiveScreen.until(() -> "文档滚动出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void errorsBecomeErrorHelperMessages() {
        final List<String> messages = new ArrayList<>();
        SubscriberProcessor<Object> subscriber = new SubscriberProcessor<Object>() {
            @Override
            public void onError(String e) {
                messages.add(e);
            }
        };
        subscriber.onError(new JsonSyntaxException("bad"));
        subscriber.onError(new ConnectException("refused"));
        // A 401 HttpException and an unrelated IllegalStateException are expected to produce no
        // message at all. Only two entries arrive, in call order.
        subscriber.onError(new HttpException(Response.error(401, ResponseBody.create(null, ""))));
        subscriber.onError(new IllegalStateException("other"));
        assertEquals(2, messages.size());
        assertEquals("数据解析出错", messages.get(0));
        assertEquals("网络连接失败，请检查网络", messages.get(1));
    }

    @Test
    public void mediaDocumentRoundsToTwoDecimals() {
        // 0.014 rounds to 0.01 and 0.026 rounds to 0.03.
        MediaDocument document = new Gson().fromJson(
                "{\"pageTopPos\":0.014,\"pageBottomPos\":0.026}", MediaDocument.class);
        assertEquals(0.01f, document.getPageTopPos(), 0f);
        assertEquals(0.03f, document.getPageBottomPos(), 0f);
        // the delta is rounded from the raw difference 0.012, not from the rounded ends
        assertEquals(0.01f, document.getDelta(), 0f);
        // A document without a mediaId yields an empty string, not null.
        assertEquals("", document.getMediaId());
    }
}

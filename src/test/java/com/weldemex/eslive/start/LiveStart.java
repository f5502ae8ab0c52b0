/*
 * Drives the live screen for a span of real time set by live.seconds. Each round advances the main
 * looper 100 ms and sleeps 100 ms so network threads can deliver, types the next queued chat line
 * once the send button is shown, and prints the result of describe only when it differs from the
 * last one. The decor view is then drawn into a bitmap, written as PNG, and the activity is torn
 * down.
 */
package com.weldemex.eslive.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.entity.LiveTicket;
import com.weldemex.eslive.athena.ui.AthenaLivePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric runs the live screen from its intent against the live service named in
 * the settings (system properties live.url, live.token, live.nickname, live.title, live.seconds,
 * live.chat with '|' between lines, live.screenshot), prints what the screen shows as it changes
 * and saves a screenshot at the end. Not part of the test command: mvn test -Dtest=LiveStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveStart {

    @Test
    public void run() throws Exception {
        // Each setting falls back to a default when its property is absent.
        LiveTicket ticket = new LiveTicket(
                new LiveTicket.Extra(System.getProperty("live.url", "http://127.0.0.1:8765/"),
                        System.getProperty("live.token", "student-ticket")),
                new LiveTicket.User("student", System.getProperty("live.nickname", "小明")));
        Intent intent = new Intent(AthenaLivePlayerActivity.ACTION)
                .putExtra(AthenaLivePlayerActivity.LIVE_TICKET, ticket)
                .putExtra(AthenaLivePlayerActivity.COURSE_TITLE, System.getProperty("live.title", "高等数学 第一讲"));
        ActivityController<AthenaLivePlayerActivity> controller =
                Robolectric.buildActivity(AthenaLivePlayerActivity.class, intent).setup();
        AthenaLivePlayerActivity activity = controller.get();
        Deque<String> chat = new ArrayDeque<>();
        String lines = System.getProperty("live.chat", "");
        // The split is skipped for an empty property, since splitting "" would queue one empty
        // line; the bar is escaped because split takes a regex.
        if (!lines.isEmpty()) {
            chat.addAll(Arrays.asList(lines.split("\\|")));
        }
        // Measured in wall-clock milliseconds, so the default of 15 seconds ends the loop 15000 ms
        // after this point.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("live.seconds", 15);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            View send = activity.findViewById(R.id.btn_send);
            // At most one line goes out per round, taken from the head so lines keep their order.
            if (!chat.isEmpty() && send != null && send.isShown()) {
                ((EditText) activity.findViewById(R.id.et_send_content)).setText(chat.poll());
                send.performClick();
            }
            String now = describe(activity);
            // Printing only on change keeps the output to one line per visible change.
            if (!now.equals(shown)) {
                System.out.println("screen: " + now);
                shown = now;
            }
        }
        File png = new File(System.getProperty("live.screenshot", "target/live-screen.png"));
        View decor = activity.getWindow().getDecorView();
        // The qualifiers set a 360×640 dp screen at xhdpi, twice the base density, so the screen
        // is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    private static String describe(AthenaLivePlayerActivity activity) {
        StringBuilder text = new StringBuilder();
        // The title and loading label are read without a null check, while the input and the
        // message list may be absent and are then skipped.
        text.append("title=").append(((TextView) activity.findViewById(R.id.tv_live_title)).getText());
        text.append(" | loading=").append(((TextView) activity.findViewById(R.id.tv_live_loading)).getText());
        EditText input = (EditText) activity.findViewById(R.id.et_send_content);
        if (input != null) {
            text.append(" | hint=").append(input.getHint());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_message_list);
        if (list != null) {
            // Only the list's attached child views are read, so chat lines scrolled out of view
            // are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                text.append(" | chat: ").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText());
            }
        }
        return text.toString();
    }
}

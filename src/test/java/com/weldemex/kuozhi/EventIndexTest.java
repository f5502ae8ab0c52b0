/*
 * Checks the default EventBus, whose toString must report one index, against ESEventBusIndex: for
 * each listed class the index must hold as many methods as the class declares with @Subscribe,
 * each with that annotation's threadMode and sticky. It then posts sticky MessageEvents before,
 * during and after CourseUnLearnActivity is registered, using getStickyEvent to tell whether a
 * handler consumed them.
 */
package com.weldemex.kuozhi;

import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.module.courseset.CourseUnLearnActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

/** EventBus as App installs it: the index finds the handlers, and events reach them. */
@RunWith(RobolectricTestRunner.class)
public class EventIndexTest {

    /**
     * Reads a field of SubscriberMethod by name through reflection, made accessible so non-public
     * fields can be read too.
     */
    private static Object get(SubscriberMethod method, String name) throws Exception {
        Field field = SubscriberMethod.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(method);
    }

    @Test
    public void indexedHandlersGetPostedAndStickyEvents() throws Exception {
        EventBus bus = EventBus.getDefault();
        assertTrue(bus.toString(), bus.toString().contains("indexCount=1"));
        // each listed class: the index gives exactly its @Subscribe methods, with their mode and stickiness
        for (String name : new String[]{"clean.module.base.BaseActivity", "clean.module.course.CourseProjectActivity",
                "clean.module.base.BaseFragment", "clean.module.courseset.CourseUnLearnActivity",
                "v3.ui.base.BaseActivity", "v3.ui.LessonDownloadingActivity", "v3.ui.LoginActivity",
                "v3.ui.DiscussDetailActivity", "clean.module.course.task.catalog.CourseTasksFragment",
                "clean.module.classroom.ClassroomActivity"}) {
            Class<?> type = Class.forName("com.weldemex.kuozhi." + name);
            SubscriberMethod[] found = new ESEventBusIndex().getSubscriberInfo(type).getSubscriberMethods();
            int annotated = 0;
            // getDeclaredMethods counts only methods the class itself declares, so inherited
            // handlers are not counted.
            for (Method method : type.getDeclaredMethods()) {
                annotated += method.isAnnotationPresent(Subscribe.class) ? 1 : 0;
            }
            assertEquals(name, annotated, found.length);
            for (SubscriberMethod method : found) {
                // The method stored in the index supplies the annotation that the stored mode and
                // flag are compared against.
                Subscribe subscribe = ((Method) get(method, "method")).getAnnotation(Subscribe.class);
                assertEquals(name, subscribe.threadMode(), get(method, "threadMode"));
                assertEquals(name, subscribe.sticky(), get(method, "sticky"));
            }
        }
        // sticky before the screen starts: delivered on registration, and its handler removes it
        bus.postSticky(new MessageEvent(1, "login"));
        ActivityController<CourseUnLearnActivity> screen = Robolectric.buildActivity(CourseUnLearnActivity.class);
        // The theme is set on the activity before setup runs its onCreate.
        screen.get().setTheme(com.weldemex.eslive.R.style.AppTheme);
        screen.setup();
        // Null here means the handler removed the sticky event delivered on registration.
        assertNull(bus.getStickyEvent(MessageEvent.class));
        // posted while registered: reaches the handler too
        bus.postSticky(new MessageEvent(2, "again"));
        // The event posted while registered is already gone on the next line, so its handler ran
        // and removed it.
        assertNull(bus.getStickyEvent(MessageEvent.class));
        // stopped: unregistered, so the event stays
        screen.pause().stop();
        MessageEvent late = new MessageEvent(3, "late");
        bus.postSticky(late);
        assertSame(late, bus.getStickyEvent(MessageEvent.class));
        // The default bus outlives this test, so its sticky events are cleared for later tests.
        bus.removeAllStickyEvents();
    }
}

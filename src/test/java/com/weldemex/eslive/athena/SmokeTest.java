package com.weldemex.eslive.athena;

import android.content.Intent;
import com.weldemex.eslive.athena.ui.AthenaLivePlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void noTicket() {
        AthenaLivePlayerActivity a = Robolectric.buildActivity(AthenaLivePlayerActivity.class,
                new Intent(AthenaLivePlayerActivity.ACTION)).setup().get();
        assertEquals("直播数据初始化失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}

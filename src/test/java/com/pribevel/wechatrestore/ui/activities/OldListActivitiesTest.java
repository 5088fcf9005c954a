/*
 * Each test writes one matching file, starts a list screen with the scan-all extra, and waits
 * until the toolbar title shows the expected count. It then selects the first cell, taps recover,
 * waits for the success toast and inspects the recovery folder. The voice case also checks that
 * the copy matches its source byte for byte.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.item;
import static com.pribevel.wechatrestore.TestUtil.text;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The older list screens: nothing in the app opens them, but they work when started.
 */
@RunWith(RobolectricTestRunner.class)
public class OldListActivitiesTest {

    private static File[] scanAndRecoverFirst(Class<? extends Activity> screen, String title, String dir) {
        // This extra's key and value select scanning the whole storage instead of one folder.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("EXTRA_SCAN_ALL", "extra_scan_all")).setup().get();
        // The scan runs in the background, so the title reaching its final count is the sign that
        // it has finished.
        waitFor(() -> text(activity, R.id.toolbar_title).equals(title));
        item(activity, 0).performClick();
        // Only the first four characters are compared, the selection label and the count 1,
        // whatever follows them.
        assertEquals("已选择1", text(activity, R.id.tvSelectCount).substring(0, 4));
        activity.findViewById(R.id.tvbtnRecover).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        return new File(dir).listFiles();
    }

    @Test
    public void videoListScansAllAndRecovers() throws Exception {
        file("DCIM/c.mp4");
        // c.mp4 is the only video written, so the title counts one.
        File[] recovered = scanAndRecoverFirst(VideoListActivity.class, "全部视频(1个)", PathUtil.getRecoveredVideoDir());
        assertEquals(1, recovered.length);
    }

    @Test
    public void voiceListCopiesOtherVoicesAsTheyAre() throws Exception {
        File voice = file("Music/m.mp3");
        File[] recovered = scanAndRecoverFirst(VoiceListActivity.class, "所有语音(1个)", PathUtil.getRecoveredVoiceDir());
        assertEquals(1, recovered.length);
        // m.mp3 is not a chat voice, so this screen copies it unchanged instead of converting it.
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(recovered[0].toPath()));
    }
}

/*
 * Before each test it writes two videos in the MicroMsg tree, a text file there and one video in
 * DCIM, so the chat scan should find 2 videos and the whole-phone scan 3. scan opens an entry of
 * the main screen's second tab and waits for the prompt to show that count with nothing selected.
 * The tests cover recovering one selected video and opening the recovered list, the whole-phone
 * count, and the first-use gate refusing an empty selection and a selection of more than one.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui4.activitys.UI4PayActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.item;
import static com.pribevel.wechatrestore.TestUtil.next;
import static com.pribevel.wechatrestore.TestUtil.openFromMain;
import static com.pribevel.wechatrestore.TestUtil.text;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UI4VideoListActivityTest {

    @Before
    public void files() throws Exception {
        file("tencent/MicroMsg/video/a.mp4");
        file("tencent/MicroMsg/b.mp4");
        // Not a video, so neither scan counts it.
        file("tencent/MicroMsg/b.txt");
        file("DCIM/c.mp4");
    }

    private UI4VideoListActivity scan(String entry, int count) {
        UI4VideoListActivity screen = openFromMain(1, entry, UI4VideoListActivity.class);
        // The prompt gives the total and the selected count; once it shows the expected total with
        // none selected, the scan has finished.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共" + count + "个 已选0个"));
        return screen;
    }

    @Test
    public void scanSelectAndRecoverOneWeixinVideo() {
        UI4VideoListActivity screen = scan("扫描微信视频", 2);
        item(screen, 0).performClick();
        // Tapping a cell selects it, and the prompt updates without waiting.
        assertEquals("共2个 已选1个", text(screen, R.id.tv_select_prompt));

        screen.findViewById(R.id.tv_restore).performClick();

        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] recovered = new File(PathUtil.getRecoveredVideoDir()).listFiles();
        assertEquals(1, recovered.length);
        // The recovered name is 32 hex digits followed by the source's name, a.mp4 or b.mp4, since
        // either may sit in the first cell.
        assertTrue(recovered[0].getName().matches("[0-9a-f]{32}[ab]\\.mp4"));
        screen.findViewById(R.id.tvbtnRecoveredImage).performClick();
        UI4RecoveredVideoActivity recoveredScreen = next(screen, UI4RecoveredVideoActivity.class);
        // The recovered-video screen lists the one copy.
        waitFor(() -> text(recoveredScreen, R.id.tv_select_prompt).equals("共1个"));
    }

    @Test
    public void wholePhoneScanFindsEveryVideo() {
        // The third video is DCIM/c.mp4, outside the MicroMsg tree.
        scan("扫描手机视频", 3);
    }

    @Test
    public void gateRefusesEmptyAndManyOnFirstUse() {
        UI4VideoListActivity screen = scan("扫描微信视频", 2);
        screen.findViewById(R.id.tv_restore).performClick();
        // With nothing selected the tap only shows a toast asking to pick a video.
        assertEquals("请选择要恢复的视频。", ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(R.id.cb_select_all)).setChecked(true);
        // Both videos are now selected, more than the first free use allows.
        screen.findViewById(R.id.tv_restore).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("仅限于恢复一个视频"));
        // The refused attempt does not use up the free use.
        assertTrue(CacheUtil.isFunctionFirstUse(AppFunctionEnum.RECOVER_VIDEO));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog button posted, so the purchase screen start is queued before next
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        next(screen, UI4PayActivity.class);
        // Nothing was copied on the way to the purchase screen.
        assertEquals(0, new File(PathUtil.getRecoveredVideoDir()).list().length);
    }
}

/*
 * Drives the photo-recovery screen end to end under Robolectric. Setup writes four files into
 * storage; each test then opens the screen, waits for the select prompt to show the scan's count,
 * and acts through clicks, menu items and whichever activity opens next. The tests reach the
 * scan's view model through ImageScanViewModel.ImageInfoFactory to read its scanned list and its
 * observers, and call its onDestroy after each test. waitFor polls for the prompt because its
 * count changes only after the scan reports.
 */
package com.pribevel.wechatrestore.ui4.activitys.zhaopian;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.activity.ImgYulanActivity;
import com.selvator.zhaopianhuifu.ui.activity.RecoverYulanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.item;
import static com.pribevel.wechatrestore.TestUtil.next;
import static com.pribevel.wechatrestore.TestUtil.openFromMain;
import static com.pribevel.wechatrestore.TestUtil.text;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UI4RecoverActivityTest {

    @Before
    public void files() throws Exception {
        // Three of these files hold encoded images and one holds text. The expected count of 3
        // therefore takes in the extensionless file under Android/data and leaves out notes.txt.
        file("DCIM/a.jpg", image("jpg", 200));
        file("Pictures/b.png", image("png", 8));
        file("Android/data/cache/noext", image("jpg", 8));
        file("Documents/notes.txt", "plain text, no image".getBytes());
    }

    @After
    public void releaseScan() {
        // Calls onDestroy on the scan view model, obtained through the same factory the tests read
        // it from.
        new ImageScanViewModel.ImageInfoFactory(RuntimeEnvironment.getApplication()).create(ImageScanViewModel.class).onDestroy();
    }

    /**
     * A size x size image of noise: a 200 x 200 JPEG is over 10 KB, an 8 x 8 one under.
     */
    private static byte[] image(String format, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with size gives the same noise, and so the same encoded length, on every run.
        // Noise also keeps JPEG compression from shrinking the 200 x 200 image below 10 KB.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private UI4RecoverActivity scan() {
        UI4RecoverActivity screen = openFromMain(0, "扫描手机照片", UI4RecoverActivity.class);
        // 3 is the number of files holding image bytes, and 已选0 means nothing is selected yet.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共3张 已选0张"));
        return screen;
    }

    @Test
    public void scanSelectInPreviewAndRecover() throws Exception {
        UI4RecoverActivity screen = scan();
        // A long click opens the preview at item 0 rather than selecting it.
        item(screen, 0).performLongClick();
        RecoverYulanActivity preview = next(screen, RecoverYulanActivity.class);
        for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
            // The pager can hold several page fragments, so only the one whose position argument
            // is 0, the long-clicked image, gets its box ticked.
            if (page.getArguments().getInt("position") == 0) {
                page.getView().findViewById(R.id.cb_select).performClick();
            }
        }
        // Ticking in the preview must change the prompt on the list screen behind it, from 0
        // selected to 1.
        assertEquals("共3张 已选1张", text(screen, R.id.tv_select_prompt));

        screen.findViewById(R.id.tv_restore).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // One image was selected, so exactly one file is expected in the recovered directory.
        File[] recovered = new File(PathUtil.getRecoveredImageDir()).listFiles();
        assertEquals(1, recovered.length);
        ImageInfo first = new ImageScanViewModel.ImageInfoFactory(RuntimeEnvironment.getApplication())
                .create(ImageScanViewModel.class).getImageInfoData().getValue().get(0);
        // The recovered copy must be byte for byte the file of scanned item 0.
        assertArrayEquals(Files.readAllBytes(new File(first.getImgPath()).toPath()), Files.readAllBytes(recovered[0].toPath()));
        // After recovery the selection is expected to fall back to 0.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共3张 已选0张"));

        shadowOf(screen).clickMenuItem(R.id.menu_recover_dir);
        UI4RecoveredImageActivity recoveredScreen = next(screen, UI4RecoveredImageActivity.class);
        item(recoveredScreen, 0).performClick();
        ImgYulanActivity photo = next(recoveredScreen, ImgYulanActivity.class);
        // There is one recovered image, so the viewer title reads 1 of 1.
        assertEquals("1/1(张)", text(photo, R.id.toolbar_title));
    }

    @Test
    public void settingSkipsSmallImagesOnRescan() throws Exception {
        UI4RecoverActivity screen = scan();
        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        UI4ImageSettingActivit setting = next(screen, UI4ImageSettingActivit.class);
        ((CheckBox) setting.findViewById(R.id.cb_skip_small)).setChecked(true);
        // With skipping on, the 200 x 200 JPEG is kept, while the 8 x 8 PNG and the 8 x 8
        // extensionless file are both under 10 KB and dropped, so the count goes from 3 to 1.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共1张 已选0张"));
    }

    @Test
    public void recreatedScreenShowsTheScanAndPreviewsIt() {
        ActivityController<UI4RecoverActivity> controller = Robolectric.buildActivity(UI4RecoverActivity.class).setup();
        waitFor(() -> text(controller.get(), R.id.tv_select_prompt).equals("共3张 已选0张"));
        // Recreating rebuilds the activity. The prompt must show the same count again, and the
        // preview must open at 1 of 3.
        controller.recreate();
        UI4RecoverActivity screen = controller.get();
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共3张 已选0张"));
        item(screen, 0).performLongClick();
        assertEquals("1/3(张)", text(next(screen, RecoverYulanActivity.class), R.id.toolbar_title));
    }

    @Test
    public void leavingThroughTheExitDialogDetachesTheScreen() {
        ActivityController<UI4RecoverActivity> controller = Robolectric.buildActivity(UI4RecoverActivity.class).setup();
        ImageScanViewModel scan = new ImageScanViewModel.ImageInfoFactory(RuntimeEnvironment.getApplication()).create(ImageScanViewModel.class);
        // Cancelling while loading opens the exit dialog, and its positive button confirms
        // leaving.
        controller.get().findViewById(R.id.tv_loading_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the confirmation takes effect before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The screen must drop its observers on both LiveData by the time it is destroyed.
        controller.pause().stop().destroy();
        assertFalse(scan.getImageScanData().hasObservers());
        assertFalse(scan.getImageInfoData().hasObservers());
    }
}

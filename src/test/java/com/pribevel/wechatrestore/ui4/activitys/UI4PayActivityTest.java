/*
 * Walks the purchase flow for video recovery, with PayService's paid flag as the switch. With the
 * free use marked as spent, restoring a selected video opens UI4PayActivity. Paying while unpaid
 * shows a toast and keeps that screen, and restoring again opens another purchase screen. Once the
 * flag is set, paying finishes the screen and the same restore tap writes one file to the
 * recovered video folder.
 */
package com.pribevel.wechatrestore.ui4.activitys;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.PayService;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui4.activitys.features.UI4VideoListActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.item;
import static com.pribevel.wechatrestore.TestUtil.next;
import static com.pribevel.wechatrestore.TestUtil.openFromMain;
import static com.pribevel.wechatrestore.TestUtil.text;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UI4PayActivityTest {

    @After
    public void unpaid() {
        // Clears the paid flag this test sets, so later tests start unpaid.
        PayService.setPaid(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
    }

    @Test
    public void spentFreeUseSendsToPurchaseUntilPaid() throws Exception {
        file("tencent/MicroMsg/a.mp4");
        // With the free use already spent, the restore tap has to go to purchase instead of
        // recovering.
        CacheUtil.setFunctionUsed(AppFunctionEnum.RECOVER_VIDEO);
        UI4VideoListActivity screen = openFromMain(1, "扫描微信视频", UI4VideoListActivity.class);
        // Waits for the background scan to report its single video with nothing selected.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共1个 已选0个"));
        item(screen, 0).performClick();
        screen.findViewById(R.id.tv_restore).performClick();

        UI4PayActivity pay = next(screen, UI4PayActivity.class);
        assertEquals("开通视频恢复会员", text(pay, R.id.tv_product));
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付未完成，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        screen.findViewById(R.id.tv_restore).performClick();
        // Asserts that the second tap started another purchase screen, not a recovery.
        next(screen, UI4PayActivity.class);

        PayService.setPaid(ProductTypeEnum.TYPE_VIDEO_RECOVER, true);
        // The same purchase screen is used again, now that the flag says paid.
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(pay.isFinishing());
        screen.findViewById(R.id.tv_restore).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file, since none of the earlier taps recovered anything.
        assertEquals(1, new File(PathUtil.getRecoveredVideoDir()).list().length);
    }
}

/*
 * The first test reaches the document screen through the main screen's fourth tab, scans two
 * documents in the MicroMsg Download folder, and filters them by keyword. It recovers the same
 * document twice and opens the recovered-documents screen. The second test calls
 * getRecoveredFilePath directly to pin down how names are made unique in the recovery folder.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UI4DocumentListActivityTest {

    @Test
    public void scanFilterAndRecoverTwice() throws Exception {
        file("tencent/MicroMsg/Download/report.pdf");
        file("tencent/MicroMsg/Download/notes.txt");
        UI4DocumentListActivity screen = openFromMain(3, "扫描微信文档", UI4DocumentListActivity.class);
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共2份 已选0份"));
        RecyclerView list = screen.findViewById(R.id.rvImagelist);

        ((EditText) screen.findViewById(R.id.etKeyWord)).setText("REP");
        assertEquals(1, list.getAdapter().getItemCount());
        // The same source is recovered twice; the second copy gets a numbered name instead of
        // overwriting the first.
        for (String recovered : new String[]{"report.pdf", "report1.pdf"}) {
            // Clears the earlier toast so the wait sees this round's success and not the previous
            // round's.
            ShadowToast.reset();
            item(screen, 0).performClick();
            screen.findViewById(R.id.tv_restore).performClick();
            waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(new File(PathUtil.getFileRecoverDir(), recovered).exists());
            // Membership granted after the first round lets the second round recover instead of
            // stopping at the purchase gate.
            CacheUtil.setMember(ProductTypeEnum.TYPE_FILE_RECOVER);
        }
        // Clearing the keyword brings back both scanned documents.
        screen.findViewById(R.id.ivClearKeyword).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        screen.findViewById(R.id.tvbtnRecoveredImage).performClick();
        UI4RecoveredDocumentActivity recoveredScreen = next(screen, UI4RecoveredDocumentActivity.class);
        // The recovered screen counts both copies, report.pdf and report1.pdf.
        waitFor(() -> text(recoveredScreen, R.id.tv_select_prompt).equals("共2份"));
    }

    @Test
    public void recoveredNamesCountBeforeTheLastExtension() throws Exception {
        UI4DocumentListActivity screen = Robolectric.setupActivity(UI4DocumentListActivity.class);
        String dir = PathUtil.getFileRecoverDir() + File.separator;
        // With the name free, the source's file name is used as is and its folder is dropped.
        assertEquals(dir + "report.pdf", screen.getRecoveredFilePath("/x/report.pdf"));
        for (String taken : new String[]{"report.pdf", "report1.pdf", "notes", "a.tar.gz"}) {
            // Occupies names up front to force the numbering.
            new File(dir + taken).createNewFile();
        }
        // report.pdf and report1.pdf are taken, so the counter goes on to 2.
        assertEquals(dir + "report2.pdf", screen.getRecoveredFilePath("/x/report.pdf"));
        // Without an extension the number goes at the end of the name.
        assertEquals(dir + "notes1", screen.getRecoveredFilePath("/x/notes"));
        // The number goes before the last extension only: a.tar.gz becomes a.tar1.gz.
        assertEquals(dir + "a.tar1.gz", screen.getRecoveredFilePath("/x/a.tar.gz"));
    }
}

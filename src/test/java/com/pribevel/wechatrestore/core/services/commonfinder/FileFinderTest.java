/*
 * Checks which files each finder reports, using seven files written before each test across the
 * MicroMsg tree, DCIM, Music and Documents. find installs a listener that records every reported
 * name and checks the running totalCount, starts the search over everything or inside one folder,
 * and waits for the completion list. That list has to name exactly the files the callbacks
 * reported, and each test then compares those names with the files its finder kind should see. One
 * test checks ExtFile's extension rule.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Environment;

import com.xsl.unqlite.UnqliteArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileFinderTest {

    /**
     * Names in callback order; totalCount has to equal its size after each add, so the counts run
     * 1, 2, 3 without gaps.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Stays null until onFindComplete, which is what the waitFor in find polls.
     */
    private UnqliteArray complete;

    @Before
    public void files() throws Exception {
        file("tencent/MicroMsg/a/v.MP4");
        file("tencent/MicroMsg/voice2/s.amr");
        file("tencent/MicroMsg/Download/report.pdf");
        file("DCIM/x.mp4");
        file("Music/m.mp3");
        file("Documents/notes.txt");
        file("Documents/picture.jpg");
    }

    private Set<String> find(FileFinder finder, String dir) {
        finder.setFileFindListener(new FileFinder.FileFindListener() {
            @Override
            public void onFileFind(File file, int totalCount, UnqliteArray list) {
                heard.add(file.getName());
                assertEquals(heard.size(), totalCount);
            }

            @Override
            public void onFindComplete(UnqliteArray list) {
                complete = list;
            }
        });
        // A null dir picks the no-argument startFind, which scans the finder's default area.
        if (dir == null) {
            finder.startFind();
        } else {
            finder.startFind(dir);
        }
        waitFor(() -> complete != null);
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < complete.size(); i++) {
            names.add(complete.<ExtFile>get(i).getName());
        }
        assertEquals(new TreeSet<>(heard), names);
        return names;
    }

    @Test
    public void weixinFindersScanOnlyWeChatsFolder() {
        // v.MP4 counts despite its upper-case extension, while DCIM/x.mp4 is left out because it
        // lies outside the MicroMsg folder.
        assertEquals(set("v.MP4"), find(new WeixinVideoFinder("v"), null));
    }

    @Test
    public void plainFindersScanTheWholeStorageForTheirKind() {
        // Voices from both the MicroMsg tree and Music are found, and files of other kinds are
        // skipped.
        assertEquals(set("s.amr", "m.mp3"), find(new VoiceFinder("a"), null));
    }

    @Test
    public void startFindScansOnlyTheGivenFolder() {
        // report.pdf lies outside the given folder and picture.jpg is not a document, leaving only
        // notes.txt.
        assertEquals(set("notes.txt"), find(new DocumentFinder("d"), Environment.getExternalStorageDirectory() + "/Documents"));
    }

    @Test
    public void weixinDocumentFinderKeepsToWeChat() {
        // notes.txt under Documents is ignored; only the document inside the MicroMsg tree is
        // reported.
        assertEquals(set("report.pdf"), find(new WeixinDocumentFinder("d"), null));
    }

    @Test
    public void extensionIsTheLastWithItsDot() {
        assertEquals(".gz", new ExtFile("/a/b.tar.gz").getExtension());
        // A dot in a folder name does not count, so a file name without a dot has an empty
        // extension.
        assertEquals("", new ExtFile("/a.d/notes").getExtension());
    }

    private static Set<String> set(String... names) {
        Set<String> set = new TreeSet<>();
        for (String name : names) {
            set.add(name);
        }
        return set;
    }
}

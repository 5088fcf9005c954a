/*
 * Writes a SILK voice file in a voice2 folder inside the MicroMsg tree plus a plain mp3 in Music,
 * and drives the main screen's third tab through scanning, recovery and long-press playback.
 * Recovery and playback share one converted MP3 per source, kept in the voice unzip folder under
 * the source's name, its byte length and .mp3. The tests overwrite that file with six bytes to
 * show it is reused rather than rebuilt. mp3Seconds checks that the conversion gave about two
 * seconds of audio by counting MPEG-2 Layer III frames.
 */
package com.pribevel.wechatrestore.ui4.activitys.features;

import android.widget.TextView;

import com.file.pengdeha.R;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pribevel.wechatrestore.TestUtil.file;
import static com.pribevel.wechatrestore.TestUtil.item;
import static com.pribevel.wechatrestore.TestUtil.openFromMain;
import static com.pribevel.wechatrestore.TestUtil.text;
import static com.pribevel.wechatrestore.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UI4VoiceListActivityTest {

    /**
     * voice.amr: 2 s of a 440 Hz tone, SILK v3 encoded at 24 kHz (libjitsi's JavaEncoder), with
     * WeChat's 0x02 "#!SILK_V3" header.
     */
    @Test
    public void scanSelectAndRecoverAWeixinVoiceAsMp3() throws Exception {
        File voice = file("tencent/MicroMsg/abc/voice2/v.amr", silk());
        file("Music/m.mp3");
        UI4VoiceListActivity screen = openFromMain(2, "扫描微信语音", UI4VoiceListActivity.class);
        // The chat scan counts only v.amr; Music/m.mp3 lies outside the MicroMsg tree.
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共1个 已选0个"));

        // Name of the converted copy: for a 5000-byte source it would be v.amr5000.mp3.
        File cache = new File(PathUtil.getVoiceFileUnzipDir(), "v.amr" + voice.length() + ".mp3");
        File[] recovered = recover(screen, 0);
        assertEquals(1, recovered.length);
        // Two seconds of source audio, within 0.15 s.
        assertEquals(2.0, mp3Seconds(Files.readAllBytes(recovered[0].toPath())), 0.15);
        // The recovered file matches the cached conversion byte for byte, so recovery copies that
        // cache.
        assertArrayEquals(Files.readAllBytes(cache.toPath()), Files.readAllBytes(recovered[0].toPath()));

        // Replaces the cache with a 6-byte marker, which a fresh conversion would not produce.
        Files.write(cache.toPath(), "cached".getBytes());
        // Membership lets the second recovery through without the purchase screen.
        CacheUtil.setMember(ProductTypeEnum.TYPE_VOICE_RECOVER);
        recovered = recover(screen, 0);
        // The first copy is kept and the second is added beside it.
        assertEquals(2, recovered.length);
        // Exactly one file is 6 bytes long: the second copy came from the replaced cache, so no
        // new conversion ran.
        assertEquals(1, Arrays.stream(recovered).filter(f -> f.length() == 6).count());
    }

    @Test
    public void longPressPlaysAWeixinVoiceFromTheMp3ThatItsRecoveryCopies() throws Exception {
        File voice = file("tencent/MicroMsg/abc/voice2/v.amr", silk());
        File music = file("Music/m.mp3");
        File cache = new File(PathUtil.getVoiceFileUnzipDir(), "v.amr" + voice.length() + ".mp3");
        // The shadow player needs a MediaInfo for every source it is given; here 2000 ms long and
        // prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getPath()), new MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each shadow as it is created, so the list holds the players in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        UI4VoiceListActivity screen = openFromMain(2, "扫描手机语音", UI4VoiceListActivity.class);
        waitFor(() -> text(screen, R.id.tv_select_prompt).equals("共2个 已选0个"));
        // The two cells can come in either order, so the voice cell is picked by its shown name.
        int amr = ((TextView) item(screen, 0).findViewById(R.id.tv_name)).getText().toString().equals("v.amr") ? 0 : 1;

        item(screen, amr).performLongClick();
        // Playback starts only after the conversion has run, so this waits for the first player to
        // reach STARTED.
        waitFor(() -> players.size() == 1 && players.get(0).getState() == State.STARTED);
        // The chat voice is played from its converted MP3, not from the .amr file.
        assertEquals(DataSource.toDataSource(cache.getPath()), players.get(0).getDataSource());
        assertEquals(2.0, mp3Seconds(Files.readAllBytes(cache.toPath())), 0.15);
        item(screen, amr).performLongClick();
        // A second long press on the playing cell stops and releases its player, which leaves it
        // in END.
        assertEquals(State.END, players.get(0).getState());
        item(screen, 1 - amr).performLongClick();
        // The plain mp3 is played directly, by a second player.
        assertEquals(DataSource.toDataSource(music.getPath()), players.get(1).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());

        Files.write(cache.toPath(), "cached".getBytes());
        // The copy is the 6-byte marker, so recovery reused the MP3 that playback had made.
        assertEquals(6, recover(screen, amr)[0].length());
    }

    private byte[] silk() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/voice.amr")) {
            // Reads as many bytes as available reports for the resource.
            byte[] silk = new byte[in.available()];
            in.read(silk);
            return silk;
        }
    }

    private static File[] recover(UI4VoiceListActivity screen, int position) {
        // Clears the last toast so the wait below sees this recovery's success.
        ShadowToast.reset();
        item(screen, position).performClick();
        screen.findViewById(R.id.tv_restore).performClick();
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        return new File(PathUtil.getRecoveredVoiceDir()).listFiles();
    }

    /**
     * Duration of an MPEG-2 Layer III stream, counted from its frame headers.
     */
    private static double mp3Seconds(byte[] data) {
        // MPEG-2 sample rates by the header's two-bit index.
        int[] rates = {22050, 24000, 16000};
        // MPEG-2 Layer III bitrates in kbit/s by the header's four-bit index; index 0 is free
        // format.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0;
        int rate = 0;
        for (int i = 0; i + 4 <= data.length; ) {
            // A header starts with 0xFF and, ignoring the protection bit, 0xF2, meaning MPEG-2
            // Layer III; any other position moves on one byte.
            if ((data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xFE) != 0xF2) {
                i++;
                continue;
            }
            rate = rates[(data[i + 2] >> 2) & 3];
            // Frame length in bytes is 72000 × kbps / rate plus the padding bit, e.g. 32 kbps at
            // 24000 Hz gives 96 bytes; jumping by it skips audio data that could look like a
            // header.
            i += 72000 * kbps[(data[i + 2] >> 4) & 0xF] / rate + ((data[i + 2] >> 1) & 1);
            frames++;
        }
        // Each frame holds 576 samples, e.g. 84 frames at 24000 Hz give 84 × 576 / 24000 = 2.016
        // s; the rate of the last frame is used.
        return frames * 576.0 / rate;
    }
}

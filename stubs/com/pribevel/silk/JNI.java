package com.pribevel.silk;

import org.jitsi.impl.neomedia.codec.audio.silk.JavaDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.PlugIn;
import javax.media.ResourceUnavailableException;
import javax.media.format.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stand-in for the native SILK v3 decoder that this class wrapped, which the project lacks: it
 * converts WeChat's SILK v3 voice files to MP3 in Java, decoding with libjitsi's SILK decoder (SILK
 * to 16-bit PCM, written to tempPcm) and encoding with jump3r (PCM to MP3).
 */
public class JNI {

    private static final int SAMPLE_RATE = 24000;
    private static final byte[] HEADER = "#!SILK_V3".getBytes();

    /**
     * Converts silkFile to mp3File through tempPcm; false when silkFile is no SILK v3 voice.
     */
    public static boolean convert(String silkFile, String mp3File, String tempPcm) {
        try {
            decode(silkFile, tempPcm);
            encode(tempPcm, mp3File);
            return true;
        } catch (IOException | ResourceUnavailableException e) {
            e.printStackTrace();
            new File(mp3File).delete();
            return false;
        }
    }

    /**
     * A SILK v3 file: "#!SILK_V3" (often after one 0x02 byte), then frames, each led by its
     * length in 2 bytes, little-endian; a negative length or the file's end closes it.
     */
    private static void decode(String silkFile, String pcmFile) throws IOException, ResourceUnavailableException {
        JavaDecoder decoder = new JavaDecoder();
        decoder.setInputFormat(new AudioFormat("SILK/rtp", SAMPLE_RATE, Format.NOT_SPECIFIED, 1));
        decoder.open();
        try (InputStream in = new BufferedInputStream(new FileInputStream(silkFile));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmFile))) {
            byte[] header = new byte[HEADER.length];
            int first = in.read();
            header[0] = (byte) first;
            int start = first == 2 ? 0 : 1;
            if (read(in, header, start) < HEADER.length - start || !Arrays.equals(header, HEADER)) {
                throw new IOException("not a SILK v3 file: " + silkFile);
            }
            byte[] length = new byte[2];
            for (long sequence = 0; read(in, length, 0) == 2; sequence++) {
                short size = (short) ((length[0] & 0xFF) | (length[1] << 8));
                byte[] payload = new byte[Math.max(size, 0)];
                if (size <= 0 || read(in, payload, 0) < size) {
                    break;
                }
                Buffer input = new Buffer();
                input.setData(payload);
                input.setLength(size);
                input.setSequenceNumber(sequence & 0xFFFF);
                int result;
                do {
                    Buffer output = new Buffer();
                    result = decoder.process(input, output);
                    if ((result & PlugIn.BUFFER_PROCESSED_FAILED) == 0) {
                        short[] samples = (short[]) output.getData();
                        for (int i = output.getOffset(); i < output.getOffset() + output.getLength(); i++) {
                            out.write(samples[i]);
                            out.write(samples[i] >> 8);
                        }
                    }
                } while ((result & PlugIn.INPUT_BUFFER_NOT_CONSUMED) != 0);
            }
        } finally {
            decoder.close();
        }
    }

    private static void encode(String pcmFile, String mp3File) throws IOException {
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                48, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (InputStream in = new FileInputStream(pcmFile);
             OutputStream out = new FileOutputStream(mp3File)) {
            int n;
            while ((n = read(in, pcm, 0)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
        }
    }

    /**
     * Fills buffer from offset on, short only at the stream's end; returns the count read.
     */
    private static int read(InputStream in, byte[] buffer, int offset) throws IOException {
        int total = 0;
        int n;
        while (offset + total < buffer.length && (n = in.read(buffer, offset + total, buffer.length - offset - total)) > 0) {
            total += n;
        }
        return total;
    }
}

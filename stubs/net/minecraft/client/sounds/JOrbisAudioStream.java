// Stand-in for Minecraft 1.21.1 (not the real class): a plain Ogg Vorbis decoder over jorbis, giving 16-bit little-endian PCM.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

/**
 * Minecraft's class also serves as a float sample source for streaming; this stub gives only
 * 16-bit PCM bytes through read.
 */
public class JOrbisAudioStream implements AudioStream {
    private static final int READ_SIZE = 4096;

    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;
    private final float[][][] pcmOut = new float[1][][];
    private final int[] pcmIndex;
    private boolean inputEnded;
    private boolean streamEnded;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        try {
            sync.init();
            if (!readPage()) {
                throw new IOException("Not an Ogg stream");
            }
            stream.init(page.serialno());
            info.init();
            Comment comment = new Comment();
            comment.init();
            stream.pagein(page);
            for (int header = 0; header < 3; header++) {
                if (!readPacket()) {
                    throw new IOException("Missing Vorbis header " + header);
                }
                if (info.synthesis_headerin(comment, packet) < 0) {
                    throw new IOException("Not a Vorbis stream (header " + header + ")");
                }
            }
            if (info.channels <= 0 || info.rate <= 0) {
                throw new IOException("Invalid Vorbis header");
            }
            dsp.synthesis_init(info);
            block.init(dsp);
        } catch (IOException e) {
            input.close();
            throw e;
        } catch (RuntimeException e) {
            input.close();
            throw new IOException("Invalid Ogg Vorbis data", e);
        }
        this.pcmIndex = new int[info.channels];
        this.format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    /** Reads the next Ogg page into {@link #page}; false at the end of input. */
    private boolean readPage() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) {
                return true;
            }
            if (result < 0) {
                continue; // skipped garbage before a page: try again
            }
            if (inputEnded) {
                return false;
            }
            int offset = sync.buffer(READ_SIZE);
            int read = input.read(sync.data, offset, READ_SIZE);
            if (read <= 0) {
                inputEnded = true;
                sync.wrote(0);
            } else {
                sync.wrote(read);
            }
        }
    }

    /** Reads the next packet of the logical stream into {@link #packet}; false at the end. */
    private boolean readPacket() throws IOException {
        while (true) {
            int result = stream.packetout(packet);
            if (result == 1) {
                return true;
            }
            if (result < 0) {
                continue; // a hole in the data: skip it
            }
            if (!readPage()) {
                return false;
            }
            stream.pagein(page);
        }
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 0) + 8192);
        try {
            while (out.size() < size && !streamEnded) {
                if (!drainPcm(out)) {
                    if (!readPacket()) {
                        streamEnded = true;
                        break;
                    }
                    if (block.synthesis(packet) == 0) {
                        dsp.synthesis_blockin(block);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Corrupt Ogg Vorbis data", e);
        }
        byte[] bytes = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes).flip();
        return buffer;
    }

    /** Moves any decoded samples into {@code out}; false when none were waiting. */
    private boolean drainPcm(ByteArrayOutputStream out) {
        int samples = dsp.synthesis_pcmout(pcmOut, pcmIndex);
        if (samples <= 0) {
            return false;
        }
        float[][] pcm = pcmOut[0];
        for (int i = 0; i < samples; i++) {
            for (int channel = 0; channel < info.channels; channel++) {
                float sample = pcm[channel][pcmIndex[channel] + i];
                int value = Math.round(Math.max(-1f, Math.min(1f, sample)) * 32767f);
                out.write(value & 0xFF);
                out.write((value >> 8) & 0xFF);
            }
        }
        dsp.synthesis_read(samples);
        return true;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}

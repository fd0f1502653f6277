package it.altedor.dog.client.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * A streaming music voice: decodes OGG to PCM ({@link JOrbisAudioStream}) and queues it onto
 * its own OpenAL source. An optional intro plays once, then the loop file repeats.
 */
public final class MusicVoice {

    /** Number of rotating buffers used to stream a track. */
    private static final int BUFFER_COUNT = 8;
    /** Bytes read from the decoder per refill chunk. */
    private static final int CHUNK_BYTES = 16384;

    private final ResourceLocation loopFile;
    private final @Nullable ResourceLocation introFile;

    private int source;
    private final int[] buffers = new int[BUFFER_COUNT];
    private boolean allocated;

    private @Nullable AudioStream stream;
    private boolean introPending;

    private int alFormat;
    private int sampleRate;
    private int channels;

    /** Decoded PCM read past a queued chunk's end, carried into the next one for a seamless track. */
    private @Nullable ByteBuffer pending;

    /** Mono samples of each buffer queued to OpenAL, oldest first, for visualizer analysis. */
    private final ArrayDeque<float[]> queuedMono = new ArrayDeque<>();

    /**
     * These fields are accessed without a lock; volatile makes each write visible to other
     * threads.
     */
    private volatile float gain = 1.0F;
    private volatile boolean stopRequested = false;
    private volatile boolean finished = false;
    private volatile boolean started = false;
    private volatile boolean paused = false;

    public MusicVoice(@Nullable ResourceLocation introFile, ResourceLocation loopFile) {
        this.introFile = introFile;
        this.loopFile = loopFile;
        this.introPending = introFile != null;
        // These are placeholders used until applyFormat() reads the real stream format in start().
        this.alFormat = AL10.AL_FORMAT_STEREO16;
        this.sampleRate = 44100;
        this.channels = 2;
    }

    /** Sets the target gain (clamped to ≥ 0). Applied to the source by {@link #pump}. */
    public void setGain(float gain) {
        this.gain = Math.max(0.0F, gain);
    }

    public float getGain() {
        return gain;
    }

    /** Asks for this voice to be torn down on the next {@link #pump}. */
    public void requestStop() {
        this.stopRequested = true;
    }

    public boolean isFinished() {
        return finished;
    }

    boolean isStarted() {
        return started;
    }

    /** Opens the stream, allocates the OpenAL source and buffers, and starts playback. */
    boolean start() {
        // Mark started before the try so a failure still leaves started=true.
        this.started = true;
        try {
            ResourceLocation opening = introPending ? introFile : loopFile;
            this.stream = openStream(opening);
            // A missing file ends the voice before any OpenAL object exists.
            if (this.stream == null) {
                this.finished = true;
                return false;
            }
            applyFormat(stream.getFormat());

            this.source = AL10.alGenSources();
            for (int i = 0; i < BUFFER_COUNT; i++) {
                this.buffers[i] = AL10.alGenBuffers();
            }
            this.allocated = true;

            // Listener-relative source at the origin, so it plays without spatialization.
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(source, AL10.AL_POSITION, 0.0F, 0.0F, 0.0F);
            AL10.alSourcef(source, AL10.AL_GAIN, gain);

            // A short track may fill fewer than BUFFER_COUNT buffers. If none is filled, the next
            // pump() sees zero queued buffers and destroys the voice.
            for (int buffer : buffers) {
                if (!fillAndQueue(buffer)) {
                    break;
                }
            }
            AL10.alSourcePlay(source);
            return true;
        } catch (Exception e) {
            DogAudioEngine.LOGGER.error("Failed to start music voice for {}", loopFile, e);
            this.finished = true;
            return false;
        }
    }

    /** Reaps finished buffers, refills them, swaps intro->loop, and applies gain. */
    void pump() {
        if (finished || !allocated) {
            return;
        }
        if (stopRequested) {
            destroy();
            return;
        }
        // The source handle is gone, so allocated is cleared first. This makes destroy() skip
        // OpenAL calls but still close the stream and clear the samples.
        if (!AL10.alIsSource(source)) {
            allocated = false;
            destroy();
            return;
        }

        // Apply the current gain.
        AL10.alSourcef(source, AL10.AL_GAIN, gain);

        int processed = AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED);
        while (processed-- > 0) {
            int buffer = AL10.alSourceUnqueueBuffers(source);
            // queuedMono mirrors the OpenAL queue in FIFO order. One entry is dropped per unqueued
            // buffer to keep them in step.
            synchronized (queuedMono) {
                queuedMono.pollFirst();
            }
            if (!fillAndQueue(buffer)) {
                // Audio stopped returning data: drain what remains, then retire quietly.
                break;
            }
        }

        // Skip while paused: a paused source is not playing, so without this guard it would be
        // restarted at once.
        if (!paused && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
            int queued = AL10.alGetSourcei(source, AL10.AL_BUFFERS_QUEUED);
            // A source that ran out of data stops on its own; restarting it recovers from the
            // underrun. With nothing queued, the track has ended.
            if (queued > 0) {
                AL10.alSourcePlay(source);
            } else {
                destroy();
            }
        }
    }

    /** Decodes one chunk, uploads and queues it; records its mono samples for analysis. */
    private boolean fillAndQueue(int buffer) {
        ByteBuffer pcm = nextChunk();
        if (pcm == null || !pcm.hasRemaining()) {
            return false;
        }
        // toMono uses absolute reads, so the buffer position is unchanged for the upload.
        float[] mono = toMono(pcm);
        AL10.alBufferData(buffer, alFormat, pcm, sampleRate);
        AL10.alSourceQueueBuffers(source, buffer);
        synchronized (queuedMono) {
            queuedMono.addLast(mono);
        }
        return true;
    }

    /**
     * Fills up to one chunk of decoded PCM, carrying any overflow of a read into the next chunk
     * in {@link #pending} so nothing is dropped. The result is empty once no stream yields data.
     */
    private @Nullable ByteBuffer nextChunk() {
        // A direct buffer, as LWJGL needs for the upload. 16384 bytes of stereo PCM16 is 4096
        // frames, about 93 ms at 44100 Hz.
        ByteBuffer out = BufferUtils.createByteBuffer(CHUNK_BYTES);
        while (out.hasRemaining()) {
            ByteBuffer part = pending;
            pending = null;
            if (part == null || !part.hasRemaining()) {
                part = readFrame(out.remaining());
                if (part == null) {
                    break;
                }
            }
            int take = Math.min(part.remaining(), out.remaining());
            int oldLimit = part.limit();
            // Limiting temporarily makes put() copy only take bytes; the old limit is restored so
            // the rest can carry over.
            part.limit(part.position() + take);
            out.put(part);
            part.limit(oldLimit);
            if (part.hasRemaining()) {
                pending = part;
            }
        }
        // After the last stream ends, this can be shorter than CHUNK_BYTES, or empty.
        out.flip();
        return out;
    }

    /**
     * Reads the next decoded frame, switching to the loop file when the current stream runs dry
     * or fails. Returns null when no stream yields data.
     */
    private @Nullable ByteBuffer readFrame(int maxBytes) {
        // At most two tries, so a stream that yields nothing cannot spin.
        for (int attempt = 0; attempt < 2; attempt++) {
            if (stream == null) {
                return null;
            }
            try {
                ByteBuffer frame = stream.read(maxBytes);
                if (frame != null && frame.hasRemaining()) {
                    return frame;
                }
            } catch (IOException e) {
                DogAudioEngine.LOGGER.error("Music decode failed", e);
            }
            // The intro switches to the loop here, and the end of the loop reopens it from the
            // start. If the freshly opened stream also yields nothing, the second attempt ends
            // with null.
            if (!advanceStream()) {
                return null;
            }
        }
        return null;
    }

    private boolean advanceStream() {
        closeStream();
        introPending = false;
        stream = openStream(loopFile);
        return stream != null;
    }

    private @Nullable AudioStream openStream(@Nullable ResourceLocation file) {
        if (file == null) {
            return null;
        }
        try {
            InputStream input = Minecraft.getInstance().getResourceManager().open(file);
            return new JOrbisAudioStream(input);
        } catch (IOException e) {
            DogAudioEngine.LOGGER.error("Missing or unreadable music file {}", file, e);
            return null;
        }
    }

    private void applyFormat(AudioFormat format) {
        this.sampleRate = (int) format.getSampleRate();
        this.channels = format.getChannels();
        // Anything other than one channel is uploaded as stereo, so alFormat must match the PCM
        // layout fillAndQueue uploads.
        this.alFormat = this.channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
    }

    private void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    /** Tears down the source/buffers and closes the stream. */
    void destroy() {
        if (allocated) {
            // Stop and detach all buffers first: OpenAL will not delete a buffer still attached to
            // a source.
            AL10.alSourceStop(source);
            AL10.alSourcei(source, AL10.AL_BUFFER, 0);
            AL10.alDeleteSources(source);
            for (int buffer : buffers) {
                if (buffer != 0) {
                    AL10.alDeleteBuffers(buffer);
                }
            }
            allocated = false;
        }
        closeStream();
        synchronized (queuedMono) {
            queuedMono.clear();
        }
        // Always set, so a repeated destroy() or a later pump() does nothing more.
        finished = true;
    }

    /** Pauses playback. Buffers stay queued, so {@link #resume()} continues seamlessly. */
    void pause() {
        paused = true;
        if (allocated) {
            AL10.alSourcePause(source);
        }
    }

    /** Resumes playback. Does nothing to the source once the voice has finished. */
    void resume() {
        paused = false;
        if (allocated && !finished) {
            AL10.alSourcePlay(source);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Copies the mono samples around the source's current sample offset in the oldest queued
     * buffer into {@code out}, or returns false if nothing is queued yet, the buffer is too
     * short, or the voice is gone.
     */
    public boolean copyCurrentSamples(float[] out) {
        if (!allocated || finished) {
            return false;
        }
        float[] head;
        synchronized (queuedMono) {
            head = queuedMono.peekFirst();
        }
        if (head == null) {
            return false;
        }
        // Align to the sample the source cursor points at (best-effort within the
        // head buffer, since we read the cursor and the buffer non-atomically).
        int cursor = AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET);
        // The code takes the out.length samples ending at the cursor, clamped into the head
        // buffer. With head 4096 and out 2048: cursor 3000 copies 952..2999, cursor 500 copies
        // 0..2047, and cursor 5000 copies 2048..4095.
        int end = Math.min(head.length, Math.max(out.length, cursor));
        int start = end - out.length;
        // A head buffer shorter than out, such as a final partial chunk, gives no copy.
        if (start < 0) {
            return false;
        }
        System.arraycopy(head, start, out, 0, out.length);
        return true;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** Downmixes interleaved PCM16 to mono floats in [-1, 1]. */
    private float[] toMono(ByteBuffer pcm) {
        // Trailing bytes that do not make a whole frame are ignored.
        int frames = pcm.remaining() / 2 / channels;
        float[] mono = new float[frames];
        int base = pcm.position();
        for (int i = 0; i < frames; i++) {
            int index = base + i * 2 * channels;
            float sum = 0.0F;
            for (int c = 0; c < channels; c++) {
                sum += pcm.getShort(index + c * 2) / 32768.0F;
            }
            // Channels are averaged, so opposite-phase content cancels in the analysed signal.
            mono[i] = sum / channels;
        }
        return mono;
    }
}

// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Decodes at least {@code size} bytes of PCM when the stream has them; an empty buffer at the end. */
    ByteBuffer read(int size) throws IOException;
}

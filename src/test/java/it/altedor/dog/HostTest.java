package it.altedor.dog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModEntities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import standin.Host;

/**
 * Boots the stand-in host once per test class (each class runs in a JVM of its own, the game's state being static)
 * and keeps what it prints, so a test can read what the player would see.
 */
public abstract class HostTest {
    @TempDir
    protected static Path run;
    protected static Host host;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();

    /** On a test class whose own {@code @BeforeAll} prepares the run folder (or starts without Cloth) and calls boot(cloth). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface BootsItself {}

    @BeforeAll
    static void boot(TestInfo test) throws Exception {
        if (!test.getTestClass().orElseThrow().isAnnotationPresent(BootsItself.class)) boot(true);
    }

    /** Boots the host with or without Cloth Config. */
    static void boot(boolean cloth) throws Exception {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                console.write(b);
                PRINTED.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                PRINTED.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        host = new Host(run, cloth);
    }

    /** For a {@link BootsItself} class: writes {@code dog-common.toml} into the run folder, then boots with Cloth. */
    static void bootWithCommonConfig(String toml) throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/dog-common.toml"), toml);
        boot(true);
    }

    /** The world saved and opened again: the Devourer and his body unloaded, and what is saved read back as new entities. */
    protected static DevourerHeadEntity reloadDevourer() {
        ServerLevel level = host.server.overworld();
        List<Entity> saved = new ArrayList<>(level.getEntities(ModEntities.HEAD.get(), e -> true));
        saved.addAll(level.getEntities(ModEntities.SEGMENT.get(), e -> true));
        saved.addAll(level.getEntities(ModEntities.TAIL.get(), e -> true));
        List<CompoundTag> tags = new ArrayList<>();
        for (Entity e : saved) {
            CompoundTag tag = new CompoundTag();
            if (e.save(tag)) tags.add(tag);
            e.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        type("/tick step 1");
        for (CompoundTag tag : tags) {
            Entity e = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(level);
            e.load(tag);
            level.addFreshEntity(e);
        }
        return level.getEntities(ModEntities.HEAD.get(), e -> true).get(0);
    }

    /** Runs console lines, as typed at the host's console. */
    protected static void type(String... lines) {
        for (String line : lines) host.run(line);
    }

    /** What was printed since the last call, and forgets it. */
    protected static synchronized String printed() {
        String text = PRINTED.toString(StandardCharsets.UTF_8);
        PRINTED.reset();
        return text;
    }
}

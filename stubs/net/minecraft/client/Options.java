// Stand-in for Minecraft 1.21.1 (not the real class): the options this mod and the stand-in screens read.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public class Options {
    public boolean hideGui;
    private final Map<SoundSource, OptionInstance<Double>> soundSourceVolumes = new EnumMap<>(SoundSource.class);
    private final OptionInstance<Boolean> showSubtitles = OptionInstance.createBoolean("options.showSubtitles", false);
    private final OptionInstance<Boolean> directionalAudio = OptionInstance.createBoolean("options.directionalAudio", false);

    /**
     * Every volume starts at 1.0 and nothing is read from or saved to options.txt, unlike the real
     * options, which load that file when built.
     */
    public Options() {
        for (SoundSource source : SoundSource.values()) {
            String key = "soundCategory." + source.getName();
            soundSourceVolumes.put(source, new OptionInstance<>(key, OptionInstance.noTooltip(),
                    (caption, value) -> value == 0.0
                            ? Component.translatable("options.generic_value", caption, Component.translatable("options.off"))
                            : Component.translatable("options.percent_value", caption, (int) (value * 100.0)),
                    OptionInstance.UnitDouble.INSTANCE, 1.0, value -> {}));
        }
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundSourceVolumes.get(source);
    }

    public float getSoundSourceVolume(SoundSource source) {
        return getSoundSourceOptionInstance(source).get().floatValue();
    }

    public OptionInstance<Boolean> showSubtitles() {
        return showSubtitles;
    }

    public OptionInstance<Boolean> directionalAudio() {
        return directionalAudio;
    }
}

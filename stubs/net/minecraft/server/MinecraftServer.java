// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The integrated server, made by the host with its run folder. Holds the overworld and the End,
 * the player list, commands, game rules, the data-driven registries (damage types, enchantments,
 * jukebox songs, with their tags) read from {@code data/} on the classpath, advancements and loot tables.
 */
public class MinecraftServer {
    private final Path runFolder;
    private final boolean dedicated;
    private final RegistryAccess.Frozen registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();

    public MinecraftServer(Path runFolder) {
        this(runFolder, false);
    }

    public MinecraftServer(Path runFolder, boolean dedicated) {
        this.runFolder = runFolder;
        this.dedicated = dedicated;
        this.registryAccess = loadRegistries();
        this.playerList = new PlayerList(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        levels.put(Level.END, new ServerLevel(this, Level.END));
    }

    private static RegistryAccess.Frozen loadRegistries() {
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        // Only message_id is read and exhaustion defaults to 0, whereas vanilla's damage type
        // codec requires scaling and exhaustion and also reads the death message type and effects.
        RegistryDataLoader.load(damageTypes, (id, json) -> new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
        // Stand-in for the vanilla jar's data pack: /kill's damage type, which gets through invulnerability.
        if (!damageTypes.containsKey(DamageTypes.GENERIC_KILL)) {
            damageTypes.register(DamageTypes.GENERIC_KILL, new DamageType("genericKill", 0.0F))
                    .bindTags(List.of(DamageTypeTags.BYPASSES_INVULNERABILITY));
        }
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        RegistryDataLoader.load(enchantments, Enchantment::fromJson);
        vanillaEnchantment(enchantments, "protection", 10, 4);
        vanillaEnchantment(enchantments, "sharpness", 10, 5);
        vanillaEnchantment(enchantments, "mending", 2, 1);
        vanillaEnchantment(enchantments, "binding_curse", 1, 1).bindTags(List.of(EnchantmentTags.CURSE));
        MappedRegistry<JukeboxSong> songs = new MappedRegistry<>(Registries.JUKEBOX_SONG);
        RegistryDataLoader.load(songs, MinecraftServer::jukeboxSong);
        bindTags(damageTypes);
        bindTags(enchantments);
        return new RegistryAccess.ImmutableRegistryAccess(List.of(damageTypes, enchantments, songs));
    }

    /** Stand-in for the vanilla jar's data pack: the few vanilla enchantments the jobs use (weight, max level). */
    private static Holder.Reference<Enchantment> vanillaEnchantment(MappedRegistry<Enchantment> registry, String name,
                                                                    int weight, int maxLevel) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return registry.getHolder(id).orElseGet(() -> registry.register(ResourceKey.create(Registries.ENCHANTMENT, id),
                new Enchantment(Component.translatable("enchantment.minecraft." + name),
                        new Enchantment.EnchantmentDefinition(weight, maxLevel))));
    }

    private static JukeboxSong jukeboxSong(ResourceLocation id, JsonObject json) {
        JsonElement s = json.get("sound_event");
        ResourceLocation soundId = ResourceLocation.parse(s.isJsonObject()
                ? s.getAsJsonObject().get("sound_id").getAsString() : s.getAsString());
        Holder<SoundEvent> sound = BuiltInRegistries.SOUND_EVENT.getHolder(soundId)
                .<Holder<SoundEvent>>map(h -> h)
                .orElseGet(() -> Holder.direct(SoundEvent.createVariableRangeEvent(soundId)));
        JsonElement d = json.get("description");
        // A missing description gives an empty component here, where vanilla rejects the song. Of
        // a JSON text object only translate or text is read, so styling and arguments are dropped.
        Component description = d == null ? Component.empty()
                : d.isJsonObject() && d.getAsJsonObject().has("translate")
                ? Component.translatable(d.getAsJsonObject().get("translate").getAsString())
                : Component.literal(d.isJsonObject() ? d.getAsJsonObject().get("text").getAsString() : d.getAsString());
        // A missing length or comparator output defaults to 0 here, while vanilla requires both
        // and limits the comparator output to 0 through 15.
        return new JukeboxSong(sound, description,
                json.has("length_in_seconds") ? json.get("length_in_seconds").getAsFloat() : 0.0F,
                json.has("comparator_output") ? json.get("comparator_output").getAsInt() : 0);
    }

    /** Tags from {@code data/<ns>/tags/<registry>/<tag>.json} ("values": ids, "#tag" references followed). */
    private static <T> void bindTags(MappedRegistry<T> registry) {
        Map<ResourceLocation, JsonElement> files = RegistryDataLoader.readJson("data", "tags/" + registry.key().location().getPath());
        for (ResourceLocation tagId : files.keySet()) {
            TagKey<T> tag = TagKey.create(registry.key(), tagId);
            for (ResourceLocation member : tagMembers(files, tagId, new ArrayList<>())) {
                // Ids absent from the registry are skipped without a word, and an entry's required
                // flag is never read, whereas vanilla fails the tag when a required entry is
                // missing.
                registry.getHolder(member).ifPresent(h -> h.bindTags(List.of(tag)));
            }
        }
    }

    private static List<ResourceLocation> tagMembers(Map<ResourceLocation, JsonElement> files, ResourceLocation tagId,
                                                     List<ResourceLocation> seen) {
        List<ResourceLocation> out = new ArrayList<>();
        JsonElement file = files.get(tagId);
        if (file == null || seen.contains(tagId)) return out;
        seen.add(tagId);
        for (JsonElement v : file.getAsJsonObject().getAsJsonArray("values")) {
            String s = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            if (s.startsWith("#")) out.addAll(tagMembers(files, ResourceLocation.parse(s.substring(1)), seen));
            else out.add(ResourceLocation.parse(s));
        }
        return out;
    }

    // ---- accessors ----

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    /** Stand-in: the save folder ({@code <run>/world}). */
    public Path getWorldPath() {
        return runFolder.resolve("world");
    }

    // ---- running ----

    /** One server tick: every level ticks, then changed saved data is written. */
    public void tickServer() {
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick();
        }
        // Saved data is written after every tick here, whereas vanilla writes it only on its
        // autosave interval and at shutdown.
        saveAllData();
    }

    public void saveAllData() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (var player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
        saveAllData();
    }
}

// Stand-in host (not part of Minecraft or NeoForge): loads the mod as NeoForge would, runs the server and the client
// view in one process and reads console lines, as singleplayer chat with cheats on.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import it.altedor.dog.entity.boss.DevourerHeadEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    public final Path runDir;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();
    private final Console console;
    private final Map<Integer, String> phases = new HashMap<>();

    /** Boots the mod and the server and logs the player "Dev" in, as the game does when a world is opened. */
    public Host(Path runDir, boolean cloth) throws Exception {
        this.runDir = runDir;
        if (!cloth) ModList.get().remove("cloth_config");
        String modId = readModId();
        ModList.get().add(modId);
        container = new ModContainer(modId, modBus);
        ModLoadingContext.get().setActiveContainer(container);

        List<Class<?>> classes = modClasses();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                System.out.println("[load] constructing " + c.getName());
                c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }

        RegisterEvent.postAll(modBus);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        Path configDir = Files.createDirectories(runDir.resolve("config"));
        for (ModConfig config : container.getConfigs()) config.load(configDir);
        configsRead = configStamps();
        FMLCommonSetupEvent common = modBus.post(new FMLCommonSetupEvent(container));
        common.runEnqueuedWork();
        FMLClientSetupEvent clientSetup = modBus.post(new FMLClientSetupEvent(container));
        clientSetup.runEnqueuedWork();
        client.getEntityRenderDispatcher().onResourceManagerReload(client.getResourceManager());
        for (RegisterGuiLayersEvent.NamedLayer layer : modBus.post(new RegisterGuiLayersEvent()).getLayers()) {
            client.gui.addLayer(layer.name(), layer.layer());
        }
        System.out.println("[load] " + modId + " loaded");

        server = new MinecraftServer(runDir);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        reload();
        VanillaCommands.register(server.getCommands().getDispatcher(), this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        server.getPlayerList().op(profile);
        player = new ServerPlayer(server, server.overworld(), profile);
        player.setPos(0.5, 64, 0.5);
        // The client is connected before the server's login event, so payloads sent at login reach it.
        client.level = new ClientLevel(server.overworld());
        client.player = new LocalPlayer(client.level, player);
        client.player.respawnHandler = () -> server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        player.combatKillHandler = message -> client.setScreen(new DeathScreen(message, false));
        client.gui.getBossOverlay().setSource(() -> ServerBossEvent.shownTo(player));
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.player));
        console = new Console(this);
    }

    /**
     * Feeds every reload listener the JSON under data/ on the classpath and in the world's datapacks
     * ({@code <run>/world/datapacks/<pack>/data/...}, packs in name order) (server start and /reload).
     */
    public void reload() {
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(server.registryAccess()));
        List<Path> packs = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(server.getWorldPath().resolve("datapacks"))) {
            dirs.filter(Files::isDirectory).sorted().forEach(packs::add);
        } catch (java.io.IOException e) {
            // no datapacks folder
        }
        ResourceManager data = ResourceManager.withFolderPacks(ResourceManager.ofClasspath("data"), "data", packs);
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(data, ProfilerFiller.EMPTY);
    }

    /**
     * One game tick: the server ticks, then the client. A tick takes 50 ms of the game's clock: what is left of
     * them is skipped on the clock (Util.getMillis) rather than waited, so client effects timed in milliseconds
     * move with the ticks as in the game.
     */
    public void tick() {
        long start = net.minecraft.Util.getMillis();
        server.tickServer();
        printPhases();
        followDimension();
        client.tick();
        net.minecraft.Util.skip(Math.max(0, 50 - (net.minecraft.Util.getMillis() - start)));
    }

    /** Prints a Devourer head's phase each time it changes, so a fight can be read from the console. */
    private void printPhases() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof DevourerHeadEntity head) || head.isRemoved()) continue;
                String phase = head.getPhase() + (head.isPhaseTwo() ? " (phase 2)" : "");
                if (!phase.equals(phases.put(head.getId(), phase))) {
                    System.out.printf("[phase] dog:devourer_head #%d %s, health %.0f/%.0f%n",
                            head.getId(), phase, head.getHealth(), head.getMaxHealth());
                }
            }
        }
    }

    /** Runs one console line. */
    public void run(String line) {
        reloadEditedConfigs();
        console.run(line.strip());
        followDimension();
        Speakers.report();
    }

    /** After a dimension change the client is handed a level for the player's new dimension, as the respawn packet does. */
    private void followDimension() {
        if (client.level != null && client.level.serverLevel != player.serverLevel()) {
            client.level = new ClientLevel(player.serverLevel());
            client.player.setLevel(client.level);
        }
    }

    private Map<String, FileTime> configsRead;

    /** The config files are watched, as NeoForge's file watcher does: one edited on disk is read again. */
    private void reloadEditedConfigs() {
        Map<String, FileTime> now = configStamps();
        for (ModConfig config : container.getConfigs()) {
            if (Objects.equals(now.get(config.getFileName()), configsRead.get(config.getFileName()))) continue;
            config.load(runDir.resolve("config"));
            System.out.println("[config] reloaded " + config.getFileName());
        }
        configsRead = configStamps();
    }

    private Map<String, FileTime> configStamps() {
        Map<String, FileTime> stamps = new HashMap<>();
        for (ModConfig config : container.getConfigs()) {
            try {
                stamps.put(config.getFileName(), Files.getLastModifiedTime(runDir.resolve("config").resolve(config.getFileName())));
            } catch (java.io.IOException e) {
                stamps.put(config.getFileName(), null);
            }
        }
        return stamps;
    }

    public CommandSourceStack source() {
        return player.createCommandSourceStack();
    }

    /**
     * A right-click: the client runs the held item's use for its player first (its own prediction, on the slot as the
     * server last sent it), then the server runs it for the server player and keeps the result.
     */
    public void use() {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        client.player.mirror();
        client.player.setItemInHand(InteractionHand.MAIN_HAND, held.copy());
        client.level.run(() -> client.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(client.level, client.player, InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, held.getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getObject());
    }

    private static String readModId() throws Exception {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        try (var in = toml.openStream()) {
            for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (l.strip().startsWith("modId")) return l.split("=")[1].strip().replace("\"", "");
            }
        }
        throw new IllegalStateException("No modId in neoforge.mods.toml");
    }

    /** The classes beside the mod's neoforge.mods.toml, as the loader scans the mod file. */
    private static List<Class<?>> modClasses() throws Exception {
        Path root = Paths.get(Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
                .getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                if (!c.isAnonymousClass() && !Modifier.isPrivate(c.getModifiers())) classes.add(c);
            }
        }
        return classes;
    }

    /** The start: {@code [--no-cloth] [run folder]}, then console lines from stdin until "quit" or end of input. */
    public static void main(String[] args) throws Exception {
        boolean cloth = !List.of(args).contains("--no-cloth");
        Path runDir = Paths.get(List.of(args).stream().filter(a -> !a.startsWith("--")).findFirst().orElse("target/run"));
        Host host = new Host(runDir, cloth);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            System.out.println("> " + line);
            host.run(line);
        }
        host.server.stopServer();
        System.exit(0);
    }
}

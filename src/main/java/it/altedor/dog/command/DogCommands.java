/*
 * Registers the operator-only /dog command tree whenever a RegisterCommandsEvent is posted on the
 * game bus. Each branch reads the command source's level, position or server and passes the work
 * to the laser pattern library, the legacy config defaults, the per-world Devourer data or the
 * dragon devour handler. onRegisterCommands hands the event's dispatcher to register, which builds
 * the whole literal tree in one call, and play is the shared body for both forms of /dog devour
 * play. Following Brigadier, a return of 0 means nothing was done, while 1 or a count means
 * success.
 */
package it.altedor.dog.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import it.altedor.dog.DogConfig;
import it.altedor.dog.DogLegacyDefaults;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;
import it.altedor.dog.event.DragonDevourHandler;
import it.altedor.dog.laser.LaserPatternLibrary;
import it.altedor.dog.laser.LaserPatternSpec;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.world.DevourerWorldData;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /dog ...} debugging and inspection commands, gated at op level 2. */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogCommands {

    /**
     * Only static members, so the class is never instantiated.
     */
    private DogCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The tree is added to whatever dispatcher this event carries, so it exists only if the
        // event reaches this subscriber.
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand below inherits it
        // without repeating it.
        d.register(Commands.literal("dog")
                .requires(src -> src.hasPermission(2))
                // /dog cleanup - discard all Devourers in the source's dimension.
                .then(Commands.literal("cleanup").executes(ctx -> {
                    ServerLevel level = ctx.getSource().getLevel();
                    int removed = 0;
                    // The filter accepts every head of this entity type, but the search covers
                    // only this level, so Devourers in other dimensions stay.
                    for (DevourerHeadEntity head : level.getEntities(ModEntities.HEAD.get(), e -> true)) {
                        head.discard();
                        removed++;
                    }
                    // The lambda below cannot capture removed because the loop keeps changing it,
                    // so its final value is copied into count. Returning count makes the command
                    // result equal the number removed, or 0 when there were none.
                    final int count = removed;
                    // The true flag lets the message reach other operators and the log as well,
                    // while the listing messages in /dog patterns pass false and go only to the
                    // sender.
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("Removed " + count + " Devourer(s) from this dimension."), true);
                    return count;
                }))
                // /dog patterns - list every loaded laser pattern.
                .then(Commands.literal("patterns").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Set<ResourceLocation> ids = LaserPatternLibrary.ids();
                    // An empty library is reported as a failure and returns 0, so no header line
                    // is sent.
                    if (ids.isEmpty()) {
                        src.sendFailure(Component.literal("No laser patterns loaded at all."));
                        return 0;
                    }
                    src.sendSuccess(() -> Component.literal(ids.size() + " laser pattern(s) loaded:"), false);
                    for (ResourceLocation id : ids) {
                        LaserPatternSpec spec = LaserPatternLibrary.byId(id);
                        // An id that no longer resolves is skipped so the listing can go on. The
                        // header count, taken from the same set, still includes it.
                        if (spec == null) continue;
                        String line = "  " + id
                                + "  weight=" + spec.weight()
                                + "  spawn=" + spec.spawn().name().toLowerCase()
                                + "  phase1=" + spec.eligible(false, 1f)
                                + "  phase2=" + spec.eligible(true, 1f);
                        src.sendSuccess(() -> Component.literal(line), false);
                    }
                    return 1;
                }))
                // /dog volley <pattern> - fire a named pattern at the source's position.
                .then(Commands.literal("volley")
                        .then(Commands.argument("pattern", ResourceLocationArgument.id())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                        LaserPatternLibrary.ids(), b))
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    // The argument accepts any well-formed id, and the suggestions
                                    // are only hints, so the lookup below has to handle an unknown
                                    // pattern.
                                    ResourceLocation id =
                                            ResourceLocationArgument.getId(ctx, "pattern");
                                    LaserPatternSpec spec = LaserPatternLibrary.byId(id);
                                    if (spec == null) {
                                        src.sendFailure(Component.literal(
                                                "No laser pattern " + id + ". Loaded: "
                                                        + LaserPatternLibrary.ids()));
                                        return 0;
                                    }
                                    ServerLevel level = src.getLevel();
                                    Vec3 at = src.getPosition();
                                    // No body to track here, so the anchors are fixed offsets.
                                    Vec3 anchor = new Vec3(0, 1.6, 0);
                                    LaserPatternSpec.Anchors anchors =
                                            new LaserPatternSpec.Anchors(anchor, Vec3.ZERO, Vec3.ZERO);
                                    // The beams are built before the entity is created, with the
                                    // beam cap taken from config. A missing entity therefore
                                    // leaves nothing spawned.
                                    List<DogLaserVolleyEntity.Beam> beams = spec.build(
                                            level.getRandom(), anchors,
                                            DogConfig.COMMON.maxBeamsPerVolley.get());
                                    DogLaserVolleyEntity volley =
                                            ModEntities.VOLLEY.get().create(level);
                                    // If the entity type cannot create an instance, the command
                                    // fails with 0 and spawns nothing.
                                    if (volley == null) {
                                        src.sendFailure(Component.literal(
                                                "Could not create the volley entity."));
                                        return 0;
                                    }
                                    // The position is set before init and addFreshEntity, so the
                                    // volley enters the world at the source's position.
                                    volley.setPos(at.x, at.y, at.z);
                                    volley.init(beams, DogConfig.COMMON.laserTelegraphTicks.get(),
                                            -1, List.of());
                                    level.addFreshEntity(volley);
                                    src.sendSuccess(() -> Component.literal(
                                            "Fired " + id + ": " + beams.size() + " beams."), true);
                                    return 1;
                                })))
                // /dog config defaults - move every setting still on a pre-1.1.0
                // default to the 1.1.0 default.
                .then(Commands.literal("config").then(Commands.literal("defaults")
                        .executes(ctx -> {
                            // The pending changes are read before anything is applied, so the
                            // detail text describes the settings as they were found. An empty map
                            // applies nothing and returns 0.
                            Map<String, Object> outdated = DogLegacyDefaults.outdated();
                            if (outdated.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "Nothing to update. No setting is still on a pre-1.1.0 default."), false);
                                return 0;
                            }
                            StringBuilder detail = new StringBuilder();
                            outdated.forEach((path, value) ->
                                    detail.append("\n  ").append(path).append(" -> ").append(value));
                            // The result reports this count, which comes from applyNewDefaults
                            // itself, not the number of lines listed in detail.
                            int changed = DogLegacyDefaults.applyNewDefaults();
                            ctx.getSource().sendSuccess(() -> Component.literal("Updated " + changed
                                    + " setting(s) to the 1.1.0 defaults:" + detail), true);
                            return changed;
                        })))
                // /dog disc reset - arm the first-kill guarantee again, so the next
                // Devourer death drops the disc instead of rolling the repeat
                // chance.
                .then(Commands.literal("disc").then(Commands.literal("reset").executes(ctx -> {
                    // The data is fetched through the server, not the source's level, and only the
                    // Devourer-slain flag is cleared.
                    DevourerWorldData.get(ctx.getSource().getServer()).resetDevourerSlain();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Devourer first-kill flag reset. His next death drops the disc guaranteed"
                                    + " instead of rolling the repeat chance."), true);
                    return 1;
                })))
                // /dog devour reset | play [nameflash]
                .then(Commands.literal("devour")
                        .then(Commands.literal("reset").executes(ctx -> {
                            // Same data object as /dog disc reset, but a different flag, so the
                            // disc guarantee is left as it was.
                            DevourerWorldData.get(ctx.getSource().getServer()).resetFirstDragonKill();
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Devour first-kill flag reset. The next dragon kill will play the name-flash."), true);
                            return 1;
                        }))
                        // /dog devour play - play the devour cameo at the source's
                        // position; the name-flash is on unless set to false.
                        .then(Commands.literal("play")
                                .executes(ctx -> play(ctx.getSource(), true))
                                .then(Commands.argument("nameflash", BoolArgumentType.bool())
                                        .executes(ctx -> play(ctx.getSource(),
                                                BoolArgumentType.getBool(ctx, "nameflash")))))));
    }

    private static int play(CommandSourceStack source, boolean nameFlash) {
        ServerLevel level = source.getLevel();
        Vec3 pos = source.getPosition();
        // Only x and z are passed on, so the source's height has no effect on where the cameo
        // plays.
        DragonDevourHandler.playDevourCutsceneAt(level, pos.x, pos.z, nameFlash);
        source.sendSuccess(() -> Component.literal("Playing devour cameo"
                + (nameFlash ? " with the name-flash." : ".")), true);
        // No failure path exists here: every call reports success and returns 1.
        return 1;
    }
}

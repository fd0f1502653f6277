// Stand-in host (not part of Minecraft): the few vanilla commands the console needs, each parsed by hand from one
// greedy argument, and the entity selectors (@s, @p, @a, @e[type=..,limit=..,sort=nearest], a player name).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Registers eighteen vanilla command names, each taking its whole argument string, and runs a
 * small subset of each one's syntax by splitting that string on spaces. Item text, coordinates and
 * selectors are parsed by the helpers below. Any runtime error becomes a failure message and
 * result 0 rather than vanilla's syntax errors.
 */
final class VanillaCommands {
    private VanillaCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d, Host host) {
        for (String name : List.of("give", "summon", "kill", "tp", "time", "weather", "effect", "tick", "reload",
                "op", "deop", "execute", "damage", "gamerule", "item", "attribute", "data", "playsound")) {
            // Every command needs level 2 here; vanilla's /op and /deop need level 3.
            d.register(Commands.literal(name).requires(s -> s.hasPermission(2))
                    .executes(c -> run(host, name, "", c))
                    .then(Commands.argument("args", StringArgumentType.greedyString())
                            .executes(c -> run(host, name, StringArgumentType.getString(c, "args"), c))));
        }
    }

    private static int run(Host host, String name, String args, CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        String[] a = args.isEmpty() ? new String[0] : args.split(" ");
        try {
            switch (name) {
                case "give" -> {
                    // give <target> <item>[enchantments={levels:{"<id>":<level>,...}}] [count]
                    ItemStack stack = item(src, args.substring(a[0].length() + 1));
                    for (Entity e : select(src, a[0])) {
                        if (e instanceof ServerPlayer p) p.getInventory().add(stack.copy());
                    }
                    src.sendSuccess(() -> Component.literal("Gave " + stack.getCount() + " " + a[1]), true);
                }
                case "item" -> {
                    // item replace entity <target> <slot> with <item>[...] [count]
                    ItemStack stack = item(src, args.substring(args.indexOf(" with ") + 6));
                    EquipmentSlot slot = switch (a[3]) {
                        case "armor.head" -> EquipmentSlot.HEAD; case "armor.chest" -> EquipmentSlot.CHEST;
                        case "armor.legs" -> EquipmentSlot.LEGS; case "armor.feet" -> EquipmentSlot.FEET;
                        case "weapon.offhand" -> EquipmentSlot.OFFHAND;
                        // Any other slot name, such as hotbar.0, falls to the main hand; vanilla
                        // targets that slot or rejects the name.
                        default -> EquipmentSlot.MAINHAND;
                    };
                    for (Entity e : select(src, a[2])) {
                        if (e instanceof LivingEntity l) l.setItemSlot(slot, stack.copy());
                    }
                    src.sendSuccess(() -> Component.literal("Replaced " + a[3] + " of " + a[2] + " with " + stack), true);
                }
                case "attribute" -> {
                    // attribute <target> <attribute> get
                    LivingEntity l = (LivingEntity) select(src, a[0]).get(0);
                    double value = l.getAttributeValue(BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(a[1])).orElseThrow());
                    src.sendSuccess(() -> Component.literal("Attribute " + a[1] + " for " + a[0] + " is " + value), false);
                }
                case "data" -> {
                    // data get entity <target> Health|SelectedItem|Inventory
                    LivingEntity l = (LivingEntity) select(src, a[2]).get(0);
                    String value = switch (a[3]) {
                        case "Health" -> l.getHealth() + "f";
                        case "SelectedItem" -> l.getMainHandItem().saveOptional(src.getLevel().registryAccess()).toString();
                        default -> {
                            // Inventory: what the player carries, main slots, armour and offhand.
                            Inventory inv = ((Player) l).getInventory();
                            List<String> items = new ArrayList<>();
                            for (List<ItemStack> part : List.of(inv.items, inv.armor, inv.offhand)) {
                                for (ItemStack i : part) if (!i.isEmpty()) items.add(i.saveOptional(src.getLevel().registryAccess()).toString());
                            }
                            yield items.toString();
                        }
                    };
                    src.sendSuccess(() -> Component.literal(a[2] + " has the following entity data: " + value), false);
                }
                case "summon" -> {
                    Entity e = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[0])).create(src.getLevel());
                    Vec3 at = a.length > 3 ? pos(src, a, 1) : src.getPosition();
                    e.moveTo(at.x, at.y, at.z, 0, 0);
                    src.getLevel().addFreshEntity(e);
                    src.sendSuccess(() -> Component.literal("Summoned new " + a[0]), true);
                }
                case "kill" -> {
                    List<Entity> targets = select(src, a.length > 0 ? a[0] : "@s");
                    targets.forEach(Entity::kill);
                    src.sendSuccess(() -> Component.literal("Killed " + targets.size() + " entities"), true);
                }
                case "tp" -> {
                    List<Entity> targets = a.length == 1 || a.length == 3 ? List.of(src.getEntity()) : select(src, a[0]);
                    int at = a.length == 1 || a.length == 3 ? 0 : 1;
                    Vec3 to = a.length - at == 3 ? pos(src, a, at) : select(src, a[at]).get(0).position();
                    for (Entity e : targets) {
                        if (e instanceof ServerPlayer p) p.teleportTo(src.getLevel(), to.x, to.y, to.z, p.getYRot(), p.getXRot());
                        else e.teleportTo(to.x, to.y, to.z);
                    }
                    src.sendSuccess(() -> Component.literal("Teleported " + targets.size() + " to " + to), true);
                }
                case "time" -> {
                    // Only the second word is read, so "time add 100" sets the time to 100, where
                    // vanilla adds.
                    long t = switch (a[1]) {
                        case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000;
                        default -> Long.parseLong(a[1]);
                    };
                    for (ServerLevel l : src.getServer().getAllLevels()) l.setDayTime(t);
                    src.sendSuccess(() -> Component.literal("Set the time to " + t), true);
                }
                case "weather" -> {
                    // A duration argument is ignored; vanilla's /weather accepts one.
                    src.getLevel().setWeatherParameters(a[0].equals("clear") ? 6000 : 0, a[0].equals("clear") ? 0 : 6000,
                            !a[0].equals("clear"), a[0].equals("thunder"));
                    src.sendSuccess(() -> Component.literal("Set the weather to " + a[0]), true);
                }
                case "effect" -> {
                    for (Entity e : select(src, a[1])) {
                        if (!(e instanceof LivingEntity l)) continue;
                        // Every effect is removed even when one is named; vanilla removes only the
                        // named effect.
                        if (a[0].equals("clear")) l.removeAllEffects();
                        else l.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(a[2])).orElseThrow(),
                                (a.length > 3 ? Integer.parseInt(a[3]) : 30) * 20, a.length > 4 ? Integer.parseInt(a[4]) : 0));
                    }
                    src.sendSuccess(() -> Component.literal("Effect " + args), true);
                }
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++) host.tick();
                    src.sendSuccess(() -> Component.literal("Stepped " + n + " tick(s)"), true);
                }
                case "reload" -> {
                    host.reload();
                    src.sendSuccess(() -> Component.literal("Reloading!"), true);
                }
                case "op", "deop" -> {
                    ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(a[0]);
                    if (name.equals("op")) src.getServer().getPlayerList().op(p.getGameProfile());
                    else src.getServer().getPlayerList().deop(p.getGameProfile());
                    src.sendSuccess(() -> Component.literal((name.equals("op") ? "Made " : "Made ") + a[0]
                            + (name.equals("op") ? " a server operator" : " no longer a server operator")), true);
                }
                case "execute" -> {
                    // execute in <dimension> run <command>
                    ServerLevel level = src.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[1])));
                    String rest = args.substring(args.indexOf(" run ") + 5);
                    src.getServer().getCommands().performPrefixedCommand(src.withLevel(level), rest);
                }
                case "damage" -> {
                    // damage <target> <amount> [<type> [by <entity>]]
                    float amount = Float.parseFloat(a[1]);
                    Entity by = a.length > 4 && a[3].equals("by") ? select(src, a[4]).get(0) : null;
                    for (Entity e : select(src, a[0])) {
                        // Through the level's damage sources, so vanilla types the data lacks (player_attack) resolve too.
                        DamageSource source = a.length > 2
                                ? new DamageSource(src.getLevel().damageSources().source(ResourceKey.create(
                                        Registries.DAMAGE_TYPE, ResourceLocation.parse(a[2]))).typeHolder(), by)
                                : src.getLevel().damageSources().generic();
                        e.hurt(source, amount);
                    }
                    src.sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + a[0]), true);
                }
                case "gamerule" -> {
                    GameRules.Value<?> rule = src.getLevel().getGameRules().getRuleById(a[0]);
                    // Only boolean rules change; a value given for an integer rule is ignored,
                    // where vanilla sets it.
                    if (a.length > 1 && rule instanceof GameRules.BooleanValue b) b.set(Boolean.parseBoolean(a[1]), src.getServer());
                    src.sendSuccess(() -> Component.literal("Gamerule " + a[0] + " is " + rule.serialize()), true);
                }
                case "playsound" -> {
                    // playsound <sound> [<source> [<targets> [<x y z> [<volume> [<pitch>]]]]]: the server sends the sound
                    // to each target's client, which plays it through its sound manager.
                    SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.parse(a[0]));
                    SoundSource source = a.length > 1 ? Stream.of(SoundSource.values()).filter(s -> s.getName().equals(a[1]))
                            .findFirst().orElseThrow() : SoundSource.MASTER;
                    List<Entity> targets = select(src, a.length > 2 ? a[2] : "@s");
                    Vec3 at = a.length > 5 ? pos(src, a, 3) : src.getPosition();
                    float volume = a.length > 6 ? Float.parseFloat(a[6]) : 1.0F;
                    float pitch = a.length > 7 ? Float.parseFloat(a[7]) : 1.0F;
                    for (Entity e : targets) {
                        // Only the local player hears the sound; other targets get nothing, where
                        // vanilla sends it to each one.
                        if (e == host.player) Minecraft.getInstance().getSoundManager().play(
                                new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.create(), at.x, at.y, at.z));
                    }
                    src.sendSuccess(() -> Component.literal("Played sound " + a[0] + " to " + targets.size() + " player(s)"), true);
                }
                default -> throw new IllegalArgumentException(name);
            }
            return 1;
        } catch (RuntimeException e) {
            src.sendFailure(Component.literal("Incorrect argument for /" + name + " " + args + " (" + e + ")"));
            return 0;
        }
    }

    /** {@code <item>[enchantments={levels:{"<id>":<level>,...}}] [count]}, vanilla's item syntax (only that component). */
    private static ItemStack item(CommandSourceStack src, String text) {
        Matcher m = Pattern.compile("([^\\s\\[]+)(\\[.*\\])?(?:\\s+(\\d+))?").matcher(text.strip());
        if (!m.matches()) throw new IllegalArgumentException(text);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(m.group(1))),
                m.group(3) != null ? Integer.parseInt(m.group(3)) : 1);
        if (m.group(2) != null) {
            Registry<Enchantment> enchantments = src.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Matcher e = Pattern.compile("\"?([a-z0-9_.:/-]+)\"?\\s*:\\s*(\\d+)").matcher(m.group(2).substring(m.group(2).indexOf("levels")));
            while (e.find()) {
                stack.enchant(enchantments.getHolderOrThrow(ResourceKey.create(Registries.ENCHANTMENT,
                        ResourceLocation.parse(e.group(1)))), Integer.parseInt(e.group(2)));
            }
        }
        return stack;
    }

    private static Vec3 pos(CommandSourceStack src, String[] a, int from) {
        double[] v = new double[3];
        double[] base = {src.getPosition().x, src.getPosition().y, src.getPosition().z};
        for (int i = 0; i < 3; i++) {
            String s = a[from + i];
            v[i] = s.startsWith("~") ? base[i] + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
        }
        return new Vec3(v[0], v[1], v[2]);
    }

    /** The entities a selector names, from the source's point of view. */
    static List<Entity> select(CommandSourceStack src, String selector) {
        ServerLevel level = src.getLevel();
        List<Entity> out = new ArrayList<>();
        if (selector.equals("@s")) {
            if (src.getEntity() != null) out.add(src.getEntity());
            return out;
        }
        if (!selector.startsWith("@")) {
            ServerPlayer p = src.getServer().getPlayerList().getPlayerByName(selector);
            if (p != null) out.add(p);
            return out;
        }
        // @a, @p and @r take only players in the source's level, and @r is not random; vanilla's
        // @a spans every dimension.
        for (Entity e : selector.startsWith("@e") ? level.getAllEntities() : List.<Entity>copyOf(level.players())) {
            if (!e.isRemoved()) out.add(e);
        }
        Vec3 from = src.getPosition();
        // All results are sorted nearest first and sort= is ignored; vanilla leaves @a and @e
        // unsorted by default.
        out.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));
        int limit = selector.startsWith("@p") ? 1 : Integer.MAX_VALUE;
        int open = selector.indexOf('[');
        if (open > 0) {
            for (String opt : selector.substring(open + 1, selector.length() - 1).split(",")) {
                String[] kv = opt.split("=", 2);
                switch (kv[0].trim().toLowerCase(Locale.ROOT)) {
                    case "type" -> out.removeIf(e -> !BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(ResourceLocation.parse(kv[1].trim())));
                    case "limit" -> limit = Integer.parseInt(kv[1].trim());
                    // Only an upper bound is read: "5.." acts as at most 5, where vanilla means at
                    // least 5.
                    case "distance" -> out.removeIf(e -> e.distanceToSqr(from) > Math.pow(Double.parseDouble(kv[1].replace("..", "").trim()), 2));
                    default -> { }
                }
            }
        }
        return new ArrayList<>(out.subList(0, Math.min(limit, out.size())));
    }
}

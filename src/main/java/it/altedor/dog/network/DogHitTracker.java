package it.altedor.dog.network;

import it.altedor.dog.DogConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Attribuzione dei danni al player responsabile e deduplicazione dei colpi al boss.
 *
 * <p>Con un cooldown configurato, ogni claimant ottiene un solo colpo per finestra.
 * Senza cooldown, si accetta al massimo un colpo per tick: per swing melee (se
 * {@code mergeMeleeSegmentHits} e' attivo) oppure per coppia (claimant, parte colpita).
 */
public final class DogHitTracker {
    /**
     * SUMMON marks damage dealt through an entity the player owns, rather than by the player
     * directly.
     */
    public enum Actor { SELF, SUMMON }

    /** Player responsabile del colpo e come lo ha inflitto. */
    private record Claimant(UUID player, Actor actor) {}

    /** Ultima tick in cui ogni claimant ha "posseduto" una swing melee. */
    private static final Map<Claimant, Long> SWINGS = new HashMap<>();
    /** Ultima tick in cui ogni claimant ha accettato un colpo (percorso con cooldown). */
    private static final Map<Claimant, Long> ANY_HIT = new HashMap<>();
    /** Ultima tick in cui ogni (claimant, entita' colpita) ha accettato un colpo. */
    private static final Map<Entity, Map<Claimant, Long>> PART_HITS = new WeakHashMap<>();

    private DogHitTracker() {}

    /**
     * Risolve il claimant per una {@link DamageSource}: prima dall'entita'
     * sorgente, poi da quella diretta.
     *
     * <p>Regole:
     * <ul>
     *   <li>Player → quel player</li>
     *   <li>Entita' posseduta da un player → il proprietario (SUMMON)</li>
     *   <li>Proiettile → il claimant del tiratore</li>
     *   <li>Altro → null (non attribuibile)</li>
     * </ul>
     */
    @Nullable
    public static Claimant attribute(DamageSource source) {
        // The causing entity is tried first, so an owned shooter or a player takes credit before
        // the direct projectile.
        Claimant direct = fromEntity(source.getEntity());
        if (direct != null) return direct;
        return fromEntity(source.getDirectEntity());
    }

    @Nullable
    private static Claimant fromEntity(@Nullable Entity entity) {
        if (entity instanceof Player p) {
            return new Claimant(p.getUUID(), Actor.SELF);
        }
        if (entity instanceof OwnableEntity ownable
                && ownable.getOwner() instanceof Player owner) {
            return new Claimant(owner.getUUID(), Actor.SUMMON);
        }
        if (entity instanceof Projectile proj) {
            Entity owner = proj.getOwner();
            // A projectile that owns itself would recurse forever, so it is treated as
            // unattributable.
            if (owner == entity) return null;
            // The claim passes through unchanged: a summon's arrow still counts as SUMMON for the
            // owner.
            return fromEntity(owner);
        }
        return null;
    }

    @Nullable
    public static UUID responsiblePlayer(DamageSource source) {
        Claimant claimant = attribute(source);
        return claimant == null ? null : claimant.player();
    }

    /** True se il colpo va accettato, false se e' un duplicato da scartare. */
    public static synchronized boolean claim(DamageSource source, Entity target) {
        Claimant claimant = attribute(source);
        // Unattributed damage is never deduplicated.
        if (claimant == null) return true;     // non attribuibile — lascia correre
        long now = target.level().getGameTime();
        int cooldown = DogConfig.COMMON.bossHitCooldownTicks.get();
        if (cooldown > 0) {
            Long lastAny = ANY_HIT.get(claimant);
            // Example: with a cooldown of 10 and a last hit at tick 100, hits are refused up to
            // tick 109 and accepted from tick 110.
            if (lastAny != null && now - lastAny < cooldown) {
                return false;                  // ancora in cooldown
            }
            ANY_HIT.put(claimant, now);
            return true;
        }

        // nessun cooldown: dedup per tick.
        boolean melee = source.getDirectEntity() == source.getEntity();
        if (melee && DogConfig.COMMON.mergeMeleeSegmentHits.get()) {
            Long last = SWINGS.get(claimant);
            // Only an exact same-tick match is a duplicate. A hit on the next tick is accepted.
            if (last != null && last == now) {
                return false;
            }
            SWINGS.put(claimant, now);
            return true;
        }

        // Weak keys let removed targets drop out of the map without explicit cleanup.
        Map<Claimant, Long> perClaimant =
                PART_HITS.computeIfAbsent(target, t -> new HashMap<>());
        Long last = perClaimant.get(claimant);
        if (last != null && last == now) {
            return false;
        }
        perClaimant.put(claimant, now);
        return true;
    }

    /** Rimuove tutto lo stato registrato per un player. */
    public static synchronized void forget(UUID player) {
        SWINGS.keySet().removeIf(c -> Objects.equals(c.player(), player));
        ANY_HIT.keySet().removeIf(c -> Objects.equals(c.player(), player));
        for (Map<Claimant, Long> perPart : PART_HITS.values()) {
            perPart.keySet().removeIf(c -> Objects.equals(c.player(), player));
        }
    }
}

package it.altedor.dog.entity;

import it.altedor.dog.registry.ModItems;

import java.util.Iterator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Larva fluttuante che scende lentamente fino alla quota {@link #hoverY},
 * emettendo particelle per tutto il tempo. Resta lì finché un player entro
 * {@link #PICKUP_RADIUS} la raccoglie (item consegnato + particelle burst + suono).
 *
 * <p>L'item è tenuto in {@link #DATA_REWARD} dal server e propagato al client:
 * questo lato renderizza l'item come icona flottante.
 *
 * <p>Non ha IA, non si muove in orizzontale - è "appesa" e "scompare" quando
 * raccolta. {@link #m_6469_} ritorna {@code false}, niente gravità, niente collisione.
 */
public class CosmicLarvaEntity extends Entity
{
    /** Altezza sopra il drop point a cui compare la larva. */
    public static final double SPAWN_ABOVE = 14.0D;

    /** Quota finale a cui la larva torna stazionaria, sopra al punto di drop. */
    public static final double HOVER_ABOVE = 2.0D;

    /** Velocità di discesa per tick fino a raggiungere {@link #hoverY}. */
    private static final double DESCEND_SPEED = 0.10D;

    /** Tolleranza di convergenza (in blocchi) per considerare la larva "arrivata". */
    private static final double ARRIVE_EPS = 0.05D;

    // Raccolta: scan dei player entro PICKUP_RADIUS, solo dopo PICKUP_DELAY tick
    // di vita della larva.
    private static final double PICKUP_RADIUS = 1.6D;
    /**
     * Compared with f_19797_ using >, so pickup can start no earlier than when that counter
     * reaches 16, and never while still descending.
     */
    private static final int    PICKUP_DELAY  = 15;

    /** Item da dare al player che la raccoglie. SYNCED verso il client per il render. */
    private static final EntityDataAccessor<ItemStack> DATA_REWARD =
        SynchedEntityData.m_135353_(CosmicLarvaEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Quota Y di arrivo (coordinata assoluta, non relativa al drop point). Settata
     * da {@link #setHoverY(double)}; la discesa è solo server-side e il valore
     * viene salvato in NBT.
     */
    private double hoverY;

    /** {@code true} mentre la larva sta ancora scendendo verso {@link #hoverY}. */
    private boolean descending = true;

    public CosmicLarvaEntity(final EntityType<? extends CosmicLarvaEntity> type, final Level level)
    {
        super(type, level);
        this.f_19794_ = true;
        // Niente gravità: la discesa è gestita a mano nel tick.
        this.m_20242_(true);
    }

    /** Setta la quota di arrivo (y assoluta). */
    public void setHoverY(final double y)
    {
        // If this is never called, hoverY stays 0.0 and the larva descends toward absolute Y 0.
        this.hoverY = y;
    }

    @Override
    protected void m_8097_()
    {
        // Default reward until setReward runs; it also remains when a save has no "Reward" tag.
        this.f_19804_.m_135372_(DATA_REWARD, new ItemStack(ModItems.COSMIC_LARVA.get()));
    }

    /**
     * Setta l'item che questa larva regalerà al pickup; viene sincronizzato
     * automaticamente al client via {@link #DATA_REWARD}.
     */
    public void setReward(final ItemStack stack)
    {
        // Stores a copy, so later changes to the caller's stack do not reach the synced value.
        this.f_19804_.m_135381_(DATA_REWARD, stack.m_41777_());
    }

    /** Lettura lato sia server (per il pickup) sia client (per il rendering). */
    public ItemStack getReward()
    {
        return this.f_19804_.m_135370_(DATA_REWARD);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        // Descent, aura and pickup run only on the server; the client just receives position and
        // reward.
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            return;
        }

        if (this.descending)
        {
            // dy <= ARRIVE_EPS also holds when the larva starts below hoverY, and then it snaps up
            // to hoverY in one tick.
            final double dy = this.m_20186_() - this.hoverY;
            if (dy <= ARRIVE_EPS)
            {
                this.m_6034_(this.m_20185_(), this.hoverY, this.m_20189_());
                this.descending = false;
            }
            else
            {
                // Clamp: non sparare oltre al target se il passo > distanza residua.
                final double step = Math.min(DESCEND_SPEED, dy);
                // Starting 12 blocks above hoverY, 0.10 per tick arrives in about 120 ticks, the
                // last step clamped to what remains.
                this.m_6034_(this.m_20185_(), this.m_20186_() - step, this.m_20189_());
            }
        }

        this.emitAura(level);

        // Auto-pickup: solo a fermo e dopo il ritardo, il primo player vivo e non
        // spettatore entro PICKUP_RADIUS la raccoglie.
        if (!this.descending && this.f_19797_ > PICKUP_DELAY)
        {
            for (ServerPlayer p : level.m_6907_())
            {
                if (p.m_5833_() || !p.m_6084_()) continue;
                // Squared distance compared with 1.6² = 2.56, which avoids a square root.
                if (p.m_20280_(this) <= PICKUP_RADIUS * PICKUP_RADIUS)
                {
                    this.collect(level, p);
                    // Returning right after collect means only the first matching player in the
                    // list gets the reward, and the removed larva does nothing more this tick.
                    return;
                }
            }
        }
    }

    /** Aura visiva: particelle costanti + scintille a tick alterni. */
    private void emitAura(final ServerLevel level)
    {
        final double range = 0.6D;
        // Aura costante: una particella per tick.
        level.m_8767_(ParticleTypes.f_123810_,
            this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(),
            1,
            (this.f_19796_.m_188500_() - 0.5D) * range,
            this.f_19796_.m_188500_() * 0.2D,
            (this.f_19796_.m_188500_() - 0.5D) * range,
            0.005D);
        // Scintille sparse (1 ogni 2 tick).
        if ((this.f_19797_ & 1) == 0)
        {
            level.m_8767_(ParticleTypes.f_123760_,
                this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(),
                1,
                (this.f_19796_.m_188500_() - 0.5D) * range,
                (this.f_19796_.m_188500_() - 0.5D) * range,
                (this.f_19796_.m_188500_() - 0.5D) * range,
                0.02D);
        }
    }

    /**
     * Esegue il pickup: il player riceve l'item → esplosione di particelle +
     * suono → la larva sparisce.
     */
    private void collect(final ServerLevel level, final ServerPlayer player)
    {
        // Works on a copy so the synced reward is not changed while the insert takes from the
        // given stack.
        final ItemStack give = this.getReward().m_41777_();
        player.m_36356_(give);
        if (!give.m_41619_())
        {
            // Inventario pieno: il resto cade a terra come ItemEntity.
            final ItemEntity dropped = new ItemEntity(level, this.m_20185_(), this.m_20186_(), this.m_20189_(), give);
            dropped.m_32060_();
            level.m_7967_(dropped);
        }
        // Suono di raccolta.
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS,
            0.7F, 0.6F);
        // Burst di particelle al punto di pickup.
        level.m_8767_(ParticleTypes.f_123810_,
            this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(),
            18, 0.25D, 0.25D, 0.25D, 0.06D);
        // Removal comes last, after the drop, sound and particles that use this entity's position.
        this.m_146870_();
    }


    // -- pick / damage / save / net -----------------------------------------

    @Override
    public boolean m_6087_()
    {
        return false;
    }

    @Override
    public boolean m_6469_(final DamageSource source, final float amount)
    {
        return false;
    }

    @Override
    protected void m_7378_(final CompoundTag tag)
    {
        this.hoverY     = tag.m_128459_("HoverY");
        // A tag without "Descending" reads as false, so the larva counts as already arrived; a
        // missing "HoverY" reads as 0.0.
        this.descending = tag.m_128471_("Descending");
        // The reward is replaced only when the tag has one; otherwise the default from m_8097_
        // stays.
        if (tag.m_128441_("Reward")) this.setReward(ItemStack.m_41712_(tag.m_128469_("Reward")));
    }

    @Override
    protected void m_7380_(final CompoundTag tag)
    {
        tag.m_128347_("HoverY", this.hoverY);
        tag.m_128379_("Descending", this.descending);
        tag.m_128365_("Reward", this.getReward().m_41739_(new CompoundTag()));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // The Forge spawn packet lets the client create this modded entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** Renderizzata a qualsiasi distanza. */
    @Override
    public boolean m_6783_(final double distSqr)
    {
        return true;
    }
}

/*
 * Flies as an arrow whose behaviour is picked by the path of its registered entity-type id.
 * shootShulker builds and fires the "shulkercrysta" variant on the server. Each tick the client
 * draws that variant's trail, and both sides count a lifetime that removes the entity after 100
 * ticks. Hits on entities or blocks run the arrow's own handling first, then an impact effect
 * chosen by the same id.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModItems;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/** Arrow-based projectile; behaviour depends on its registry id (shulker crystal orb, pyre spear, ...). */
public class RebornProjectileEntity extends AbstractArrow {
    /**
     * Ticks lived, counted separately on each side; persisted nowhere, so it restarts at zero for
     * a freshly loaded entity.
     */
    private int lifetime;

    public RebornProjectileEntity(EntityType<? extends RebornProjectileEntity> type, Level level) { super(type, level); }

    public static RebornProjectileEntity shootShulker(Level level, LivingEntity shooter, float speed) {
        // Returns null on a client level or if the entity type fails to create an instance;
        // callers must check.
        if (!(level instanceof ServerLevel server)) return null;
        RebornProjectileEntity entity =
                ModEntities.PROJECTILES.get("shulkercrysta").get().m_20615_(server);
        if (entity == null) return null;
        entity.m_5602_(shooter);
        // Starts 0.1 below the shooter's eye height so it leaves from just under the view line.
        entity.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        Vec3 direction = shooter.m_20252_(1.0F);
        // Fires along the shooter's look vector at twice the given speed with zero spread, e.g.
        // speed 1.5 gives 3.0.
        entity.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed * 2.0F, 0.0F);
        entity.m_20242_(true);
        entity.m_36762_(false);
        entity.m_36781_(1.25D);
        entity.m_36735_(1);
        entity.f_36705_ = Pickup.ALLOWED;
        server.m_7967_(entity);
        server.m_5594_(null, shooter.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.7F, 1.4F);
        return entity;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ && getIdPath().equals("shulkercrysta")) spawnPyreTrail();
        // Pre-increment: the entity is removed on the tick the counter reaches 100, whether flying
        // or stuck.
        if (++lifetime >= 100) this.m_146870_();
    }

    public boolean isStuck() { return this.f_36703_; }

    private void spawnPyreTrail() {
        // Once stuck, only an occasional particle: a 1-in-6 roll each tick.
        if (this.f_36703_) {
            if (this.f_19796_.m_188503_(6) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175834_, this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 0.0D, 0.02D, 0.0D);
            }
            return;
        }
        Vec3 velocity = this.m_20184_();
        // Point 0.9 blocks behind the projectile along its motion; with zero motion the normalised
        // vector is zero and this is the current position.
        Vec3 behind = this.m_20182_().m_82546_(velocity.m_82541_().m_82490_(0.9D));
        // Embers drift against horizontal motion (-5% of velocity) with small Gaussian jitter, and
        // rise at 0.05.
        this.m_9236_().m_7106_(ModParticles.PYRE_EMBER.get(), behind.f_82479_, behind.f_82480_,
                behind.f_82481_,
                velocity.f_82479_ * -0.05D + this.f_19796_.m_188583_() * 0.03D, 0.05D,
                velocity.f_82481_ * -0.05D + this.f_19796_.m_188583_() * 0.03D);
        if (this.f_19797_ % 2 == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_175834_, behind.f_82479_, behind.f_82480_, behind.f_82481_,
                    0.0D, 0.0D, 0.0D);
        }
    }

    @Override protected ItemStack m_7941_() {
        // Any id other than "shulkercrysta", including "missing", yields the pyre spear item.
        return getIdPath().equals("shulkercrysta") ? new ItemStack(Items.f_42748_)
                : new ItemStack(ModItems.ALL.get("pyrespear").get());
    }

    @Override protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        triggerImpact();
    }

    @Override protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        triggerImpact();
    }

    private void triggerImpact() {
        // Impact effects run only on the server; ids other than these two add nothing beyond the
        // arrow's default hit handling.
        if (getIdPath().equals("shulkercrysta") && this.m_9236_() instanceof ServerLevel server) pyreImpact(server);
        else if (getIdPath().equals("shalkbbbb") && this.m_9236_() instanceof ServerLevel server) {
            // Power 0 with interaction NONE gives the explosion effect without breaking blocks.
            server.m_254849_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0F,
                    Level.ExplosionInteraction.NONE);
            server.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1,
                    3.0D, 3.0D, 3.0D, 1.0D);
            server.m_8767_(ModParticles.FIRE.get(), this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), 5, 3.0D, 3.0D, 3.0D, 1.0D);
        }
    }
    private void pyreImpact(ServerLevel server) {
        // Server-sent particles reach every nearby client.
        server.m_8767_(ModParticles.PYRE_RING.get(), this.m_20185_(), this.m_20186_() + 0.1D,
                this.m_20189_(), 0, 2.4D, 9.0D, 1.0D, 1.0D);
        server.m_8767_(ModParticles.PYRE_EMBER.get(), this.m_20185_(), this.m_20186_() + 0.2D,
                this.m_20189_(), 14, 0.1D, 0.1D, 0.1D, 0.25D);
        server.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.2D,
                this.m_20189_(), 8, 0.2D, 0.2D, 0.2D, 0.06D);
        server.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.2D,
                this.m_20189_(), 2, 0.1D, 0.1D, 0.1D, 0.0D);
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.9F, 0.8F);
        ModSounds.play(server, "shulker_orb_hit", this.m_20185_(), this.m_20186_(), this.m_20189_(),
                0.8F, 0.9F);
    }
    private String getIdPath() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
        // Unregistered types read as "missing", which matches no variant.
        return key == null ? "missing" : key.m_135815_();
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * A single hitbox segment of a NagaEntity. It takes its placement from NagaHitboxes through
 * moveToBox and passes damage, fire and related queries to the parent, so all segments share the
 * parent's state.
 */
package com.welvozo.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

/** Movable Forge hitbox for one Naga segment. */
public final class NagaPart extends PartEntity<NagaEntity> {
    private final String bone;

    NagaPart(NagaEntity parent, String bone) {
        super(parent);
        this.bone = bone;
        this.f_19794_ = true;
    }

    void moveToBox(AABB box) {
        // The previous-position fields are set to the current spot before moving, so interpolation
        // starts from where the segment last was.
        this.f_19854_ = m_20185_();
        this.f_19855_ = m_20186_();
        this.f_19856_ = m_20189_();
        this.f_19790_ = m_20185_();
        this.f_19791_ = m_20186_();
        this.f_19792_ = m_20189_();
        m_6034_((box.f_82288_ + box.f_82291_) * 0.5, box.f_82289_,
            (box.f_82290_ + box.f_82293_) * 0.5);
        // The box is set after m_6034_, so it replaces the box built from the fixed 2×2
        // dimensions.
        m_20011_(box);
    }

    /**
     * A segment is only pickable while the parent is alive and pickable.
     */
    @Override public boolean m_6087_() { return getParent().m_6084_() && getParent().m_6087_(); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Damage is refused while the parent is dead or when the source entity is the parent
        // itself; otherwise it goes to the parent's health.
        if (!getParent().m_6084_() || source.m_7639_() == getParent()) return false;
        return getParent().m_6469_(source, amount);
    }
    /**
     * A segment counts as the same entity as its parent.
     */
    @Override public boolean m_7306_(Entity entity) { return this == entity || getParent() == entity; }
    @Override public boolean m_6673_(DamageSource source) { return getParent().m_6673_(source); }
    @Override public boolean m_5829_() { return getParent().m_5829_(); }
    @Override public Entity m_20201_() { return getParent().m_20201_(); }
    @Override public void m_20254_(int seconds) { getParent().m_20254_(seconds); }
    @Override public ItemStack m_142340_() { return getParent().m_142340_(); }
    /**
     * These fixed dimensions only matter until the next moveToBox.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(2.0F, 2.0F); }
    @Override public boolean m_142391_() { return false; }
    /**
     * A segment defines no synced data and saves nothing.
     */
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}

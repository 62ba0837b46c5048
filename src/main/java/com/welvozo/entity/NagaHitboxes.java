/*
 * Creates the five Naga hitbox parts and, each tick, lays them out behind the body along its
 * facing. A sideways offset sways them during skill 2 and while the Naga is moving.
 */
package com.welvozo.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class NagaHitboxes {
    /**
     * These parallel arrays are indexed by part. createParts sizes the array from NAMES and update
     * indexes the others by i, so they must stay the same length.
     */
    private static final String[] NAMES = { "body", "body_front", "tail1", "tail2", "tail3" };
    private static final double[] DISTANCES = { 2.5, 4.1, 5.8, 7.5, 9.0 };
    private static final double[] WIDTHS = { 3.25, 3.25, 3.1, 2.8, 2.25 };
    private static final double[] HEIGHTS = { 2.45, 2.45, 2.3, 2.1, 1.7 };

    static NagaPart[] createParts(NagaEntity parent) {
        NagaPart[] parts = new NagaPart[NAMES.length];
        for (int i = 0; i < parts.length; i++) parts[i] = new NagaPart(parent, NAMES[i]);
        return parts;
    }

    static void update(NagaEntity naga, NagaPart[] parts, double time) {
        float yaw = naga.f_20883_ * 0.017453292F;
        // The forward and right unit vectors come from the body yaw, converted to radians.
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
        Vec3 back = forward.m_82490_(-1.0);
        Vec3 right = new Vec3(Mth.m_14089_(yaw), 0.0, Mth.m_14031_(yaw));
        int skill = naga.getNagaSkill();
        double phase = time * 20.0;
        // During skill 2 the lash is a sine with a 40-tick period and an amplitude of 1.45, scaled
        // by (i + 1) / 5. At phase 10, the last part is offset by 1.45.
        double lash = skill == 2
            ? Mth.m_14031_((float) (phase * Math.PI / 20.0)) * 1.45 : 0.0;
        // Slither only applies while the horizontal speed squared exceeds 0.0001. It grows with
        // the index, so the first part never sways and the last part reaches 0.72.
        double slither = naga.m_20184_().m_165925_() > 0.0001
            ? Math.sin(time * 18.0) * 0.18 : 0.0;
        for (int i = 0; i < parts.length; i++) {
            double side = lash * (i + 1) / parts.length + slither * i;
            Vec3 center = naga.m_20182_().m_82549_(back.m_82490_(DISTANCES[i]))
                .m_82549_(right.m_82490_(side));
            double h = HEIGHTS[i];
            double w = WIDTHS[i];
            // Each box is a w by w square on the segment centre, with its bottom fixed at the
            // Naga's y plus 0.15.
            parts[i].moveToBox(new AABB(
                center.f_82479_ - w * 0.5, naga.m_20186_() + 0.15, center.f_82481_ - w * 0.5,
                center.f_82479_ + w * 0.5, naga.m_20186_() + 0.15 + h, center.f_82481_ + w * 0.5));
        }
    }

    private NagaHitboxes() {}
}

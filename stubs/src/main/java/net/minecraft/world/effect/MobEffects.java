package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in for the game's MobEffects: the effects the mod applies. */
public final class MobEffects {
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration"));

    private MobEffects() {
    }
}

package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** Stand-in for the game's Attributes, with the game's defaults and ranges. */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0.0D, 0.0D, 30.0D);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = of("attack_knockback", 0.0D, 0.0D, 5.0D);
    public static final Holder<Attribute> FLYING_SPEED = of("flying_speed", 0.4D, 0.0D, 1024.0D);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> GRAVITY = of("gravity", 0.08D, -1.0D, 1.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Holder<Attribute> STEP_HEIGHT = of("step_height", 0.6D, 0.0D, 10.0D);

    private Attributes() {
    }

    private static Holder<Attribute> of(String id, double defaultValue, double min, double max) {
        // Holder.direct gives an unregistered holder, unlike the game, which registers each
        // attribute in the attribute registry.
        return Holder.direct(new Attribute(id, defaultValue, min, max));
    }
}

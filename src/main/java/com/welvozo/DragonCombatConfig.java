/*
 * Declares the mod's common config schema with NeoForge's ModConfigSpec: a static initializer
 * defines every value under nested TOML sections, then builds SPEC, which WelvoZo registers as
 * aether_dragon-common.toml. Other code reads the public DoubleValue and IntValue handles through
 * get() once the config has loaded. The dragon section holds base stats and a nested
 * skillMultipliers table, and the mount section holds the tamed dragon's stats. The DEFAULT_
 * constants seed the dragon's base-stat defaults, while PHASE_TWO_HEALTH_RATIO has no config
 * entry.
 */
package com.welvozo;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class DragonCombatConfig {
    /**
     * These constants are the default values for the maxHealth, attackDamage and armor entries
     * below. Changing them only affects config files that are newly written, because existing
     * files keep their stored values.
     */
    public static final double DEFAULT_MAX_HEALTH = 600.0D;
    public static final double DEFAULT_ATTACK_DAMAGE = 10.0D;
    public static final double DEFAULT_ARMOR = 0.2D;
    /**
     * This ratio has no matching config entry, so it cannot be changed from the TOML file.
     */
    public static final double PHASE_TWO_HEALTH_RATIO = 0.5D;

    /**
     * Every handle is final, so each one must be assigned exactly once in the static initializer
     * below.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue ATTACK_DAMAGE;
    public static final ModConfigSpec.DoubleValue ARMOR;

    /**
     * These are per-skill damage multipliers under dragon.skillMultipliers, and each is defined
     * with the range 0 to 100.
     */
    public static final ModConfigSpec.DoubleValue BREATH;
    public static final ModConfigSpec.DoubleValue FEATHER;
    public static final ModConfigSpec.DoubleValue CRYSTAL;
    public static final ModConfigSpec.DoubleValue THUNDER;
    public static final ModConfigSpec.DoubleValue GALE;
    public static final ModConfigSpec.DoubleValue CLAW;
    public static final ModConfigSpec.DoubleValue STOMP;
    public static final ModConfigSpec.DoubleValue CHARGE;
    public static final ModConfigSpec.DoubleValue TAIL;
    public static final ModConfigSpec.DoubleValue SPIKE;
    public static final ModConfigSpec.DoubleValue TAIL_SLAM;
    public static final ModConfigSpec.DoubleValue QUAKE_BREATH;
    public static final ModConfigSpec.DoubleValue RIPPLE;

    /**
     * These are the tamed mount's settings, stored under the top-level mount section.
     */
    public static final ModConfigSpec.DoubleValue MOUNT_MAX_HEALTH;
    public static final ModConfigSpec.DoubleValue MOUNT_FLY_SPEED;
    public static final ModConfigSpec.DoubleValue MOUNT_LASER_DAMAGE;
    public static final ModConfigSpec.DoubleValue MOUNT_LASER_ATTACK_SCALE;
    public static final ModConfigSpec.DoubleValue MOUNT_LASER_RANGE;
    public static final ModConfigSpec.DoubleValue MOUNT_WALK_SPEED;
    public static final ModConfigSpec.IntValue MOUNT_RESPAWN_SECONDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Sections nest through push and pop, so the keys below land under dragon. That keeps
        // dragon.maxHealth and mount.maxHealth as separate entries even though they share a key
        // name.
        builder.push("dragon");
        // There is no practical upper cap, but the floor is 1, so a zero or negative health in the
        // file is out of range and the spec corrects it.
        MAX_HEALTH = builder
                .comment("天空巨龙最大生命值；仅在实体首次应用配置时生效一次，后续加载不再覆盖 / Max health; applied once per entity via NBT flag")
                .defineInRange("maxHealth", DEFAULT_MAX_HEALTH, 1.0D, Double.MAX_VALUE);
        // This is capped at 2048, the same ceiling as the vanilla attack damage attribute's range.
        ATTACK_DAMAGE = builder
                .comment("天空巨龙基础攻击力；仅在实体首次应用配置时生效一次，后续加载不再覆盖 / Base attack damage; applied once per entity via NBT flag")
                .defineInRange("attackDamage", DEFAULT_ATTACK_DAMAGE, 0.0D, 2048.0D);
        ARMOR = builder
                .comment("天空巨龙护甲值；仅在实体首次应用配置时生效一次，后续加载不再覆盖 / Armor value; applied once per entity via NBT flag")
                .defineInRange("armor", DEFAULT_ARMOR, 0.0D, Double.MAX_VALUE);

        builder.push("skillMultipliers");
        BREATH = builder.comment("天穹龙息每次命中伤害倍率 / Damage multiplier for breath").defineInRange("breath", 0.5D, 0.0D, 100.0D);
        FEATHER = builder.comment("风暴羽刃伤害倍率 / Damage multiplier for feather").defineInRange("feather", 0.6D, 0.0D, 100.0D);
        CRYSTAL = builder.comment("苍穹陨晶伤害倍率 / Damage multiplier for crystal").defineInRange("crystal", 1.0D, 0.0D, 100.0D);
        THUNDER = builder.comment("天雷审判与雷霆咆哮的落雷伤害倍率 / Damage multiplier for thunder").defineInRange("thunder", 1.2D, 0.0D, 100.0D);
        GALE = builder.comment("龙翼飓风伤害倍率 / Damage multiplier for gale").defineInRange("gale", 0.4D, 0.0D, 100.0D);
        CLAW = builder.comment("左右裂空爪击伤害倍率 / Damage multiplier for claw").defineInRange("claw", 1.4D, 0.0D, 100.0D);
        STOMP = builder.comment("天坠重踏每道震波伤害倍率 / Damage multiplier for stomp").defineInRange("stomp", 1.0D, 0.0D, 100.0D);
        CHARGE = builder.comment("龙首冲撞伤害倍率 / Damage multiplier for charge").defineInRange("charge", 1.2D, 0.0D, 100.0D);
        TAIL = builder.comment("尾刃回旋伤害倍率 / Damage multiplier for tail").defineInRange("tail", 1.0D, 0.0D, 100.0D);
        SPIKE = builder.comment("晶棘潮涌伤害倍率 / Damage multiplier for spike").defineInRange("spike", 0.9D, 0.0D, 100.0D);
        TAIL_SLAM = builder.comment("天尾坠击伤害倍率 / Damage multiplier for tailSlam").defineInRange("tailSlam", 1.3D, 0.0D, 100.0D);
        QUAKE_BREATH = builder.comment("天穹震息落点每次命中伤害倍率 / Damage multiplier for quakeBreath").defineInRange("quakeBreath", 0.5D, 0.0D, 100.0D);
        RIPPLE = builder.comment("天穹震息每道震荡波伤害倍率 / Damage multiplier for ripple").defineInRange("ripple", 0.8D, 0.0D, 100.0D);
        // Two pops are needed here: this one closes skillMultipliers and the next closes dragon.
        // With only one pop, the mount section would nest inside dragon.
        builder.pop();
        builder.pop();

        builder.push("mount");
        MOUNT_MAX_HEALTH = builder.comment("驯服天境龙的最大生命值 / Max health of the tamed Aether Dragon mount")
                .defineInRange("maxHealth", 300.0D, 1.0D, 4096.0D);
        MOUNT_FLY_SPEED = builder.comment("驯服天境龙的飞行速度（格/刻）/ Flying speed of the mount in blocks per tick")
                .defineInRange("flySpeed", 2.4D, 0.1D, 5.0D);
        MOUNT_LASER_DAMAGE = builder.comment("骑乘激光每 4 刻结算一次的基础伤害 / Base mount laser damage dealt every 4 ticks")
                .defineInRange("laserDamage", 5.0D, 0.0D, 2048.0D);
        // Per the description, a rider with attack damage 10 at the default scale of 0.2 adds 10 ×
        // 0.2 = 2.0 extra damage.
        MOUNT_LASER_ATTACK_SCALE = builder.comment("骑乘激光额外伤害 = 骑手攻击力 × 此倍率 / Extra laser damage = rider attack damage × this multiplier")
                .defineInRange("laserAttackScale", 0.2D, 0.0D, 100.0D);
        MOUNT_LASER_RANGE = builder.comment("骑乘激光最大射程（格）/ Maximum range of the mount laser in blocks")
                .defineInRange("laserRange", 48.0D, 4.0D, 128.0D);
        MOUNT_WALK_SPEED = builder.comment("驯服天境龙的地面移动速度 / Ground movement speed of the mount")
                .defineInRange("walkSpeed", 0.35D, 0.05D, 2.0D);
        // This is the only IntValue in the spec, and its upper bound of 86400 seconds equals 24
        // hours.
        MOUNT_RESPAWN_SECONDS = builder.comment("驯服天境龙死亡后再次召唤的冷却秒数 / Seconds before a dead mount can be summoned again")
                .defineInRange("respawnSeconds", 300, 0, 86400);
        builder.pop();

        // build() must stay after every define call, because only entries defined before it become
        // part of SPEC.
        SPEC = builder.build();
    }

    /**
     * The private constructor keeps this a static holder with no instances.
     */
    private DragonCombatConfig() {
    }
}

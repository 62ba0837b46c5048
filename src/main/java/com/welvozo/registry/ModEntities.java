package com.welvozo.registry;

import com.welvozo.entity.DragonSkillEntity;
import com.welvozo.entity.RebornMobEntity;
import com.welvozo.entity.TamedWelvoZoEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity type registry; MOBS maps each reborn mob id to its type, and every entry shares the
 * RebornMobEntity class.
 */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "aether_dragon");
    /**
     * MOBS must be declared above the static block that fills it, because static fields initialise
     * in text order. That order also registers the MOBS entries before TAMED_DRAGON and
     * DRAGON_SKILL.
     */
    public static final Map<String, DeferredHolder<EntityType<?>, EntityType<RebornMobEntity>>> MOBS = new LinkedHashMap<>();

    static {
        // The dragon's mouth sits 5 blocks ahead and 3.2 up, so its body spans about 4 blocks.
        MOBS.put("welvozo", ENTITIES.register("welvozo", () -> EntityType.Builder.<RebornMobEntity>of(RebornMobEntity::new, MobCategory.MONSTER)
                .sized(4.0F, 4.0F).build(entityKey("welvozo"))));
    }

    /** The mount carries its rider at 2.17 to 2.38 blocks up, on a body a little lower than that. */
    public static final DeferredHolder<EntityType<?>, EntityType<TamedWelvoZoEntity>> TAMED_DRAGON = ENTITIES.register("tamed_dragon",
            () -> EntityType.Builder.<TamedWelvoZoEntity>of(TamedWelvoZoEntity::new, MobCategory.CREATURE)
                    .sized(3.0F, 2.2F).build(entityKey("tamed_dragon")));
    /** Skill actors move by setPos and only need a small box for their hit tests. */
    public static final DeferredHolder<EntityType<?>, EntityType<DragonSkillEntity>> DRAGON_SKILL = ENTITIES.register("dragon_skill",
            () -> EntityType.Builder.<DragonSkillEntity>of(DragonSkillEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).build(entityKey("dragon_skill")));

    /**
     * The key must use the same namespace and path as the register call. Otherwise the built
     * type's key does not match its registered id.
     */
    private static ResourceKey<EntityType<?>> entityKey(String id) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("aether_dragon", id));
    }

    private ModEntities() {}
}

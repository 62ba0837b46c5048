/*
 * Defines one static armor material for the shaday equipment set, built directly as a value rather
 * than through a registry.
 */
package com.welvozo.registry;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

public final class ModArmorMaterials {
    /**
     * The durability value 50 is a multiplier the game scales by each slot's base durability;
     * enchantability is 30, toughness 4.0 and knockback resistance 0.1, repairs use items in the
     * shaday_repair_materials tag, and the asset key selects the worn textures.
     */
    public static final ArmorMaterial SHADAY = new ArmorMaterial(
        50,
        Map.of(
            ArmorType.HELMET, 4,
            ArmorType.CHESTPLATE, 7,
            ArmorType.LEGGINGS, 9,
            ArmorType.BOOTS, 4
        ),
        30,
        SoundEvents.ARMOR_EQUIP_GENERIC,
        4.0F,
        0.1F,
        TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("aether_dragon", "shaday_repair_materials")),
        ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("aether_dragon", "shaday"))
    );

    private ModArmorMaterials() {
    }
}

/*
 * Defines an armor piece whose properties are always set to rare rarity and to humanoid armor of
 * the SHADAY material for the given slot, which it keeps for lookup.
 */
package com.welvozo.item;

import com.welvozo.registry.ModArmorMaterials;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;

public final class ShadayArmorItem extends Item {

    private final ArmorType armorType;

    public ShadayArmorItem(ArmorType armorType, Properties properties) {
        super(properties.rarity(Rarity.RARE).humanoidArmor(ModArmorMaterials.SHADAY, armorType));
        this.armorType = armorType;
    }

    public ArmorType armorType() {
        return armorType;
    }
}

package net.minecraft.world.item.equipment;

/** Stand-in for the game's ArmorType: the armor slots and their durability units. */
public enum ArmorType {
    HELMET(11), CHESTPLATE(16), LEGGINGS(15), BOOTS(13), BODY(16);

    private final int unitDurability;

    ArmorType(int unitDurability) {
        this.unitDurability = unitDurability;
    }
}

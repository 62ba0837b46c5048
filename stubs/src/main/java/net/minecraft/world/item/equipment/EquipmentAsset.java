package net.minecraft.world.item.equipment;

/** Stand-in for the game's EquipmentAsset: the key type of worn-armor art. */
public interface EquipmentAsset {
}

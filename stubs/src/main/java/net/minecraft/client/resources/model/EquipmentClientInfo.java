package net.minecraft.client.resources.model;

/** Stand-in for the game's EquipmentClientInfo: the kinds of layers equipment is drawn on. */
public final class EquipmentClientInfo {
    private EquipmentClientInfo() {
    }

    public enum LayerType {
        HUMANOID, HUMANOID_LEGGINGS, HUMANOID_BABY, WINGS
    }
}

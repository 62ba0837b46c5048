package net.minecraft.network.syncher;

/** Stand-in for the game's EntityDataSerializer: names the type of a synced value. */
public record EntityDataSerializer<T>(Class<T> type) {
}

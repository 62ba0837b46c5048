package net.minecraft.network.syncher;

/** Stand-in for the game's EntityDataAccessor: the id of one synced value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

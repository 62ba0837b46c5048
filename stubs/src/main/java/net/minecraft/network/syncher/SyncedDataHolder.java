package net.minecraft.network.syncher;

/** Stand-in for the game's SyncedDataHolder: told when a synced value changes. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}

package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the game's SynchedEntityData: an entity's synced values. Setting a different value
 * tells the entity, as the game does on both sides.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(SyncedDataHolder entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /** Ids count up along the class chain, so a subclass never reuses a superclass id. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        // Ids have no upper bound here, where the game throws once a class chain defines more
        // synced values than its limit.
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstIdFor);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstIdFor(Class<?> owner) {
        for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
            Integer next = NEXT_ID.get(parent);
            if (next != null) {
                return next;
            }
        }
        return 0;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown synced value " + accessor);
        }
        @SuppressWarnings("unchecked")
        T value = (T) values.get(accessor);
        return value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = get(accessor);
        if (!Objects.equals(old, value)) {
            values.put(accessor, value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) {
                throw new IllegalArgumentException("Duplicate synced value " + accessor);
            }
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            // Accepts gaps in the ids, where the game throws if any id up to the highest defined
            // one was never defined.
            return new SynchedEntityData(entity, values);
        }
    }
}

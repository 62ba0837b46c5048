package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** Stand-in for the game's ServerEntity: the server's tracking record of an entity. */
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }
}

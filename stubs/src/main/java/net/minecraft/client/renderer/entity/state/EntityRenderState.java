package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

/** Stand-in for the game's EntityRenderState: what a renderer copied from an entity for one frame. */
public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public float shadowRadius;
    public int lightCoords = 0xF000F0;
}

package net.minecraft.client.renderer.entity.state;

/** Stand-in for the game's LivingEntityRenderState: an entity render state with a living entity's turn and limbs. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float deathTime;
    public float walkAnimationSpeed;
}

package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the game's ClientLevel: the client's copy of a level. Its particles go to the
 * client's particle engine while it is the level the client is in.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** One client tick of the level: time, then the entities. */
    public void tick() {
        advanceTime();
        tickEntities();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == this) {
            minecraft.particleEngine.createParticle(particle, x, y, z, xd, yd, zd);
        }
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double xd, double yd, double zd) {
        addParticle(particle, x, y, z, xd, yd, zd);
    }
}

package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Particle: position, motion, age and colour, ticked by its group with
 * gravity, friction and (when it has physics) collision against the level's solid blocks.
 */
public abstract class Particle {
    private static final double MAXIMUM_COLLISION_VELOCITY_SQUARED = 100.0D * 100.0D;
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    private boolean stoppedByCollision;
    protected boolean removed;
    protected float bbWidth = 0.2F;
    protected float bbHeight = 0.2F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    /** As the game does, the given motion gets a random spread and is rescaled to a small speed. */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (random.nextDouble() * 2.0D - 1.0D) * 0.4D;
        this.yd = yd + (random.nextDouble() * 2.0D - 1.0D) * 0.4D;
        this.zd = zd + (random.nextDouble() * 2.0D - 1.0D) * 0.4D;
        double speed = (random.nextDouble() + random.nextDouble() + 1.0D) * 0.15D;
        double length = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        this.xd = this.xd / length * speed * 0.4D;
        this.yd = this.yd / length * speed * 0.4D + 0.1D;
        this.zd = this.zd / length * speed * 0.4D;
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd -= 0.04D * this.gravity;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        if (this.onGround && this.friction != 1.0F) {
            this.xd *= 0.7D;
            this.zd *= 0.7D;
        }
    }

    public void move(double xa, double ya, double za) {
        if (stoppedByCollision) {
            return;
        }
        double originalY = ya;
        double originalX = xa;
        double originalZ = za;
        if (hasPhysics && (xa != 0.0D || ya != 0.0D || za != 0.0D) && xa * xa + ya * ya + za * za < MAXIMUM_COLLISION_VELOCITY_SQUARED) {
            Vec3 allowed = level.collide(null, getBoundingBox(), new Vec3(xa, ya, za), 0.0F, false);
            xa = allowed.x;
            ya = allowed.y;
            za = allowed.z;
        }
        if (xa != 0.0D || ya != 0.0D || za != 0.0D) {
            setPos(x + xa, y + ya, z + za);
        }
        if (Math.abs(originalY) >= 1.0E-5D && Math.abs(ya) < 1.0E-5D) {
            stoppedByCollision = true;
        }
        onGround = originalY != ya && originalY < 0.0D;
        if (originalX != xa) {
            xd = 0.0D;
        }
        if (originalZ != za) {
            zd = 0.0D;
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setColor(float red, float green, float blue) {
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
    }

    /** Which group of the particle engine this particle is kept, ticked and drawn in. */
    public abstract ParticleRenderType getGroup();

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA (" + rCol + "," + gCol + "," + bCol + "," + alpha + "), Age " + age;
    }
}

package com.geckolib.cache.model;

import com.geckolib.animation.state.BoneSnapshot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Stand-in for GeckoLib's GeoBone: a named bone of a baked model with its pivot (model units),
 * its current rotation (radians), offset and scale, its cubes and child bones. frameSnapshot holds
 * the pose the bone had when the model was last posed for a render pass, null before that.
 */
public class GeoBone {
    private final String name;
    @Nullable
    private final GeoBone parent;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float scaleZ = 1.0F;
    private boolean hidden;
    @Nullable
    public BoneSnapshot frameSnapshot;

    /** A bone under the given parent (null for a top-level bone), which lists it as a child. */
    public GeoBone(String name, @Nullable GeoBone parent, float pivotX, float pivotY, float pivotZ, List<GeoCube> cubes) {
        this.name = name;
        this.parent = parent;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.cubes = List.copyOf(cubes);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public void setPos(float x, float y, float z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Records the bone's current pose as this frame's snapshot. */
    public void updateFrameSnapshot() {
        frameSnapshot = new BoneSnapshot(rotX, rotY, rotZ, posX, posY, posZ, scaleX, scaleY, scaleZ);
    }
}

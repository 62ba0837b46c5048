/*
 * Holds only a location and a colour target, unlike the game's pipeline, which also carries
 * shaders, vertex format and other draw state; build checks only the location.
 */
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's RenderPipeline: a named drawing setup and its blending. */
public final class RenderPipeline {
    private final Identifier location;
    private final ColorTargetState colorTargetState;

    private RenderPipeline(Identifier location, ColorTargetState colorTargetState) {
        this.location = location;
        this.colorTargetState = colorTargetState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().withLocation(location).withColorTargetState(colorTargetState);
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public static final class Builder {
        private Identifier location;
        private ColorTargetState colorTargetState = new ColorTargetState(null);

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState colorTargetState) {
            this.colorTargetState = colorTargetState;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("A render pipeline needs a location");
            }
            return new RenderPipeline(location, colorTargetState);
        }
    }
}

package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

/** Stand-in for the game's Attribute: a named value with a default and a range. */
public record Attribute(String id, double defaultValue, double min, double max) {
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Mth.clamp(value, min, max);
    }
}

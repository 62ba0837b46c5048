package net.minecraft.util;

/** Stand-in for the game's Mth: the math helpers the mod calls. */
public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0D);
    public static final float RAD_TO_DEG = (float) (180.0D / Math.PI);

    private Mth() {
    }

    /**
     * Exact Math.sin here; the game reads a lookup table, so its values differ slightly.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    /**
     * Exact Math.cos here, where the game reads the same lookup table.
     */
    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    /**
     * Plain Math.atan2 here; the game uses its own approximation.
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static boolean equal(double a, double b) {
        return Math.abs(b - a) < 1.0E-5D;
    }

    public static double lerp(double t, double from, double to) {
        return from + t * (to - from);
    }

    public static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }

    /** Turns {@code current} toward {@code target} by at most {@code step} degrees. */
    public static float approachDegrees(float current, float target, float step) {
        float difference = degreesDifference(current, target);
        return current + clamp(difference, -step, step);
    }
}

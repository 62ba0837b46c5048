package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's BlendFunction: how a pipeline mixes its colour with what is drawn. */
public record BlendFunction(SourceFactor source, DestFactor destination) {
    public static final BlendFunction ADDITIVE = new BlendFunction(SourceFactor.ONE, DestFactor.ONE);
    public static final BlendFunction TRANSLUCENT = new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA);

    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA
    }
}

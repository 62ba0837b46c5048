package com.mojang.blaze3d.pipeline;

import javax.annotation.Nullable;

/** Stand-in for the game's ColorTargetState: a pipeline's blending, none when null. */
public record ColorTargetState(@Nullable BlendFunction blendFunction) {
}

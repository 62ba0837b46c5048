package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's RenderPipelines: the built-in pipelines the stand-in's render types use. */
public final class RenderPipelines {
    public static final RenderPipeline ENTITY_CUTOUT = pipeline("entity_cutout", null);
    public static final RenderPipeline EYES = pipeline("eyes", BlendFunction.TRANSLUCENT);
    public static final RenderPipeline OPAQUE_PARTICLE = pipeline("opaque_particle", null);
    public static final RenderPipeline TRANSLUCENT_PARTICLE = pipeline("translucent_particle", BlendFunction.TRANSLUCENT);

    private RenderPipelines() {
    }

    /**
     * Only a location and a blend state are set. The game's pipelines also carry shaders, a vertex
     * format and depth settings.
     */
    private static RenderPipeline pipeline(String name, BlendFunction blend) {
        return RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withColorTargetState(new ColorTargetState(blend))
                .build();
    }
}

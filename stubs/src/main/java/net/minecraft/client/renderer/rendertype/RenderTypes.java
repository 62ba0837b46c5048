package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Stand-in for the game's RenderTypes: the built-in render types, one instance per texture. */
public final class RenderTypes {
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();
    private static final Map<Identifier, RenderType> EYES = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", t).useLightmap().createRenderSetup()));
    }

    public static RenderType eyes(Identifier texture) {
        return EYES.computeIfAbsent(texture, t -> RenderType.create("eyes",
                RenderSetup.builder(RenderPipelines.EYES).withTexture("Sampler0", t).sortOnUpload().createRenderSetup()));
    }
}

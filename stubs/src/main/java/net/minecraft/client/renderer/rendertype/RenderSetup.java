package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's RenderSetup: a pipeline with its textures by sampler and its options. */
public final class RenderSetup {
    /**
     * Only these fields are kept. The game's RenderSetup and its builder carry further drawing
     * options.
     */
    private final RenderPipeline pipeline;
    private final Map<String, Identifier> textures;
    private final boolean useLightmap;
    private final boolean sortOnUpload;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean useLightmap, boolean sortOnUpload) {
        this.pipeline = pipeline;
        this.textures = Map.copyOf(textures);
        this.useLightmap = useLightmap;
        this.sortOnUpload = sortOnUpload;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public Map<String, Identifier> textures() {
        return textures;
    }

    public boolean useLightmap() {
        return useLightmap;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean sortOnUpload;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public Builder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, textures, useLightmap, sortOnUpload);
        }
    }
}

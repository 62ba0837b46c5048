package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.GeckoLibCache;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Stand-in for GeckoLib's GeoModel: where an animatable's model, texture and animations are found. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public abstract Identifier getAnimationResource(T animatable);

    /** The baked model for the id; empty when none is loaded (the stand-in loads no files). */
    public BakedGeoModel getBakedModel(Identifier location) {
        return GeckoLibCache.getBakedModels().getOrDefault(location, BakedGeoModel.EMPTY);
    }

    public RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }
}

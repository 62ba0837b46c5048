/*
 * GeckoLib model that returns the same model, texture and animation identifiers under the
 * "aether_dragon" namespace for every animatable and render state.
 */
package com.welvozo.client;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public final class DragonModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * MODEL and ANIMATION share one identifier, while the texture path is spelled out in full.
     */
    private static final Identifier MODEL = Identifier.fromNamespaceAndPath("aether_dragon", "aether_dragon");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("aether_dragon", "textures/entities/dragon.png");
    private static final Identifier ANIMATION = Identifier.fromNamespaceAndPath("aether_dragon", "aether_dragon");

    @Override
    public Identifier getModelResource(GeoRenderState renderState) { return MODEL; }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) { return TEXTURE; }

    @Override
    public Identifier getAnimationResource(T animatable) { return ANIMATION; }
}

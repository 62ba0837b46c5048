package com.geckolib.cache;

import com.geckolib.cache.model.BakedGeoModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for GeckoLib's GeckoLibCache: the baked models by model id. The stand-in has no model
 * files, so it starts empty; a host or test may put a model in.
 */
public final class GeckoLibCache {
    private static final Map<Identifier, BakedGeoModel> BAKED_MODELS = new HashMap<>();

    private GeckoLibCache() {
    }

    public static Map<Identifier, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }
}

package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's ModelLayerLocation: a model id and one of its layers. */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}

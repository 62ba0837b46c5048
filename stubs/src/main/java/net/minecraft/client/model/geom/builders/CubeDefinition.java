package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** Stand-in for the game's CubeDefinition: one box before baking, its faces textured in the box layout. */
public record CubeDefinition(int texU, int texV, float x, float y, float z, float width, float height, float depth,
        CubeDeformation grow, boolean mirror) {
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        float u = texU;
        float v = texV;
        float[][] uvs = {
                {u + depth, v, u + depth + width, v + depth},
                {u + depth + width, v + depth, u + depth + width + width, v},
                {u, v + depth, u + depth, v + depth + height},
                {u + depth, v + depth, u + depth + width, v + depth + height},
                {u + depth + width, v + depth, u + depth + width + depth, v + depth + height},
                {u + depth + width + depth, v + depth, u + depth + width + depth + width, v + depth + height}
        };
        for (float[] face : uvs) {
            if (mirror) {
                float swap = face[0];
                face[0] = face[2];
                face[2] = swap;
            }
            face[0] /= texWidth;
            face[2] /= texWidth;
            face[1] /= texHeight;
            face[3] /= texHeight;
        }
        return new ModelPart.Cube(x - grow.growX(), y - grow.growY(), z - grow.growZ(),
                x + width + grow.growX(), y + height + grow.growY(), z + depth + grow.growZ(), uvs);
    }
}

package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's OrderedSubmitNodeCollector: where render work is submitted for drawing. */
public interface OrderedSubmitNodeCollector {
    /** Queues geometry that the renderer writes, with the pose as it is now, when the frame is drawn. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);

    void submitBlock(PoseStack poseStack, BlockState state, int packedLight, int packedOverlay, int outlineColor);

    void submitModel(Model model, PoseStack poseStack, RenderType renderType, int packedLight, int packedOverlay, int color);
}

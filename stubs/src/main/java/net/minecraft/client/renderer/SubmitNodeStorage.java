package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's SubmitNodeStorage, the collector a frame is submitted into. Instead of
 * drawing, it keeps every submit so a test can read it back: custom geometry (render type, pose
 * and the vertices its renderer writes, run once when first read, as the game runs it when the
 * frame is drawn), block renders and model renders, each with the order it was submitted in.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();
    private final List<BlockSubmit> blocks = new ArrayList<>();
    private final List<ModelSubmit> models = new ArrayList<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return new Ordered(order);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitBlock(PoseStack poseStack, BlockState state, int packedLight, int packedOverlay, int outlineColor) {
        order(0).submitBlock(poseStack, state, packedLight, packedOverlay, outlineColor);
    }

    @Override
    public void submitModel(Model model, PoseStack poseStack, RenderType renderType, int packedLight, int packedOverlay, int color) {
        order(0).submitModel(model, poseStack, renderType, packedLight, packedOverlay, color);
    }

    public List<CustomGeometrySubmit> customGeometry() {
        return List.copyOf(customGeometry);
    }

    public List<BlockSubmit> blocks() {
        return List.copyOf(blocks);
    }

    public List<ModelSubmit> models() {
        return List.copyOf(models);
    }

    /** Every vertex of every custom geometry submit, in submit order. */
    public List<Vertex> vertices() {
        List<Vertex> all = new ArrayList<>();
        for (CustomGeometrySubmit submit : customGeometry) {
            all.addAll(submit.vertices());
        }
        return all;
    }

    public boolean isEmpty() {
        return customGeometry.isEmpty() && blocks.isEmpty() && models.isEmpty();
    }

    public void clear() {
        customGeometry.clear();
        blocks.clear();
        models.clear();
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        private Ordered(int order) {
            this.order = order;
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            customGeometry.add(new CustomGeometrySubmit(order, renderType, poseStack.last().copy(), renderer));
        }

        @Override
        public void submitBlock(PoseStack poseStack, BlockState state, int packedLight, int packedOverlay, int outlineColor) {
            blocks.add(new BlockSubmit(order, state, new Matrix4f(poseStack.last().pose()), packedLight, packedOverlay, outlineColor));
        }

        @Override
        public void submitModel(Model model, PoseStack poseStack, RenderType renderType, int packedLight, int packedOverlay, int color) {
            // The model is written here, at submit time, with the pose as it is now. The game
            // stores the submit and writes the model later, when the frame is drawn.
            Recorder recorder = new Recorder();
            model.renderToBuffer(poseStack, recorder, packedLight, packedOverlay, color);
            models.add(new ModelSubmit(order, model, new Matrix4f(poseStack.last().pose()), renderType, packedLight,
                    packedOverlay, color, recorder.vertices()));
        }
    }

    /** A custom geometry submit; its renderer runs once, when its vertices are first asked for. */
    public static final class CustomGeometrySubmit {
        private final int order;
        private final RenderType renderType;
        private final PoseStack.Pose pose;
        private final CustomGeometryRenderer renderer;
        private List<Vertex> vertices;

        private CustomGeometrySubmit(int order, RenderType renderType, PoseStack.Pose pose, CustomGeometryRenderer renderer) {
            this.order = order;
            this.renderType = renderType;
            this.pose = pose;
            this.renderer = renderer;
        }

        public int order() {
            return order;
        }

        public RenderType renderType() {
            return renderType;
        }

        public Matrix4f pose() {
            return new Matrix4f(pose.pose());
        }

        public List<Vertex> vertices() {
            if (vertices == null) {
                Recorder recorder = new Recorder();
                renderer.render(pose.copy(), recorder);
                vertices = recorder.vertices();
            }
            return vertices;
        }
    }

    public record BlockSubmit(int order, BlockState state, Matrix4f pose, int light, int overlay, int outlineColor) {
    }

    public record ModelSubmit(int order, Model model, Matrix4f pose, RenderType renderType, int light, int overlay, int color,
            List<Vertex> vertices) {
    }

    /** One written vertex: position as written (already through any pose it was added with), ARGB colour, uv, overlay, light, normal. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        public int alpha() {
            return color >>> 24;
        }
    }

    /** Collects the vertices written to it; a vertex is complete when the next starts or the list is read. */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> done = new ArrayList<>();
        private boolean open;
        private float x;
        private float y;
        private float z;
        private int color;
        private float u;
        private float v;
        private int overlay;
        private int light;
        private float normalX;
        private float normalY;
        private float normalZ;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            close();
            this.open = true;
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = 0xFFFFFFFF;
            this.u = 0.0F;
            this.v = 0.0F;
            this.overlay = 0;
            this.light = 0;
            this.normalX = 0.0F;
            this.normalY = 0.0F;
            this.normalZ = 0.0F;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            this.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.overlay = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.light = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            this.normalX = x;
            this.normalY = y;
            this.normalZ = z;
            return this;
        }

        private void close() {
            if (open) {
                done.add(new Vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ));
                open = false;
            }
        }

        List<Vertex> vertices() {
            close();
            return List.copyOf(done);
        }
    }
}

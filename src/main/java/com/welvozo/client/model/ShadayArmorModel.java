package com.welvozo.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.equipment.ArmorType;

/** Shaday 护甲模型：人形护甲的六个部件，只显示当前护甲部位对应的部件。 */
public final class ShadayArmorModel extends Model {
	/**
	 * Both layers share one id and differ only in the layer name.
	 */
	public static final ModelLayerLocation LAYER_LOCATION =
			new ModelLayerLocation(Identifier.fromNamespaceAndPath("aether_dragon", "shaday_armor"), "main");
	public static final ModelLayerLocation BABY_LAYER_LOCATION =
			new ModelLayerLocation(Identifier.fromNamespaceAndPath("aether_dragon", "shaday_armor"), "baby");
	/**
	 * Every cube stands one unit proud of the body it covers, like the game's outer armour layer.
	 */
	private static final CubeDeformation ARMOR = new CubeDeformation(1.0f);

	/**
	 * Shows the head for a helmet, body and arms for a chestplate, body and legs for leggings, and
	 * legs for boots, as humanoid armour does; every other part is hidden.
	 */
	public ShadayArmorModel(ModelPart root, ArmorType type) {
		super(root, RenderTypes::entityCutout);
		boolean legs = type == ArmorType.LEGGINGS || type == ArmorType.BOOTS;
		// The constructor changes visibility on the root it is given. Two models built on the same
		// root would both show the last armour type's parts. getChild throws if the root lacks a
		// part, so the root must come from createBodyLayer.
		root.getChild("head").visible = type == ArmorType.HELMET;
		root.getChild("body").visible = type == ArmorType.CHESTPLATE || type == ArmorType.LEGGINGS;
		root.getChild("right_arm").visible = type == ArmorType.CHESTPLATE;
		root.getChild("left_arm").visible = type == ArmorType.CHESTPLATE;
		root.getChild("right_leg").visible = legs;
		root.getChild("left_leg").visible = legs;
	}

	/**
	 * Humanoid head, body, arm and leg cubes on a 64×32 texture. The baby layer scales the body parts
	 * to half and the head to three quarters, lowered so the feet still stand at the same height.
	 */
	public static LayerDefinition createBodyLayer(boolean baby) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Adult parts hang from y 0 down to the feet at y 24; a baby's half-size body starts at 12.
		float bodyScale = baby ? 0.5f : 1.0f;
		float headScale = baby ? 0.75f : 1.0f;
		float top = baby ? 12.0f : 0.0f;
		// The head box reaches up from its pivot, from y -8 to 0, so the pivot sits at the top of
		// the body.
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
				.addBox(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, ARMOR), pose(0.0f, top, 0.0f, headScale));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
				.addBox(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, ARMOR), pose(0.0f, top, 0.0f, bodyScale));
		// Arm pivots sit 5 out and 2 down, both scaled. For a baby the right arm pivots at (-2.5,
		// 13).
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
				.addBox(-3.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, ARMOR), pose(-5.0f * bodyScale, top + 2.0f * bodyScale, 0.0f, bodyScale));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
				.addBox(-1.0f, -2.0f, -2.0f, 4.0f, 12.0f, 4.0f, ARMOR), pose(5.0f * bodyScale, top + 2.0f * bodyScale, 0.0f, bodyScale));
		// Leg pivots sit at top + 12 × scale. For a baby that is 18, and the 12-tall box halved to
		// 6 still ends at 24.
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
				.addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, ARMOR), pose(-1.9f * bodyScale, top + 12.0f * bodyScale, 0.0f, bodyScale));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
				.addBox(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, ARMOR), pose(1.9f * bodyScale, top + 12.0f * bodyScale, 0.0f, bodyScale));
		// The texture offsets assume a 64×32 texture. Changing the size moves every cube's UVs.
		return LayerDefinition.create(mesh, 64, 32);
	}

	private static PartPose pose(float x, float y, float z, float scale) {
		PartPose pose = PartPose.offset(x, y, z);
		// A scale of exactly 1 returns the plain offset pose.
		return scale == 1.0f ? pose : pose.withScale(scale);
	}
}

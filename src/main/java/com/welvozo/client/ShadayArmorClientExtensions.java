/*
 * Supplies the armor model for these items: chooses the baby or normal layer from the layer type,
 * bakes that layer, and builds a ShadayArmorModel for the item's armor type.
 */
package com.welvozo.client;

import com.welvozo.client.model.ShadayArmorModel;
import com.welvozo.item.ShadayArmorItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Shaday 护甲的客户端扩展：提供自定义的人形护甲模型。 */
public final class ShadayArmorClientExtensions implements IClientItemExtensions {

	@Override
	public Model getHumanoidArmorModel(ItemStack stack, EquipmentClientInfo.LayerType layerType, Model original) {
		boolean baby = layerType == EquipmentClientInfo.LayerType.HUMANOID_BABY;
		ModelLayerLocation layer = baby ? ShadayArmorModel.BABY_LAYER_LOCATION : ShadayArmorModel.LAYER_LOCATION;
		return new ShadayArmorModel(
				Minecraft.getInstance().getEntityModels().bakeLayer(layer),
				((ShadayArmorItem) stack.getItem()).armorType());
	}
}

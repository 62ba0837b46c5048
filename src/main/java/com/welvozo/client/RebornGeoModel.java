/*
 * Supplies GeckoLib model, texture and animation locations for mobs chosen by id, and adds
 * procedural bone rotations after each animation pass. supports lists the ids that
 * RebornClientEvents routes here, and the two file switches map those ids to file stems; any other
 * id falls back to the twinkler files. setCustomAnimations bends the naga tail. For the spirit and
 * elder shulker while their skill value is 0, it also turns the head by the entity's look angles.
 */
package com.welvozo.client;

import com.welvozo.entity.NagaEntity;
import com.welvozo.entity.RebornMobEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public final class RebornGeoModel extends GeoModel<RebornMobEntity> {
    /**
     * These 14 ids must match the cases in getModelResource and getAnimationResource; an id
     * accepted here but missing there loads the twinkler files.
     */
    public static boolean supports(String id) {
        return switch (id) {
            case "twinkler", "buterfly", "shimaenaga", "guardianangel", "saltcrab", "saltcrabking", "eldershulker", "percipitus",
                    "mutatedcritter", "crystaliteminion", "crystalitegolem", "spirit",
                    "aether_naga", "welvozo" -> true;
            default -> false;
        };
    }

    @Override
    public ResourceLocation getModelResource(RebornMobEntity entity) {
        String model = switch (entity.getIdPath()) {
            case "crystalitegolem" -> "crystalite_golem";
            case "crystaliteminion" -> "crystalite_minion";
            case "shimaenaga" -> "shima_enaga";
            case "guardianangel" -> "guardian_angel_m";
            case "mutatedcritter" -> "mutated_critter";
            case "aether_naga" -> "slider";
            case "welvozo" -> "aether_dragon";
            case "saltcrab" -> "salt_crab";
            case "saltcrabking" -> "salt_crab_king";
            case "spirit" -> "spirit";
            case "eldershulker" -> "elder_shulker";
            case "percipitus" -> "percipitus";
            case "buterfly" -> "buterfly";
            // "twinkler" has no case of its own; it is reached through this default, which also
            // catches any unlisted id.
            default -> "twinkler";
        };
        return new ResourceLocation("aether_dragon", "geo/" + model + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RebornMobEntity entity) {
        // The texture is chosen by getTextureName, independently of the id switch used for the
        // model and animation.
        return new ResourceLocation("aether_dragon", "textures/entities/" + entity.getTextureName() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(RebornMobEntity entity) {
        String animation = switch (entity.getIdPath()) {
            case "crystalitegolem" -> "crystalite_golem";
            case "crystaliteminion" -> "crystalite_minion";
            case "shimaenaga" -> "shima_enaga";
            case "guardianangel" -> "guardian_angel_m";
            case "mutatedcritter" -> "mutated_critter";
            case "aether_naga" -> "slider";
            case "welvozo" -> "aether_dragon";
            case "saltcrab" -> "salt_crab";
            case "saltcrabking" -> "salt_crab_king";
            case "spirit" -> "spirit";
            case "eldershulker" -> "elder_shulker";
            case "percipitus" -> "percipitus";
            case "buterfly" -> "buterfly";
            default -> "twinkler";
        };
        return new ResourceLocation("aether_dragon", "animations/" + animation + ".animation.json");
    }

    @Override
    public void setCustomAnimations(RebornMobEntity entity, long instanceId, AnimationState<RebornMobEntity> state) {
        // The superclass pass runs first so the rotations below are added on top of the animated
        // ones.
        super.setCustomAnimations(entity, instanceId, state);
        if (entity instanceof NagaEntity naga) {
            applyNagaTailBend(naga, state.getPartialTick());
        }
        String headBone = "";
        // A skill value of 0 is the only case with head tracking; any other value leaves the head
        // under the animation's control.
        if (entity.getIdPath().equals("spirit") && entity.getSpiritSkill() == 0) {
            headBone = "head";
        } else if (entity.getIdPath().equals("eldershulker") && entity.getShulkerSkill() == 0) {
            headBone = "shulker_head";
        }
        if (headBone.isEmpty()) {
            return;
        }
        CoreGeoBone head = this.getAnimationProcessor().getBone(headBone);
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // A missing bone or missing model data leaves the animation untouched instead of failing.
        if (head == null || data == null) {
            return;
        }
        // Degrees are converted by 0.017453292 (π/180) and added to the animated rotation, so a
        // head pitch of 30 adds about 0.524 radians.
        head.setRotX(head.getRotX() + data.headPitch() * 0.017453292F);
        head.setRotY(head.getRotY() + data.netHeadYaw() * 0.017453292F);
    }

    /**
     * Spreads the tail bend over three bones with weights summing to 1.0, so the total added yaw
     * equals the bend.
     */
    private void applyNagaTailBend(NagaEntity naga, float partialTicks) {
        float bend = naga.getTailBend(partialTicks) * 0.017453292F;
        // Bends under 0.0001 radians are skipped.
        if (Math.abs(bend) < 0.0001F) {
            return;
        }
        String[] bones = {"tail1", "tail2", "tail3"};
        float[] weights = {0.30F, 0.35F, 0.35F};
        for (int i = 0; i < bones.length; i++) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(bones[i]);
            if (bone != null) {
                // Example: a 20-degree bend is about 0.349 radians, giving tail1 about 0.105 and
                // tail2 and tail3 about 0.122 each; a missing bone just loses its share.
                bone.setRotY(bone.getRotY() + bend * weights[i]);
            }
        }
    }
}

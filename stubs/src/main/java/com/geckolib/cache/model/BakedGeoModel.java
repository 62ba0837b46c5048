package com.geckolib.cache.model;

import java.util.List;
import java.util.Optional;

/**
 * Stand-in for GeckoLib's BakedGeoModel: the top-level bones of a loaded model. The stand-in
 * loads no model files, so a model is empty unless the host puts one in GeckoLibCache.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public static final BakedGeoModel EMPTY = new BakedGeoModel(List.of());

    public BakedGeoModel {
        topLevelBones = List.copyOf(topLevelBones);
    }

    /** The bone of that name anywhere in the model. */
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone bone : topLevelBones) {
            Optional<GeoBone> found = find(bone, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<GeoBone> find(GeoBone bone, String name) {
        if (bone.getName().equals(name)) {
            return Optional.of(bone);
        }
        for (GeoBone child : bone.getChildBones()) {
            Optional<GeoBone> found = find(child, name);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    /** Snapshots every bone's current pose. */
    public void updateFrameSnapshots() {
        topLevelBones.forEach(BakedGeoModel::snapshot);
    }

    private static void snapshot(GeoBone bone) {
        bone.updateFrameSnapshot();
        bone.getChildBones().forEach(BakedGeoModel::snapshot);
    }
}

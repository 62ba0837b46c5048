package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for NeoForge's ModList: the ids of the loaded mods, as the host set them. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Set by the host before any mod class loads. */
    public void setLoaded(Set<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }
}

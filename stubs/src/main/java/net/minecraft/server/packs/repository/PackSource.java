package net.minecraft.server.packs.repository;

/** Stand-in for the game's PackSource: where a pack came from. */
public enum PackSource {
    DEFAULT, BUILT_IN, FEATURE, WORLD, SERVER
}

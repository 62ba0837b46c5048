package net.minecraft.server.packs;

/** Stand-in for the game's PackType. */
public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}

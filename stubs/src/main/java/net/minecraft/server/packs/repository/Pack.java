package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

/** Stand-in for the game's Pack: a found resource or data pack and where it sits in the order. */
public record Pack(String id, Component title, PackType type, PackSource source, boolean required, Position position,
        String metadata) {
    public enum Position {
        TOP, BOTTOM
    }
}

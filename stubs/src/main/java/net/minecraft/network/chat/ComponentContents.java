package net.minecraft.network.chat;

/** Stand-in for the game's component contents: literal text, or a translation key and its arguments. */
public record ComponentContents(String text, String key, Object[] args) {
}

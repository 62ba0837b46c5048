package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's Font: the stand-in has no glyphs, so every character is 6 pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}

package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's GuiGraphicsExtractor: a GUI frame of a given size that keeps the text drawn on it. */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, x, y, color, shadow));
    }

    public List<DrawnText> texts() {
        return List.copyOf(texts);
    }

    public record DrawnText(Component text, int x, int y, int color, boolean shadow) {
        public int alpha() {
            return color >>> 24;
        }
    }
}

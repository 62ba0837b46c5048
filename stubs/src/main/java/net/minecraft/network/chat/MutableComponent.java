package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for the game's MutableComponent: a component with a colour. */
public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private ChatFormatting color;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Only the last formatting stays; the game merges them all.
        this.color = formatting;
        return this;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return getString();
    }
}

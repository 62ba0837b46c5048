package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's Screen: an open menu, which takes the keys from the game while shown. */
public class Screen {
    private final Component title;

    public Screen(Component title) {
        this.title = title;
    }
}

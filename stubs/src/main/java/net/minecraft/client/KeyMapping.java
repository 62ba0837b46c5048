package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's KeyMapping: a named key binding that a run or test presses. */
public class KeyMapping {
    private final String name;
    private boolean isDown;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public Component getTranslatedKeyMessage() {
        // This gives the binding's name, where the game gives the bound key's name.
        return Component.translatable(name);
    }
}

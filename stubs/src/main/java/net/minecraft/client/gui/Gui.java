package net.minecraft.client.gui;

/** Stand-in for the game's Gui: the heights of the HUD stacks on either side of the hotbar. */
public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
}

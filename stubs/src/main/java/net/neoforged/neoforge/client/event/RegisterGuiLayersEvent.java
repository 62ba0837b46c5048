package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Stand-in for NeoForge's RegisterGuiLayersEvent: the HUD layers in drawing order; an id is registered once. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<NamedLayer> layers = new ArrayList<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.stream().anyMatch(named -> named.id().equals(id))) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
        layers.add(new NamedLayer(id, layer));
    }

    public List<NamedLayer> getLayers() {
        return List.copyOf(layers);
    }

    public record NamedLayer(Identifier id, GuiLayer layer) {
    }
}

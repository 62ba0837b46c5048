package net.neoforged.neoforge.event;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for NeoForge's AddPackFindersEvent: fired once for client resources and once for
 * server data. A pack is added only when its folder's pack.mcmeta is in the mod's resources.
 */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final ClassLoader resources;
    private final List<Pack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType, ClassLoader resources) {
        this.packType = packType;
        this.resources = resources;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(Identifier packLocation, PackType packType, Component packNameDisplay, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        if (this.packType != packType) {
            return;
        }
        // This stub looks the folder up through the given class loader and ignores the location's
        // namespace, whereas NeoForge finds it in the file of the mod named by that namespace.
        try (InputStream meta = resources.getResourceAsStream(packLocation.getPath() + "/pack.mcmeta")) {
            if (meta == null) {
                throw new IllegalStateException("Missing pack.mcmeta for built-in pack " + packLocation);
            }
            String metadata = new String(meta.readAllBytes(), StandardCharsets.UTF_8);
            packs.add(new Pack("mod/" + packLocation, packNameDisplay, packType, packSource, alwaysActive, packPosition, metadata));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read built-in pack " + packLocation, e);
        }
    }

    public List<Pack> getPacks() {
        return packs;
    }
}

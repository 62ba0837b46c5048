package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

/**
 * Stand-in for the game's Minecraft client: the one instance with its options, HUD, font, particle
 * engine, entity renderers and models, and the level and player while in a world. The host drives
 * it through {@link StandInClient}.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private EntityModelSet entityModels = EntityModelSet.EMPTY;
    @Nullable
    private ClientPacketListener connection;
    private boolean paused;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The connection to the server; null while not in a world. */
    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isPaused() {
        return paused;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    // ---- host side

    public void setEntityModels(EntityModelSet entityModels) {
        this.entityModels = entityModels;
    }

    /** Enters a world: the level, the player in it and a fresh connection. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.connection = new ClientPacketListener();
        particleEngine.setLevel(level);
    }

    /** Leaves the world: no level, player or connection, no particles, no screen. */
    public void disconnect() {
        this.level = null;
        this.player = null;
        this.connection = null;
        this.screen = null;
        this.paused = false;
        particleEngine.setLevel(null);
    }
}

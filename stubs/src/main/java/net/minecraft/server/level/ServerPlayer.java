package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;

/** Stand-in for the game's ServerPlayer: a logged-in player; the messages sent to them are kept. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final List<Message> messages = new ArrayList<>();
    /** The boss bars this player's client is shown. */
    final List<ServerBossEvent> shownBossEvents = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void setGameMode(GameType gameMode) {
        super.setGameMode(gameMode);
    }

    public void sendSystemMessage(Component message) {
        // Messages are only recorded here, where the game sends them over the player's connection.
        messages.add(new Message(message, false));
    }

    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        messages.add(new Message(message, true));
    }

    public List<ServerBossEvent> bossEvents() {
        return List.copyOf(shownBossEvents);
    }

    public List<Message> messages() {
        return messages;
    }

    public record Message(Component text, boolean overlay) {
    }
}

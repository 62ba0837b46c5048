package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** Stand-in for the game's ServerBossEvent: a boss bar and the players it is shown to. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        // The game sends the bar to the player's client; here it is only recorded in
        // shownBossEvents.
        if (players.add(player)) {
            player.shownBossEvents.add(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.shownBossEvents.remove(this);
        }
    }

    public Set<ServerPlayer> getPlayers() {
        return Set.copyOf(players);
    }
}

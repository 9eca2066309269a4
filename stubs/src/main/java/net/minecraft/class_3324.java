// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the players online on a server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        // This returns a fixed copy, whereas Minecraft returns its live player list.
        return List.copyOf(players);
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public void standInAdd(class_3222 player) {
        players.add(player);
    }

    public void standInRemove(class_3222 player) {
        players.remove(player);
    }
}

// Stand-in for Cobblemon's PCLinkManager: the PC link of each player, by player UUID (a new one replaces the old).
package com.cobblemon.mod.common.api.storage.pc.link;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PCLinkManager {
    public static final PCLinkManager INSTANCE = new PCLinkManager();
    private final Map<UUID, PermissiblePcLink> links = new ConcurrentHashMap<>();

    private PCLinkManager() {
    }

    public void addLink(PermissiblePcLink link) {
        links.put(link.player().method_5667(), link);
    }

    public PermissiblePcLink getLink(UUID playerId) {
        return links.get(playerId);
    }
}

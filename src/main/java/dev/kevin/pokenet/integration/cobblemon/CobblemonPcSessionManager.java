/*
 * Keeps at most one return context per player UUID in a concurrent map. store replaces any earlier
 * entry, and consume removes and returns it, or null if there is none. clear discards it.
 */
package dev.kevin.pokenet.integration.cobblemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CobblemonPcSessionManager {
    private static final Map<UUID, CobblemonPcReturnContext> SESSIONS = new ConcurrentHashMap<>();

    private CobblemonPcSessionManager() {
    }

    public static void store(UUID playerId, CobblemonPcReturnContext context) {
        SESSIONS.put(playerId, context);
    }

    public static CobblemonPcReturnContext consume(UUID playerId) {
        return SESSIONS.remove(playerId);
    }

    public static void clear(UUID playerId) {
        SESSIONS.remove(playerId);
    }
}

// Stand-in for Cobblemon's Kotlin player extensions (PlayerExtensionsKt): each player's party, PC and
// battle state, kept in memory by player UUID, per server (a fresh server starts with empty storage,
// as Cobblemon keeps storage with the world save).
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class PlayerExtensionsKt {
    private static final int PC_BOXES = 30;
    private static final Object NO_SERVER = new Object();
    private static final Map<Object, Storage> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private PlayerExtensionsKt() {
    }

    private record Storage(Map<UUID, PlayerPartyStore> parties, Map<UUID, PCStore> pcs, Set<UUID> inBattle) {
    }

    private static Storage storage(class_3222 player) {
        Object server = player.method_5682() == null ? NO_SERVER : player.method_5682();
        return BY_SERVER.computeIfAbsent(server, key -> new Storage(
                new ConcurrentHashMap<>(), new ConcurrentHashMap<>(), ConcurrentHashMap.newKeySet()));
    }

    public static PlayerPartyStore party(class_3222 player) {
        return storage(player).parties().computeIfAbsent(player.method_5667(), id -> new PlayerPartyStore());
    }

    public static PCStore pc(class_3222 player) {
        return storage(player).pcs().computeIfAbsent(player.method_5667(), id -> new PCStore(PC_BOXES));
    }

    public static boolean isInBattle(class_3222 player) {
        return storage(player).inBattle().contains(player.method_5667());
    }

    // What a run or test does to start or end a battle for a player.
    public static void standInSetInBattle(class_3222 player, boolean inBattle) {
        if (inBattle) {
            storage(player).inBattle().add(player.method_5667());
        } else {
            storage(player).inBattle().remove(player.method_5667());
        }
    }
}

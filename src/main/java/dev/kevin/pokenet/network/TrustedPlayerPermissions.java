/*
 * Holds one player's access to a network as a bit mask over NetworkPermission values, along with
 * the player's UUID and name. Changes return new records, and toNbt and fromNbt store and restore
 * all three components under fixed keys.
 */
package dev.kevin.pokenet.network;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;

public record TrustedPlayerPermissions(UUID playerUuid, String playerName, int permissionMask) {
    private static final String PLAYER_KEY = "Player";
    private static final String NAME_KEY = "Name";
    private static final String MASK_KEY = "Mask";

    public boolean has(NetworkPermission permission) {
        // True when the permission's bit is set: with a mask of 5 and a bit of 4, 5 & 4 = 4, so
        // the result is true.
        return (this.permissionMask & permission.bit()) != 0;
    }

    /**
     * Checks the raw mask, so any set bit counts, including a bit that no NetworkPermission uses.
     */
    public boolean hasAnyPermission() {
        return this.permissionMask != 0;
    }

    /**
     * Builds a new EnumSet on each call by testing every enum value against the mask.
     */
    public Set<NetworkPermission> permissions() {
        EnumSet<NetworkPermission> result = EnumSet.noneOf(NetworkPermission.class);
        for (NetworkPermission permission : NetworkPermission.values()) {
            if (has(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Sets or clears one bit and leaves the others alone: clearing bit 2 from mask 3 gives 3 & ~2
     * = 1.
     */
    public TrustedPlayerPermissions withPermission(NetworkPermission permission, boolean enabled) {
        int mask = enabled
                ? this.permissionMask | permission.bit()
                : this.permissionMask & ~permission.bit();
        return new TrustedPlayerPermissions(this.playerUuid, this.playerName, mask);
    }

    public TrustedPlayerPermissions withPlayerName(String playerName) {
        return new TrustedPlayerPermissions(this.playerUuid, playerName, this.permissionMask);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_25927(PLAYER_KEY, this.playerUuid);
        nbt.method_10582(NAME_KEY, this.playerName);
        nbt.method_10569(MASK_KEY, this.permissionMask);
        return nbt;
    }

    public static TrustedPlayerPermissions fromNbt(class_2487 nbt) {
        // Reads back under the same three keys that toNbt writes.
        return new TrustedPlayerPermissions(nbt.method_25926(PLAYER_KEY), nbt.method_10558(NAME_KEY), nbt.method_10550(MASK_KEY));
    }

    public static TrustedPlayerPermissions fullAccess(UUID playerUuid, String playerName) {
        int mask = 0;
        // ORs together the bits of all NetworkPermission values.
        for (NetworkPermission permission : NetworkPermission.values()) {
            mask |= permission.bit();
        }
        return new TrustedPlayerPermissions(playerUuid, playerName, mask);
    }

    public static TrustedPlayerPermissions terminalOnly(UUID playerUuid, String playerName) {
        return new TrustedPlayerPermissions(playerUuid, playerName, NetworkPermission.TERMINAL_ACCESS.bit());
    }
}

/*
 * Contract for block entities with an owner, a network id and per-player permission entries, with
 * a default access check built on those getters.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.network.TrustedPlayerPermissions;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface OwnableBlockEntity {
    UUID getOwnerUuid();

    void setOwnerUuid(UUID ownerUuid);

    String getOwnerName();

    void setOwnerName(String ownerName);

    Set<UUID> getTrustedPlayers();

    void setTrustedPlayers(Set<UUID> trustedPlayers);

    Collection<TrustedPlayerPermissions> getPermissionEntries();

    void setPermissionEntries(Collection<TrustedPlayerPermissions> permissionEntries);

    UUID getNetworkId();

    void setNetworkId(UUID networkId);

    /**
     * The owner always passes. Any other player needs an entry that has at least one permission,
     * so an entry with none grants no access. A null playerUuid throws on the first equals call.
     */
    default boolean canAccess(UUID playerUuid) {
        if (playerUuid.equals(this.getOwnerUuid())) {
            return true;
        }

        return this.getPermissionEntries().stream()
                .anyMatch(entry -> entry.playerUuid().equals(playerUuid) && entry.hasAnyPermission());
    }
}

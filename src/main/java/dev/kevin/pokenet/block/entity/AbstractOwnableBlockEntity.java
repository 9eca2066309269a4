/*
 * Holds ownership and access data for a block entity: owner UUID and name, a network UUID, and
 * per-player permission entries keyed by player UUID. It reads and writes these to NBT under fixed
 * keys, and sends the same data in its update packet. Every setter ends in markUpdated, which
 * marks the entity changed and notifies the world and the server chunk manager, so data changed
 * through a setter is both saved and broadcast.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.network.TrustedPlayerPermissions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public abstract class AbstractOwnableBlockEntity extends class_2586 implements OwnableBlockEntity {
    private static final String OWNER_KEY = "Owner";
    private static final String OWNER_NAME_KEY = "OwnerName";
    private static final String NETWORK_KEY = "NetworkId";
    private static final String TRUSTED_KEY = "TrustedPlayers";

    protected UUID ownerUuid = UtilIds.NIL_UUID;
    protected String ownerName = "";
    /**
     * A fresh entity gets its own random network id, which is replaced when NBT holding NetworkId
     * is read or when setNetworkId is called.
     */
    protected UUID networkId = UUID.randomUUID();
    /**
     * LinkedHashMap keeps insertion order, so the saved TrustedPlayers list and
     * getPermissionEntries follow the order entries were added. Each player has at most one entry.
     */
    protected final Map<UUID, TrustedPlayerPermissions> permissionEntries = new LinkedHashMap<>();

    protected AbstractOwnableBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
        this.markUpdated();
    }

    @Override
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName == null ? "" : ownerName;
        this.markUpdated();
    }

    @Override
    public Set<UUID> getTrustedPlayers() {
        // Returns a copy, so callers cannot change the map through it.
        return Set.copyOf(this.permissionEntries.keySet());
    }

    @Override
    public void setTrustedPlayers(Set<UUID> trustedPlayers) {
        this.permissionEntries.clear();
        for (UUID trustedPlayer : trustedPlayers) {
            // Replaces every existing entry. Each UUID gets fullAccess with an empty name, so any
            // finer permissions held before are lost.
            this.permissionEntries.put(trustedPlayer, TrustedPlayerPermissions.fullAccess(trustedPlayer, ""));
        }
        this.markUpdated();
    }

    @Override
    public Collection<TrustedPlayerPermissions> getPermissionEntries() {
        return List.copyOf(this.permissionEntries.values());
    }

    @Override
    public void setPermissionEntries(Collection<TrustedPlayerPermissions> permissionEntries) {
        this.permissionEntries.clear();
        for (TrustedPlayerPermissions entry : permissionEntries) {
            // If two entries share a playerUuid, the later one overwrites the earlier.
            this.permissionEntries.put(entry.playerUuid(), entry);
        }
        this.markUpdated();
    }

    @Override
    public UUID getNetworkId() {
        return networkId;
    }

    @Override
    public void setNetworkId(UUID networkId) {
        this.networkId = networkId;
        this.markUpdated();
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        // Owner and network are kept at their current values when their keys are absent. The name
        // is read without a presence check.
        if (nbt.method_25928(OWNER_KEY)) {
            this.ownerUuid = nbt.method_25926(OWNER_KEY);
        }
        this.ownerName = nbt.method_10558(OWNER_NAME_KEY);
        if (nbt.method_25928(NETWORK_KEY)) {
            this.networkId = nbt.method_25926(NETWORK_KEY);
        }
        this.permissionEntries.clear();
        // Type 10 selects compound elements, which makes the cast below valid for every element.
        class_2499 trustedList = nbt.method_10554(TRUSTED_KEY, 10);
        for (class_2520 element : trustedList) {
            class_2487 entry = (class_2487) element;
            // Entries with an int "Mask" carry explicit permissions; older entries only hold a "Player" UUID
            if (entry.method_10573("Mask", 3)) {
                TrustedPlayerPermissions permissionEntry = TrustedPlayerPermissions.fromNbt(entry);
                this.permissionEntries.put(permissionEntry.playerUuid(), permissionEntry);
            } else if (entry.method_25928("Player")) {
                UUID trustedPlayer = entry.method_25926("Player");
                this.permissionEntries.put(trustedPlayer, TrustedPlayerPermissions.fullAccess(trustedPlayer, ""));
            }
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        nbt.method_25927(OWNER_KEY, this.ownerUuid);
        nbt.method_10582(OWNER_NAME_KEY, this.ownerName);
        nbt.method_25927(NETWORK_KEY, this.networkId);
        class_2499 trustedList = new class_2499();
        for (TrustedPlayerPermissions permissionEntry : this.permissionEntries.values()) {
            trustedList.add(permissionEntry.toNbt());
        }
        nbt.method_10566(TRUSTED_KEY, trustedList);
    }

    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // The sync compound is built by the same save path, so it includes owner, name, network
        // and permission entries.
        return this.method_38244(registryLookup);
    }

    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    public void markUpdated() {
        // The entity is marked changed before the world check, so this step still runs when
        // field_11863 is null.
        this.method_5431();
        if (this.field_11863 == null) {
            return;
        }

        class_2680 state = this.method_11010();
        // The same state is passed as both old and new with flag 3, so the world is signalled
        // without the block state changing.
        this.field_11863.method_8413(this.field_11867, state, state, 3);
        if (this.field_11863 instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(this.field_11867);
        }
    }
}

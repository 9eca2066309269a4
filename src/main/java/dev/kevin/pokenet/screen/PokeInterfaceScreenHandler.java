/*
 * Backs the interface screen: on the server it gathers network status, the viewer's permission
 * flags, connected-component counts and trusted players for the block entity at interfacePos into
 * an InterfaceSnapshotPayload and sends it to the viewing player. applySnapshot takes in payloads
 * stamped with a matching field_7763. handleAction lets only the owner edit the trust list, then
 * rebuilds and resends the snapshot, and owner view adds candidate players drawn from the user
 * cache, online players and saved .dat files.
 */
package dev.kevin.pokenet.screen;

import com.mojang.authlib.GameProfile;

import dev.kevin.pokenet.automation.AutomationRateProfile;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.network.InterfaceActionPayload;
import dev.kevin.pokenet.network.InterfaceSnapshotPayload;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TrustedPlayerPermissions;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class PokeInterfaceScreenHandler extends class_1703 {
    private final class_2338 interfacePos;
    private final class_1937 world;
    private final class_1657 player;
    /**
     * This field is not final, because applySnapshot overwrites it from each accepted payload and
     * refreshSnapshot reads it to decide whether to gather available players.
     */
    private boolean ownerView;
    /**
     * Placeholder with sync id 0, zero counts, false flags, empty strings and empty lists. It
     * stays until refreshSnapshot builds a real one or applySnapshot accepts a payload, so
     * getSnapshot never returns null.
     */
    private InterfaceSnapshotPayload snapshot = new InterfaceSnapshotPayload(
            0,
            false,
            false,
            "",
            "",
            0,
            0L,
            false,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            false,
            false,
            false,
            false,
            false,
            List.of(),
            List.of(),
            List.of()
    );

    public PokeInterfaceScreenHandler(int syncId, class_1661 playerInventory, InterfaceScreenOpeningData openingData) {
        this(syncId, playerInventory, openingData.interfacePos(), openingData.ownerView());
    }

    /**
     * Fields are assigned before refreshSnapshot runs because it reads world, interfacePos, player
     * and ownerView. world and player both come from playerInventory.field_7546.
     */
    public PokeInterfaceScreenHandler(int syncId, class_1661 playerInventory, class_2338 pos, boolean ownerView) {
        super(ModScreenHandlers.POKEINTERFACE, syncId);
        this.interfacePos = pos;
        this.world = playerInventory.field_7546.method_37908();
        this.player = playerInventory.field_7546;
        this.ownerView = ownerView;
        refreshSnapshot();
    }

    public InterfaceSnapshotPayload getSnapshot() {
        return this.snapshot;
    }

    public class_2338 getInterfacePos() {
        return this.interfacePos;
    }

    /**
     * Drops any payload whose syncId differs from this handler's field_7763, the value
     * refreshSnapshot stamps into each snapshot, so a payload built for another handler leaves
     * this one unchanged. ownerView follows the accepted payload.
     */
    public void applySnapshot(InterfaceSnapshotPayload payload) {
        if (payload.syncId() == this.field_7763) {
            this.snapshot = payload;
            this.ownerView = payload.ownerView();
        }
    }

    /**
     * Returns silently unless the player is a class_3222, the block at interfacePos is still a
     * PokeInterfaceBlockEntity, and the caller's UUID equals that block entity's owner UUID.
     */
    public void handleAction(InterfaceActionPayload.ActionKind actionKind, String targetUuid, String targetName, int permissionOrdinal) {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!(this.world.method_8321(this.interfacePos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity)) {
            return;
        }
        if (!serverPlayer.method_5667().equals(interfaceBlockEntity.getOwnerUuid())) {
            return;
        }
        // targetUuid must be in UUID form, since UUID.fromString throws otherwise. Only requests
        // that passed the owner check reach this parse.
        UUID playerUuid = UUID.fromString(targetUuid);
        String playerName = targetName == null ? "" : targetName;
        switch (actionKind) {
            case ADD_PLAYER -> interfaceBlockEntity.upsertPermission(TrustedPlayerPermissions.terminalOnly(playerUuid, playerName));
            case REMOVE_PLAYER -> interfaceBlockEntity.revokeAccess(playerUuid);
            // permissionOrdinal indexes NetworkPermission.values() directly, so it must lie
            // between 0 and the number of constants minus one.
            case TOGGLE_PERMISSION -> interfaceBlockEntity.togglePermission(playerUuid, playerName, NetworkPermission.values()[permissionOrdinal]);
            // Any other kind changes nothing, but it still falls through to the refresh below.
            default -> {
            }
        }
        refreshSnapshot();
    }

    /**
     * Rebuilds the whole snapshot and sends it to this handler's player. It does nothing unless
     * the player is a class_3222 and a PokeInterfaceBlockEntity sits at interfacePos, and in that
     * case the previous snapshot stays.
     */
    public void refreshSnapshot() {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!(this.world.method_8321(this.interfacePos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity)) {
            return;
        }
        boolean active = PokeNetNetworkHelper.isNetworkActive(this.world, this.interfacePos);
        boolean terminalAccess = PokeNetNetworkHelper.hasPermission(interfaceBlockEntity, serverPlayer.method_5667(), NetworkPermission.TERMINAL_ACCESS);
        boolean breakAccess = PokeNetNetworkHelper.hasPermission(interfaceBlockEntity, serverPlayer.method_5667(), NetworkPermission.BREAK_ACCESS);
        boolean buildAccess = PokeNetNetworkHelper.hasPermission(interfaceBlockEntity, serverPlayer.method_5667(), NetworkPermission.BUILD_ACCESS);
        boolean moduleAccess = PokeNetNetworkHelper.hasPermission(interfaceBlockEntity, serverPlayer.method_5667(), NetworkPermission.MODULE_ACCESS);
        PokeNetNetworkHelper.WirelessAccessProfile wirelessProfile = PokeNetNetworkHelper.computeWirelessAccessProfile(this.world, this.interfacePos);
        int usedSlots = interfaceBlockEntity.getUsedEntryCount();
        int capacitySlots = PokeNetNetworkHelper.getNetworkCapacity(this.world, this.interfacePos);
        boolean overCapacity = interfaceBlockEntity.isOverCapacity();
        Map<String, Integer> componentSummary = PokeNetNetworkHelper.summarizeConnectedComponents(this.world, this.interfacePos);
        AutomationRateProfile rateProfile = PokeNetNetworkHelper.computeAutomationRateProfile(this.world, this.interfacePos);
        List<InterfaceSnapshotPayload.ConnectedBlockEntry> connectedBlocks = new ArrayList<>();
        // Only components with a positive count become rows, labelled by connectedBlockName and
        // kept in the summary map's iteration order. For example, {cables=3, import_bus=0} yields
        // a single row (cables, Cable, 3).
        for (Map.Entry<String, Integer> entry : componentSummary.entrySet()) {
            int count = entry.getValue();
            if (count <= 0) {
                continue;
            }
            connectedBlocks.add(new InterfaceSnapshotPayload.ConnectedBlockEntry(entry.getKey(), connectedBlockName(entry.getKey()), count));
        }
        List<InterfaceSnapshotPayload.PlayerPermissionEntry> trustedPlayers = new ArrayList<>();
        // Each trusted entry becomes a row holding its UUID string, its name and four permission
        // flags, in the order getSortedPermissionEntries returns.
        for (TrustedPlayerPermissions entry : interfaceBlockEntity.getSortedPermissionEntries()) {
            trustedPlayers.add(new InterfaceSnapshotPayload.PlayerPermissionEntry(
                    entry.playerUuid().toString(),
                    entry.playerName(),
                    entry.has(NetworkPermission.TERMINAL_ACCESS),
                    entry.has(NetworkPermission.BREAK_ACCESS),
                    entry.has(NetworkPermission.BUILD_ACCESS),
                    entry.has(NetworkPermission.MODULE_ACCESS)
            ));
        }
        List<InterfaceSnapshotPayload.AvailablePlayerEntry> availablePlayers = new ArrayList<>();
        // Candidates are gathered only in owner view, which skips the user cache walk and the
        // directory listing for every other viewer. Otherwise the list stays empty.
        if (this.ownerView) {
            availablePlayers.addAll(collectAvailablePlayers(serverPlayer, interfaceBlockEntity));
        }
        // Arguments follow the component order of InterfaceSnapshotPayload. A blank owner name is
        // replaced by the owner UUID string, and a missing import_bus or export_bus key counts as
        // 0.
        this.snapshot = new InterfaceSnapshotPayload(
                this.field_7763,
                this.ownerView,
                active,
                interfaceBlockEntity.getOwnerName().isBlank() ? interfaceBlockEntity.getOwnerUuid().toString() : interfaceBlockEntity.getOwnerName(),
                PokeNetNetworkHelper.formatModuleSummary(this.world, this.interfacePos),
                wirelessProfile.activeLinks(),
                wirelessProfile.range(),
                wirelessProfile.crossDimension(),
                rateProfile.activeSpeedModules(),
                rateProfile.totalSpeed(),
                rateProfile.itemBudgetPerCycle(),
                componentSummary.getOrDefault("import_bus", 0),
                componentSummary.getOrDefault("export_bus", 0),
                usedSlots,
                capacitySlots,
                overCapacity,
                terminalAccess,
                breakAccess,
                buildAccess,
                moduleAccess,
                connectedBlocks,
                trustedPlayers,
                availablePlayers
        );
        ServerPlayNetworking.send(serverPlayer, snapshot);
    }

    /**
     * Fills one UUID-keyed map from user cache entries, then online players, then saved .dat
     * files; a later source replaces an earlier name, but the first insertion fixes the position.
     * It then drops the owner and UUIDs that are already trusted, keeps the first UUID for each
     * lowercase name, and sorts by name ignoring case.
     */
    private List<InterfaceSnapshotPayload.AvailablePlayerEntry> collectAvailablePlayers(class_3222 viewer, PokeInterfaceBlockEntity interfaceBlockEntity) {
        Map<UUID, String> knownPlayers = new LinkedHashMap<>();
        MinecraftServer server = viewer.method_5682();
        if (server == null) {
            return List.of();
        }
        class_3312 userCache = server.method_3793();
        if (userCache != null) {
            // Each entry's profile is read through extractProfile, and entries that yield null are
            // skipped.
            for (Object rawEntry : userCache.method_14517()) {
                GameProfile profile = extractProfile(rawEntry);
                if (profile != null) {
                    addKnownPlayer(knownPlayers, profile.getId(), profile.getName());
                }
            }
        }
        for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
            addKnownPlayer(knownPlayers, onlinePlayer.method_5667(), onlinePlayer.method_7334().getName());
        }
        Path playerDataPath = server.method_27050(class_5218.field_24182);
        // Each .dat file name is taken as a UUID. If listing fails, the exception is swallowed and
        // the players collected so far are kept.
        if (Files.isDirectory(playerDataPath)) {
            try (Stream<Path> files = Files.list(playerDataPath)) {
                files.filter(path -> path.getFileName().toString().endsWith(".dat"))
                        .forEach(path -> addSavedPlayer(knownPlayers, userCache, path));
            } catch (Exception ignored) {
            }
        }

        // Keyed by lowercase name so that two UUIDs sharing a name show only once. With Alex and
        // then alex in the map, putIfAbsent keeps Alex's UUID and drops the second one.
        Map<String, InterfaceSnapshotPayload.AvailablePlayerEntry> dedupedByName = new LinkedHashMap<>();
        for (Map.Entry<UUID, String> entry : knownPlayers.entrySet()) {
            if (entry.getKey().equals(interfaceBlockEntity.getOwnerUuid())) {
                continue;
            }
            boolean alreadyTrusted = interfaceBlockEntity.getPermissionEntries().stream().anyMatch(permission -> permission.playerUuid().equals(entry.getKey()));
            if (!alreadyTrusted) {
                String normalizedName = entry.getValue().toLowerCase(Locale.ROOT);
                dedupedByName.putIfAbsent(normalizedName, new InterfaceSnapshotPayload.AvailablePlayerEntry(entry.getKey().toString(), entry.getValue()));
            }
        }
        List<InterfaceSnapshotPayload.AvailablePlayerEntry> availablePlayers = new ArrayList<>(dedupedByName.values());
        availablePlayers.sort(Comparator.comparing(
                InterfaceSnapshotPayload.AvailablePlayerEntry::playerName,
                String.CASE_INSENSITIVE_ORDER
        ));
        return availablePlayers;
    }

    /**
     * The caller passes only names ending in .dat, so cutting the last four characters turns
     * <uuid>.dat into <uuid>. A name that is not a UUID makes UUID.fromString throw, and that file
     * is skipped. The player's name comes from the user cache when one is found there, and
     * otherwise from the raw UUID text.
     */
    private void addSavedPlayer(Map<UUID, String> knownPlayers, class_3312 userCache, Path path) {
        String filename = path.getFileName().toString();
        String rawUuid = filename.substring(0, filename.length() - 4);
        try {
            UUID uuid = UUID.fromString(rawUuid);
            String playerName = userCache != null
                    ? userCache.method_14512(uuid).map(GameProfile::getName).orElse(rawUuid)
                    : rawUuid;
            addKnownPlayer(knownPlayers, uuid, playerName);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Skips null and nil UUIDs, and uses the UUID string in place of a null or blank name. put
     * replaces an earlier name for the same UUID without moving that entry.
     */
    private void addKnownPlayer(Map<UUID, String> knownPlayers, UUID uuid, String playerName) {
        if (uuid == null || PokeNetNetworkHelper.isNil(uuid)) {
            return;
        }
        String resolvedName = playerName == null || playerName.isBlank() ? uuid.toString() : playerName;
        knownPlayers.put(uuid, resolvedName);
    }

    // Reads the profile from a user cache entry through its getProfile accessor.
    private GameProfile extractProfile(Object rawEntry) {
        try {
            return (GameProfile) rawEntry.getClass().getMethod("getProfile").invoke(rawEntry);
        } catch (ReflectiveOperationException ignored) {
            // A failed reflective lookup or call yields null, which collectAvailablePlayers treats
            // as having no profile.
            return null;
        }
    }

    /**
     * Maps summary keys to display labels. An unrecognised key is shown as the key itself.
     */
    private String connectedBlockName(String key) {
        return switch (key) {
            case "terminals" -> "Terminal";
            case "cables" -> "Cable";
            case "pc_module" -> "PC Module";
            case "crafting_module" -> "Crafting Module";
            case "capacity_module" -> "Capacity Module";
            case "wireless_link_module" -> "Wireless Link Module";
            case "speed_module" -> "Speed Module";
            case "import_bus" -> "Import Bus";
            case "export_bus" -> "Export Bus";
            default -> key;
        };
    }

    @Override
    public void method_34252() {
        super.method_34252();
        // The constructor's snapshot reaches the client before its screen opens, so it is sent again.
        this.refreshSnapshot();
    }

    /**
     * The screen stays valid only while the interface block entity exists and the player holds
     * some permission according to hasAnyPermission. The method_5649 value, measured to the block
     * centre (each coordinate plus 0.5), must also be at most 64.0.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        if (!(this.world.method_8321(this.interfacePos) instanceof PokeInterfaceBlockEntity)) {
            return false;
        }
        if (!PokeNetNetworkHelper.hasAnyPermission(this.world, this.interfacePos, player.method_5667())) {
            return false;
        }
        return player.method_5649(this.interfacePos.method_10263() + 0.5, this.interfacePos.method_10264() + 0.5, this.interfacePos.method_10260() + 0.5) <= 64.0D;
    }

    /**
     * Returns class_1799.field_8037 for every slot and moves nothing.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}

/*
 * Walks a block network breadth-first from a block entity, following only sides that both
 * neighbors allow. From the blocks it reaches, it derives the owning interface, permissions,
 * module effects, wireless range, automation budget and display strings. Most queries first
 * resolve a position to its interface with resolveInterfacePos, then rescan that interface's
 * connected set with collectConnectedNetworkBlocks, so each answer reflects the world as it is
 * now. Placement checks decide whether a new block stays standalone, joins one network or is
 * refused, and applyNetworkMembership copies the interface's owner, id and permissions onto a
 * joining block. Refresh methods rewrite cable, bus and terminal block states only when the
 * recomputed state differs, while a static index maps network ids to a registered interface
 * location for server-wide lookups.
 */
package dev.kevin.pokenet.util;

import dev.kevin.pokenet.automation.AutomationRateProfile;
import dev.kevin.pokenet.automation.BusKind;
import dev.kevin.pokenet.block.AbstractPokeNetBusBlock;
import dev.kevin.pokenet.block.PokeNetCableBlock;
import dev.kevin.pokenet.block.PokeNetTerminalBlock;
import dev.kevin.pokenet.block.entity.AbstractOwnableBlockEntity;
import dev.kevin.pokenet.block.entity.ConnectionConfigurableBlockEntity;
import dev.kevin.pokenet.block.entity.OwnableBlockEntity;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.module.ModuleEffectResolver;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TrustedPlayerPermissions;
import dev.kevin.pokenet.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class PokeNetNetworkHelper {

    /**
     * Holds one entry per network id across all worlds, with the world key kept in the value.
     * registerInterfaceLocation writes entries and the last write wins.
     * unregisterInterfaceLocation removes an entry only on an exact match, and
     * resolveIndexedInterface drops an entry lazily once it no longer points at a matching
     * interface.
     */
    private static final Map<UUID, InterfaceLocation> INTERFACE_INDEX = new HashMap<>();

    private PokeNetNetworkHelper() {}

    /**
     * Checks pos itself before its six neighbors and returns the first interface found in
     * class_2350.values() order. Unlike resolveInterfacePos it ignores network ids and
     * connectability, so any touching interface counts.
     */
    public static Optional<PokeInterfaceBlockEntity> findAdjacentInterface(class_1937 world, class_2338 pos) {
        if (world.method_8321(pos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
            return Optional.of(interfaceBlockEntity);
        }
        for (class_2350 direction : class_2350.values()) {
            class_2338 candidate = pos.method_10093(direction);
            if (world.method_8321(candidate) instanceof PokeInterfaceBlockEntity neighborInterface) {
                return Optional.of(neighborInterface);
            }
        }
        return Optional.empty();
    }

    public static boolean hasAdjacentInterface(class_1937 world, class_2338 pos) {
        return findAdjacentInterface(world, pos).isPresent();
    }

    /**
     * A block that is itself an interface resolves to its own position. Otherwise the start must
     * be an ownable block entity, or the result is empty.
     */
    public static Optional<class_2338> resolveInterfacePos(class_1937 world, class_2338 pos) {
        if (world.method_8321(pos) instanceof PokeInterfaceBlockEntity) {
            return Optional.of(pos);
        }

        // Searches breadth-first outward from pos, so the nearest matching interface by edge count
        // wins. When the start block's network id is nil, any reached interface matches; otherwise
        // only one carrying the same id does. An interface with a different id does not stop the
        // search, because the loop still expands past it.
        if (world.method_8321(pos) instanceof OwnableBlockEntity ownable) {
            Set<class_2338> visited = new HashSet<>();
            ArrayDeque<class_2338> queue = new ArrayDeque<>();
            queue.add(pos);
            while (!queue.isEmpty()) {
                class_2338 current = queue.removeFirst();
                // A position can be queued more than once from different neighbors, but the
                // visited check at dequeue processes each one once and guarantees the loop ends.
                if (!visited.add(current)) {
                    continue;
                }
                if (world.method_8321(current) instanceof PokeInterfaceBlockEntity interfaceBlockEntity
                        && (isNil(ownable.getNetworkId()) || ownable.getNetworkId().equals(interfaceBlockEntity.getNetworkId()))) {
                    return Optional.of(current);
                }
                for (class_2350 direction : class_2350.values()) {
                    class_2338 neighbor = current.method_10093(direction);
                    // Only ownable block entities joined through sides that both ends accept are
                    // followed, so a disabled side or a bus's facing side cuts the path.
                    if (canTraverseNetworkEdge(world, current, direction) && world.method_8321(neighbor) instanceof OwnableBlockEntity) {
                        queue.add(neighbor);
                    }
                }
            }
        }

        return Optional.empty();
    }

    public static Optional<PokeInterfaceBlockEntity> resolveInterface(class_1937 world, class_2338 pos) {
        // Re-reads the block entity at the resolved position before casting. The filter guards the
        // cast, so a position that no longer holds an interface gives empty instead of throwing.
        return resolveInterfacePos(world, pos)
                .filter(interfacePos -> world.method_8321(interfacePos) instanceof PokeInterfaceBlockEntity)
                .map(interfacePos -> (PokeInterfaceBlockEntity) world.method_8321(interfacePos));
    }

    public static boolean isNetworkActive(class_1937 world, class_2338 pos) {
        return resolveInterface(world, pos).isPresent();
    }

    /**
     * Prefers the network interface's owner and falls back to the block's own owner when no
     * interface is reached. Anything not ownable reads Unclaimed; ownerDisplayName decides how a
     * blank name or nil id is shown.
     */
    public static String resolveOwnerName(class_1937 world, class_2338 pos) {
        return resolveInterface(world, pos)
                .map(interfaceBlockEntity -> ownerDisplayName(interfaceBlockEntity.getOwnerName(), interfaceBlockEntity.getOwnerUuid()))
                .orElseGet(() -> {
                    var blockEntity = world.method_8321(pos);
                    return blockEntity instanceof OwnableBlockEntity ownable
                            ? ownerDisplayName(ownable.getOwnerName(), ownable.getOwnerUuid())
                            : "Unclaimed";
                });
    }

    /**
     * Counts every block in the interface's connected set, the interface included, so a lone
     * interface gives 1 and an unresolved position gives 0.
     */
    public static int connectedBlockCount(class_1937 world, class_2338 pos) {
        return resolveInterface(world, pos)
                .map(interfaceBlockEntity -> collectConnectedNetworkBlocks(world, interfaceBlockEntity.method_11016()).size())
                .orElse(0);
    }

    public static String formatUnlockedFeatures(class_1937 world, class_2338 pos) {
        // Each unlock check runs its own full network scan, so after resolving the interface this
        // walks the network twice. Example results are "PC, Crafting", or "None" when nothing
        // unlocks or no interface is found.
        return resolveInterface(world, pos)
                .map(interfaceBlockEntity -> {
                    List<String> features = new ArrayList<>();
                    if (isPcUnlocked(world, interfaceBlockEntity.method_11016())) {
                        features.add("PC");
                    }
                    if (isCraftingUnlocked(world, interfaceBlockEntity.method_11016())) {
                        features.add("Crafting");
                    }
                    return features.isEmpty() ? "None" : String.join(", ", features);
                })
                .orElse("None");
    }

    public static boolean canAccess(class_1657 player, OwnableBlockEntity ownable) {
        // Checks for an owner match directly before delegating to the block entity's own
        // canAccess.
        return player.method_5667().equals(ownable.getOwnerUuid()) || ownable.canAccess(player.method_5667());
    }

    public static boolean hasPermission(class_1937 world, class_2338 pos, UUID playerUuid, NetworkPermission permission) {
        // Permissions live on the network's interface when one is reached. Only a block with no
        // reachable interface is judged by its own entries, and a non-ownable position denies.
        Optional<PokeInterfaceBlockEntity> interfaceBlockEntity = resolveInterface(world, pos);
        if (interfaceBlockEntity.isPresent()) {
            return hasPermission(interfaceBlockEntity.get(), playerUuid, permission);
        }
        if (world.method_8321(pos) instanceof OwnableBlockEntity ownable) {
            return hasPermission(ownable, playerUuid, permission);
        }
        return false;
    }

    public static boolean hasAnyPermission(class_1937 world, class_2338 pos, UUID playerUuid) {
        // Uses the same interface-first fallback as hasPermission, but asks whether the player
        // holds at least one permission of any kind.
        Optional<PokeInterfaceBlockEntity> interfaceBlockEntity = resolveInterface(world, pos);
        if (interfaceBlockEntity.isPresent()) {
            return hasAnyPermission(interfaceBlockEntity.get(), playerUuid);
        }
        if (world.method_8321(pos) instanceof OwnableBlockEntity ownable) {
            return hasAnyPermission(ownable, playerUuid);
        }
        return false;
    }

    /**
     * The owner is implicitly allowed every permission; otherwise the first
     * trusted entry for {@code playerUuid} determines the result - untrusted
     * players are denied.
     */
    public static boolean hasPermission(OwnableBlockEntity ownable, UUID playerUuid, NetworkPermission permission) {
        if (playerUuid.equals(ownable.getOwnerUuid())) {
            return true;
        }

        // Only the first entry whose player matches decides, so a later duplicate entry for the
        // same player is never consulted even if it would grant the permission.
        for (TrustedPlayerPermissions entry : ownable.getPermissionEntries()) {
            if (entry.playerUuid().equals(playerUuid)) {
                return entry.has(permission);
            }
        }
        return false;
    }

    public static boolean hasAnyPermission(OwnableBlockEntity ownable, UUID playerUuid) {
        if (playerUuid.equals(ownable.getOwnerUuid())) {
            return true;
        }

        // Unlike hasPermission, scanning continues past a matching entry that grants nothing, so
        // any of several duplicate entries for the player can grant access.
        for (TrustedPlayerPermissions entry : ownable.getPermissionEntries()) {
            if (entry.playerUuid().equals(playerUuid) && entry.hasAnyPermission()) {
                return true;
            }
        }
        return false;
    }

    public static Collection<TrustedPlayerPermissions> getPermissionEntries(class_1937 world, class_2338 pos) {
        // Returns the interface's entries when reachable, else the block's own, else an immutable
        // empty list, so callers cannot count on getting a modifiable collection.
        return resolveInterface(world, pos)
                .map(AbstractOwnableBlockEntity::getPermissionEntries)
                .orElseGet(() -> {
                    var blockEntity = world.method_8321(pos);
                    return blockEntity instanceof OwnableBlockEntity ownable ? ownable.getPermissionEntries() : List.of();
                });
    }

    public static Set<class_2338> collectConnectedNetworkBlocks(class_1937 world, class_2338 interfacePos) {
        // Only an interface can seed this scan; any other block entity at interfacePos yields an
        // immutable empty set.
        if (world.method_8321(interfacePos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
            Set<class_2338> visited = new HashSet<>();
            ArrayDeque<class_2338> queue = new ArrayDeque<>();
            queue.add(interfacePos);
            while (!queue.isEmpty()) {
                class_2338 current = queue.removeFirst();
                if (!visited.add(current)) {
                    continue;
                }
                // Network ids are not compared here, so every ownable block reachable through
                // connectable sides is included, even one tied to another interface;
                // collectNetworkBranch is the id-filtered variant. The returned HashSet includes
                // interfacePos and has no defined iteration order.
                for (class_2350 direction : class_2350.values()) {
                    class_2338 neighbor = current.method_10093(direction);
                    if (canTraverseNetworkEdge(world, current, direction) && world.method_8321(neighbor) instanceof OwnableBlockEntity) {
                        queue.add(neighbor);
                    }
                }
            }
            return visited;
        }
        return Set.of();
    }

    public static List<PokeNetModuleBlockEntity> findConnectedModules(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> modules = new ArrayList<>();
        for (class_2338 pos : collectConnectedNetworkBlocks(world, interfacePos)) {
            if (world.method_8321(pos) instanceof PokeNetModuleBlockEntity module) {
                modules.add(module);
            }
        }
        // The collected set has no stable order, so modules are sorted by coordinates. This keeps
        // the list, and every count, flag and sum built from it, ordered the same way between
        // calls.
        modules.sort(Comparator.comparing(
                class_2586::method_11016,
                Comparator.comparingInt(class_2382::method_10264)
                        .thenComparingInt(class_2382::method_10263)
                        .thenComparingInt(class_2382::method_10260)
        ));
        return modules;
    }

    public static List<PokeNetModuleBlockEntity> findAdjacentModules(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> modules = new ArrayList<>();
        for (class_2350 direction : class_2350.values()) {
            class_2338 pos = interfacePos.method_10093(direction);
            // A direct neighbor counts only if its own breadth-first resolution lands on this
            // exact position. A touching module that resolves to a different interface, whether by
            // network id or by search order, is left out.
            if (world.method_8321(pos) instanceof PokeNetModuleBlockEntity module
                    && interfacePos.equals(resolveInterfacePos(world, pos).orElse(null))) {
                modules.add(module);
            }
        }
        // Uses the same coordinate sort as findConnectedModules, so both lists are ordered alike.
        modules.sort(Comparator.comparing(
                class_2586::method_11016,
                Comparator.comparingInt(class_2382::method_10264)
                        .thenComparingInt(class_2382::method_10263)
                        .thenComparingInt(class_2382::method_10260)
        ));
        return modules;
    }

    /** PC access is unlocked when any connected module provides it. */
    public static boolean isPcUnlocked(class_1937 world, class_2338 interfacePos) {
        // Rescans the whole network through findConnectedModules on every call and stops at the
        // first module that unlocks PC.
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            if (ModuleEffectResolver.providesPcUnlock(module.getRole(), module.getAssignedPokemon())) {
                return true;
            }
        }
        return false;
    }

    /** Crafting access is unlocked when any connected module provides it. */
    public static boolean isCraftingUnlocked(class_1937 world, class_2338 interfacePos) {
        // Also rescans per call, and resolveTerminalFrontState and formatUnlockedFeatures invoke
        // it every time they run.
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            if (ModuleEffectResolver.providesCraftingUnlock(module.getRole(), module.getAssignedPokemon())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The capacity role modules currently attached to the network, in the
     * module scan order (by y, then x, then z).
     */
    public static List<PokeNetModuleBlockEntity> findCapacityModules(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> modules = new ArrayList<>();
        // Filtering keeps the coordinate order of findConnectedModules, which is the scan order
        // the method comment refers to.
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            if (module.getRole() == ModuleRole.CAPACITY) {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * Current slot capacity of the network: the sum of the contributions of
     * its capacity modules, or zero when no interface is reached.
     */
    public static int getNetworkCapacity(class_1937 world, class_2338 blockPos) {
        return resolveInterface(world, blockPos)
                .map(interfaceBlockEntity -> {
                    int total = 0;
                    // Adds contributions exactly as the resolver returns them, with no clamp, so a
                    // zero contribution leaves the total unchanged and a negative one lowers it.
                    for (PokeNetModuleBlockEntity module : findCapacityModules(world, interfaceBlockEntity.method_11016())) {
                        total += ModuleEffectResolver.capacityContribution(module.getRole(), module.getAssignedPokemon());
                    }
                    return total;
                })
                .orElse(0);
    }

    /** The Wireless Link role modules currently attached to the network. */
    public static List<PokeNetModuleBlockEntity> findWirelessLinkModules(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> modules = new ArrayList<>();
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            if (module.getRole() == ModuleRole.WIRELESS_LINK) {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * The wireless access granted by this network's Wireless Link modules.
     * Only links with a positive range contribution count. One link gives its
     * own range, two links multiply their ranges (saturating on overflow), and
     * three or more give infinite range across dimensions.
     */
    public static WirelessAccessProfile computeWirelessAccessProfile(class_1937 world, class_2338 interfacePos) {
        List<Long> contributions = new ArrayList<>();
        for (PokeNetModuleBlockEntity module : findWirelessLinkModules(world, interfacePos)) {
            // Drops links whose contribution is zero or negative before counting, so they neither
            // add range nor move the link count toward the cross-dimension threshold.
            long contribution = ModuleEffectResolver.wirelessRangeContribution(module.getRole(), module.getAssignedPokemon());
            if (contribution > 0) {
                contributions.add(contribution);
            }
        }
        // The three-or-more case is checked first. For example, contributions 64 and 32 give
        // activeLinks 2 and range 2048, but adding a third positive link replaces that with
        // Long.MAX_VALUE and crossDimension true, whatever the values.
        if (contributions.size() >= 3) {
            return new WirelessAccessProfile(contributions.size(), Long.MAX_VALUE, true);
        }
        if (contributions.isEmpty()) {
            return new WirelessAccessProfile(0, 0L, false);
        }
        if (contributions.size() == 1) {
            return new WirelessAccessProfile(1, contributions.getFirst(), false);
        }
        // Both factors are positive here, so the product is at least 1 and saturates instead of
        // wrapping.
        return new WirelessAccessProfile(2, safeMultiply(contributions.get(0), contributions.get(1)), false);
    }

    /** The speed role modules currently attached to the network. */
    public static List<PokeNetModuleBlockEntity> findSpeedModules(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> modules = new ArrayList<>();
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            if (module.getRole() == ModuleRole.SPEED) {
                modules.add(module);
            }
        }
        return modules;
    }

    /**
     * Sums every speed module's contribution, zero and negative ones included, so it can differ
     * from the rate profile. For example, contributions 80 and -10 give 70 here but a total of 80
     * with one active module in computeAutomationRateProfile.
     */
    public static int getTotalAutomationSpeed(class_1937 world, class_2338 interfacePos) {
        int total = 0;
        for (PokeNetModuleBlockEntity module : findSpeedModules(world, interfacePos)) {
            total += ModuleEffectResolver.speedContribution(module.getRole(), module.getAssignedPokemon());
        }
        return total;
    }

    /**
     * The automation rate profile for a network: the number of speed modules
     * with a positive contribution, their total speed, and the item budget
     * that total grants. Zero speed yields an idle profile with no budget.
     */
    public static AutomationRateProfile computeAutomationRateProfile(class_1937 world, class_2338 interfacePos) {
        List<PokeNetModuleBlockEntity> speedModules = findSpeedModules(world, interfacePos);
        int totalSpeed = 0;
        int activeModules = 0;
        for (PokeNetModuleBlockEntity module : speedModules) {
            int contribution = ModuleEffectResolver.speedContribution(module.getRole(), module.getAssignedPokemon());
            // Skips non-positive contributions for both the count and the total, so they never
            // lower the budget passed on below.
            if (contribution > 0) {
                totalSpeed += contribution;
                activeModules++;
            }
        }
        return new AutomationRateProfile(activeModules, totalSpeed, automationBudgetForSpeed(totalSpeed));
    }

    /**
     * Item budget granted by a total speed value, stepping up at the
     * 100/200/300/400/550 thresholds.
     */
    public static int automationBudgetForSpeed(int totalSpeed) {
        // Zero and negative totals map to no budget, and each threshold is an exclusive upper
        // bound. So 99 gives 4, 100 gives 16, 399 gives 64, 549 gives 128, and 550 or more gives
        // 256.
        if (totalSpeed <= 0) {
            return 0;
        }
        if (totalSpeed < 100) {
            return 4;
        }
        if (totalSpeed < 200) {
            return 16;
        }
        if (totalSpeed < 300) {
            return 32;
        }
        if (totalSpeed < 400) {
            return 64;
        }
        if (totalSpeed < 550) {
            return 128;
        }
        return 256;
    }

    public static List<PokeNetBusBlockEntity> findConnectedBuses(class_1937 world, class_2338 interfacePos) {
        List<PokeNetBusBlockEntity> buses = new ArrayList<>();
        for (class_2338 pos : collectConnectedNetworkBlocks(world, interfacePos)) {
            if (world.method_8321(pos) instanceof PokeNetBusBlockEntity bus) {
                buses.add(bus);
            }
        }
        // Sorts with the same coordinate comparator as modules, so the returned order is stable
        // between calls.
        buses.sort(Comparator.comparing(
                class_2586::method_11016,
                Comparator.comparingInt(class_2382::method_10264)
                        .thenComparingInt(class_2382::method_10263)
                        .thenComparingInt(class_2382::method_10260)
        ));
        return buses;
    }

    public static List<PokeNetBusBlockEntity> findConnectedImportBuses(class_1937 world, class_2338 interfacePos) {
        // Stream.toList returns an unmodifiable list, unlike the ArrayList from
        // findConnectedBuses, and it keeps the coordinate order.
        return findConnectedBuses(world, interfacePos).stream()
                .filter(bus -> bus.getKind() == BusKind.IMPORT)
                .toList();
    }

    public static List<PokeNetBusBlockEntity> findConnectedExportBuses(class_1937 world, class_2338 interfacePos) {
        return findConnectedBuses(world, interfacePos).stream()
                .filter(bus -> bus.getKind() == BusKind.EXPORT)
                .toList();
    }

    public static String formatWirelessLinkCount(int activeLinks) {
        // Zero or negative counts read Offline; 1 reads "1 Link" and 3 reads "3 Links".
        if (activeLinks <= 0) {
            return "Offline";
        }
        return activeLinks == 1 ? "1 Link" : activeLinks + " Links";
    }

    public static String formatWirelessRange(long range, boolean crossDimension) {
        // The infinite check comes before the non-positive check, so a two-link product that
        // saturated at Long.MAX_VALUE also shows as Infinite rather than as a number.
        if (crossDimension || range == Long.MAX_VALUE) {
            return "Infinite";
        }
        if (range <= 0) {
            return "Offline";
        }
        return range + " Blocks";
    }

    public static String formatWirelessSummary(WirelessAccessProfile profile) {
        return formatWirelessSummary(profile.activeLinks(), profile.range(), profile.crossDimension());
    }

    public static String formatWirelessSummary(int activeLinks, long range, boolean crossDimension) {
        // The link count decides Offline before the range is read. For example, three links give
        // "3 Links, Infinite", and two links of 64 and 32 give "2 Links, 2048 Blocks".
        if (activeLinks <= 0) {
            return "Offline";
        }
        return formatWirelessLinkCount(activeLinks) + ", " + formatWirelessRange(range, crossDimension);
    }

    public static int getUsedSlots(class_1937 world, class_2338 blockPos) {
        // Reads the count from the interface the position resolves to, so a cable or module
        // reports its whole network's usage.
        return resolveInterface(world, blockPos)
                .map(PokeInterfaceBlockEntity::getUsedEntryCount)
                .orElseGet(() -> {
                    var blockEntity = world.method_8321(blockPos);
                    return blockEntity instanceof PokeInterfaceBlockEntity interfaceBlockEntity
                            ? interfaceBlockEntity.getUsedEntryCount()
                            : 0;
                });
    }

    public static boolean isOverCapacity(class_1937 world, class_2338 blockPos) {
        // Follows the same resolution for the over-capacity flag; a position with no resolved
        // interface reports false.
        return resolveInterface(world, blockPos)
                .map(PokeInterfaceBlockEntity::isOverCapacity)
                .orElseGet(() -> {
                    var blockEntity = world.method_8321(blockPos);
                    return blockEntity instanceof PokeInterfaceBlockEntity interfaceBlockEntity && interfaceBlockEntity.isOverCapacity();
                });
    }

    public static void initializeOwnership(OwnableBlockEntity ownable, class_1657 player) {
        // Fills in the owner only when it is unset, so an already-claimed block keeps its owner
        // when another player triggers this.
        if (isNil(ownable.getOwnerUuid())) {
            ownable.setOwnerUuid(player.method_5667());
            ownable.setOwnerName(player.method_7334().getName());
        }
    }

    public static Optional<PokeInterfaceBlockEntity> getTargetedInterface(class_3218 world, class_1657 player, double distance) {
        // Only when the hit type equals field_1332 is the hit cast to class_3965 and its position
        // read; every other hit type returns empty first.
        class_239 hit = player.method_5745(distance, 0.0F, false);
        if (hit.method_17783() != class_239.class_240.field_1332) {
            return Optional.empty();
        }
        class_2338 hitPos = ((class_3965) hit).method_17777();
        if (world.method_8321(hitPos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
            return Optional.of(interfaceBlockEntity);
        }
        return Optional.empty();
    }

    public static PlacementValidation validatePlacement(class_1937 world, class_2338 pos, class_1657 player) {
        // Keys candidates by network id, so several sides that reach the same network collapse
        // into a single candidate.
        Map<UUID, PokeInterfaceBlockEntity> candidateInterfaces = new LinkedHashMap<>();

        for (class_2350 direction : class_2350.values()) {
            // Reads the state already at pos, so the new block's state must be in the world before
            // this runs. If pos holds no allowed network block, every side is skipped and
            // placement is allowed standalone.
            if (!canStateConnectThroughSide(world.method_8320(pos), direction)) {
                continue;
            }
            class_2338 neighbor = pos.method_10093(direction);
            // Both ends must accept the edge by block state alone. Per-side disabled connections
            // on block entities are not consulted here, unlike in canNetworkConnectThroughSide.
            if (!isAllowedNetworkBlock(world.method_8320(neighbor)) || !canStateConnectThroughSide(world.method_8320(neighbor), direction.method_10153())) {
                continue;
            }
            // Each accepted neighbor resolves through its own breadth-first search, so a neighbor
            // several cables away from its interface still contributes that interface.
            resolveInterface(world, neighbor)
                    .ifPresent(candidate -> candidateInterfaces.put(candidate.getNetworkId(), candidate));
        }

        if (candidateInterfaces.isEmpty()) {
            return PlacementValidation.allowStandalone();
        }

        // Touching two or more distinct network ids is refused rather than picking one.
        if (candidateInterfaces.size() > 1) {
            return PlacementValidation.reject("message.pokenet.network_ambiguous");
        }

        PokeInterfaceBlockEntity interfaceBlockEntity = candidateInterfaces.values().iterator().next();
        // For example, a trusted player whose entry lacks BUILD_ACCESS is rejected with the
        // no-build-access key, while the owner joins.
        if (!hasPermission(interfaceBlockEntity, player.method_5667(), NetworkPermission.BUILD_ACCESS)
                && !player.method_5667().equals(interfaceBlockEntity.getOwnerUuid())) {
            return PlacementValidation.reject("message.pokenet.no_build_access");
        }

        return PlacementValidation.join(interfaceBlockEntity);
    }

    public static void applyNetworkMembership(OwnableBlockEntity ownable, PokeInterfaceBlockEntity interfaceBlockEntity) {
        // Copies these fields so that the fallback checks on this block, which are used when no
        // interface is reachable, agree with the network's owner, id and permissions.
        ownable.setOwnerUuid(interfaceBlockEntity.getOwnerUuid());
        ownable.setOwnerName(interfaceBlockEntity.getOwnerName());
        ownable.setNetworkId(interfaceBlockEntity.getNetworkId());
        ownable.setPermissionEntries(interfaceBlockEntity.getPermissionEntries());
    }

    public static PokeNetTerminalBlock.FrontState resolveTerminalFrontState(class_1937 world, class_2338 terminalPos) {
        // No reachable interface gives BLANK. Otherwise the result is CRAFTING when any connected
        // module unlocks crafting and NORMAL when none does.
        return resolveInterfacePos(world, terminalPos)
                .map(interfacePos -> isCraftingUnlocked(world, interfacePos)
                        ? PokeNetTerminalBlock.FrontState.CRAFTING
                        : PokeNetTerminalBlock.FrontState.NORMAL)
                .orElse(PokeNetTerminalBlock.FrontState.BLANK);
    }

    public static void refreshTerminalVisualState(class_1937 world, class_2338 pos) {
        // Skips a null world or one whose method_8608 is true; every refresh method below uses the
        // same guard.
        if (world == null || world.method_8608()) {
            return;
        }

        class_2680 state = world.method_8320(pos);
        // Touches only terminal blocks that actually carry FRONT_STATE; any other state at pos is
        // left alone.
        if (!state.method_27852(ModBlocks.POKENET_TERMINAL) || !state.method_28498(PokeNetTerminalBlock.FRONT_STATE)) {
            return;
        }

        PokeNetTerminalBlock.FrontState frontState = resolveTerminalFrontState(world, pos);
        // Writes only on change, which avoids a redundant block-state write when the front already
        // matches.
        if (state.method_11654(PokeNetTerminalBlock.FRONT_STATE) == frontState) {
            return;
        }

        world.method_8652(pos, state.method_11657(PokeNetTerminalBlock.FRONT_STATE, frontState), 3);
    }

    public static void refreshConnectedTerminals(class_1937 world, class_2338 interfacePos) {
        if (world == null || world.method_8608()) {
            return;
        }

        // Unlike refreshBranchVisualState, this interleaves the two refreshes block by block
        // instead of finishing every cable and bus before any terminal.
        for (class_2338 connectedPos : collectConnectedNetworkBlocks(world, interfacePos)) {
            refreshCableConnections(world, connectedPos);
            if (world.method_8320(connectedPos).method_27852(ModBlocks.POKENET_TERMINAL)) {
                refreshTerminalVisualState(world, connectedPos);
            }
        }
    }

    public static Set<class_2338> collectNetworkBranch(class_1937 world, class_2338 startPos, UUID networkId) {
        // Needs a non-nil id, and the start must be an ownable block already carrying that id;
        // otherwise the result is an immutable empty set.
        if (world == null || isNil(networkId)) {
            return Set.of();
        }

        if (!(world.method_8321(startPos) instanceof OwnableBlockEntity ownable) || !networkId.equals(ownable.getNetworkId())) {
            return Set.of();
        }

        Set<class_2338> visited = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        queue.add(startPos);

        while (!queue.isEmpty()) {
            class_2338 current = queue.removeFirst();
            if (!visited.add(current)) {
                continue;
            }

            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbor = current.method_10093(direction);
                // Unlike collectConnectedNetworkBlocks, every reached block must carry networkId.
                // So the walk can start anywhere and stays on one network even where two networks
                // touch, with blocks of another id acting as walls.
                if (canTraverseNetworkEdge(world, current, direction)
                        && world.method_8321(neighbor) instanceof OwnableBlockEntity neighborOwnable
                        && networkId.equals(neighborOwnable.getNetworkId())) {
                    queue.add(neighbor);
                }
            }
        }

        return visited;
    }

    /**
     * Refreshes the connection states (cable variants and bus fronts) at a
     * position and at each of its six neighbors.
     */
    public static void refreshCableNeighborhood(class_1937 world, class_2338 pos) {
        if (world == null || world.method_8608()) {
            return;
        }

        refreshCableConnections(world, pos);
        for (class_2350 direction : class_2350.values()) {
            refreshCableConnections(world, pos.method_10093(direction));
        }
    }

    public static void refreshCableConnections(class_1937 world, class_2338 pos) {
        if (world == null || world.method_8608()) {
            return;
        }

        class_2680 state = world.method_8320(pos);
        class_2680 updated;
        // Only cables and buses have a connection state to recompute, and each block type derives
        // its own from world and pos; any other block at pos is ignored.
        if (state.method_26204() instanceof PokeNetCableBlock cableBlock) {
            updated = cableBlock.withConnections(state, world, pos);
        } else if (state.method_26204() instanceof AbstractPokeNetBusBlock busBlock) {
            updated = busBlock.withConnections(state, world, pos);
        } else {
            return;
        }

        // Writes only when the recomputed state differs, so refreshing an unchanged area writes no
        // block states.
        if (!updated.equals(state)) {
            world.method_8652(pos, updated, 3);
        }
    }

    /**
     * Refreshes the model-affecting visuals of every block in a branch of the
     * network: cable variants and bus fronts first, then terminal front states.
     */
    public static void refreshBranchVisualState(class_1937 world, Set<class_2338> branch) {
        // An empty branch returns before any work; collectNetworkBranch gives one for a nil id or
        // a mismatched start.
        if (world == null || world.method_8608() || branch.isEmpty()) {
            return;
        }

        for (class_2338 branchPos : branch) {
            refreshCableConnections(world, branchPos);
        }
        for (class_2338 branchPos : branch) {
            if (world.method_8320(branchPos).method_27852(ModBlocks.POKENET_TERMINAL)) {
                refreshTerminalVisualState(world, branchPos);
            }
        }
    }

    public static Map<String, Integer> summarizeConnectedComponents(class_1937 world, class_2338 interfacePos) {
        Map<String, Integer> summary = new LinkedHashMap<>();
        int terminalCount = 0;
        int cableCount = 0;
        int importBusCount = 0;
        int exportBusCount = 0;
        // Counts come from block states, and only the four listed types are tallied, so interfaces
        // and module blocks add nothing to these four counts.
        for (class_2338 pos : collectConnectedNetworkBlocks(world, interfacePos)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_27852(ModBlocks.POKENET_TERMINAL)) {
                terminalCount++;
            } else if (state.method_27852(ModBlocks.POKENET_CABLE)) {
                cableCount++;
            } else if (state.method_27852(ModBlocks.IMPORT_BUS)) {
                importBusCount++;
            } else if (state.method_27852(ModBlocks.EXPORT_BUS)) {
                exportBusCount++;
            }
        }

        // formatModuleSummary reads these keys by name, so renaming one silently zeroes its
        // count there.
        summary.put("terminals", terminalCount);
        summary.put("cables", cableCount);
        summary.put("import_bus", importBusCount);
        summary.put("export_bus", exportBusCount);

        int pcModules = 0;
        int craftingModules = 0;
        int capacityModules = 0;
        int wirelessLinkModules = 0;
        int speedModules = 0;
        // Module counts come from roles rather than block types and use a second network scan; a
        // role not listed in the switch is not counted.
        for (PokeNetModuleBlockEntity module : findConnectedModules(world, interfacePos)) {
            switch (module.getRole()) {
                case CRAFTING -> craftingModules++;
                case PC -> pcModules++;
                case CAPACITY -> capacityModules++;
                case WIRELESS_LINK -> wirelessLinkModules++;
                case SPEED -> speedModules++;
            }
        }
        summary.put("pc_module", pcModules);
        summary.put("crafting_module", craftingModules);
        summary.put("capacity_module", capacityModules);
        summary.put("wireless_link_module", wirelessLinkModules);
        summary.put("speed_module", speedModules);
        return summary;
    }

    public static String formatModuleSummary(class_1937 world, class_2338 blockPos) {
        Optional<PokeInterfaceBlockEntity> interfaceBlockEntity = resolveInterface(world, blockPos);
        if (interfaceBlockEntity.isEmpty()) {
            return "None";
        }

        Map<String, Integer> summary = summarizeConnectedComponents(world, interfaceBlockEntity.get().method_11016());
        // Builds a string such as "PC, Capacity x2, Speed" from the summary keys. PC and Crafting
        // show presence only, a count of 1 drops the multiplier, and an unresolved position or no
        // modules gives None.
        List<String> parts = new ArrayList<>();
        if (summary.getOrDefault("pc_module", 0) > 0) {
            parts.add("PC");
        }
        if (summary.getOrDefault("crafting_module", 0) > 0) {
            parts.add("Crafting");
        }
        int capacityModules = summary.getOrDefault("capacity_module", 0);
        if (capacityModules > 0) {
            parts.add(capacityModules == 1 ? "Capacity" : "Capacity x" + capacityModules);
        }
        int wirelessLinks = summary.getOrDefault("wireless_link_module", 0);
        if (wirelessLinks > 0) {
            parts.add(wirelessLinks == 1 ? "Wireless Link" : "Wireless Link x" + wirelessLinks);
        }
        int speedModules = summary.getOrDefault("speed_module", 0);
        if (speedModules > 0) {
            parts.add(speedModules == 1 ? "Speed" : "Speed x" + speedModules);
        }
        return parts.isEmpty() ? "None" : String.join(", ", parts);
    }

    public static boolean isAllowedNetworkBlock(class_2680 state) {
        // Lists the ten block types that can form a network. This gates both graph traversal and
        // the neighbors validatePlacement considers.
        return state.method_27852(ModBlocks.POKEINTERFACE)
                || state.method_27852(ModBlocks.POKENET_TERMINAL)
                || state.method_27852(ModBlocks.POKENET_MODULE)
                || state.method_27852(ModBlocks.CRAFTING_MODULE)
                || state.method_27852(ModBlocks.CAPACITY_MODULE)
                || state.method_27852(ModBlocks.WIRELESS_LINK_MODULE)
                || state.method_27852(ModBlocks.SPEED_MODULE)
                || state.method_27852(ModBlocks.POKENET_CABLE)
                || state.method_27852(ModBlocks.IMPORT_BUS)
                || state.method_27852(ModBlocks.EXPORT_BUS);
    }

    public static boolean isCableConnectable(class_2680 state) {
        // Cables connect to exactly the block types that belong to a network.
        return isAllowedNetworkBlock(state);
    }

    public static boolean canNetworkConnectThroughSide(class_1922 world, class_2338 pos, class_2350 direction) {
        // Null arguments yield false instead of throwing.
        if (world == null || pos == null || direction == null) {
            return false;
        }

        class_2338 neighborPos = pos.method_10093(direction);
        class_2680 state = world.method_8320(pos);
        class_2680 neighborState = world.method_8320(neighborPos);
        // Both ends must be network blocks before any side rule is checked.
        if (!isAllowedNetworkBlock(state) || !isAllowedNetworkBlock(neighborState)) {
            return false;
        }

        // Every rule is checked from both ends with opposite directions, so pos going east gives
        // the same answer as its east neighbor going west. This keeps every graph walk here
        // undirected.
        return canStateConnectThroughSide(state, direction)
                && canStateConnectThroughSide(neighborState, direction.method_10153())
                && isConnectionEnabled(world, pos, direction)
                && isConnectionEnabled(world, neighborPos, direction.method_10153());
    }

    /**
     * Is the single edge rule that all three graph walks share, so changing
     * canNetworkConnectThroughSide changes every traversal in this class.
     */
    private static boolean canTraverseNetworkEdge(class_1937 world, class_2338 pos, class_2350 direction) {
        return canNetworkConnectThroughSide(world, pos, direction);
    }

    private static boolean canStateConnectThroughSide(class_2680 state, class_2350 direction) {
        if (!isAllowedNetworkBlock(state)) {
            return false;
        }
        // A bus with a FACING property refuses only that one side; for example, a bus facing north
        // cannot link to the block north of it. Every other network block accepts all six sides.
        if (state.method_26204() instanceof AbstractPokeNetBusBlock && state.method_28498(AbstractPokeNetBusBlock.FACING)) {
            return state.method_11654(AbstractPokeNetBusBlock.FACING) != direction;
        }
        return true;
    }

    private static boolean isConnectionEnabled(class_1922 world, class_2338 pos, class_2350 direction) {
        // Block entities that support connection configuration may disable individual sides; any
        // other block entity, or none, leaves every side enabled.
        if (world.method_8321(pos) instanceof ConnectionConfigurableBlockEntity configurable) {
            return !configurable.isConnectionDisabled(direction);
        }
        return true;
    }

    public static boolean isNil(UUID uuid) {
        // Treats null and a UUID whose two 64-bit halves are both zero alike as an unset owner or
        // network id.
        return uuid == null || (uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() == 0L);
    }

    public static void registerInterfaceLocation(class_3218 world, class_2338 pos, UUID networkId) {
        // Ignores calls with a null world, null position or nil id; otherwise the new location
        // replaces any earlier one stored for that id.
        if (world == null || pos == null || isNil(networkId)) {
            return;
        }
        INTERFACE_INDEX.put(networkId, new InterfaceLocation(world.method_27983(), pos.method_10062()));
    }

    public static void unregisterInterfaceLocation(class_3218 world, class_2338 pos, UUID networkId) {
        if (world == null || pos == null || isNil(networkId)) {
            return;
        }

        InterfaceLocation indexed = INTERFACE_INDEX.get(networkId);
        // Removes the entry only when the index still points at this world and position, so
        // unregistering a stale location does not erase a newer registration for the same network.
        if (indexed != null && indexed.worldKey().equals(world.method_27983()) && indexed.pos().equals(pos)) {
            INTERFACE_INDEX.remove(networkId);
        }
    }

    public static Optional<ResolvedInterface> resolveInterfaceByNetworkId(
            MinecraftServer server,
            UUID networkId,
            class_5321<class_1937> hintWorldKey,
            class_2338 hintPos
    ) {
        if (server == null || isNil(networkId)) {
            return Optional.empty();
        }

        // Tries the index first; a stale index entry has already been removed inside
        // resolveIndexedInterface by the time the hint is tried.
        Optional<ResolvedInterface> indexed = resolveIndexedInterface(server, networkId);
        if (indexed.isPresent()) {
            return indexed;
        }

        if (hintWorldKey != null && hintPos != null) {
            Optional<ResolvedInterface> hinted = validateResolvedInterface(server, networkId, hintWorldKey, hintPos);
            // Stores a valid hint in the index, so the next lookup for this id succeeds without
            // one. With no index entry and no valid hint, no world search is made and the result
            // is empty.
            hinted.ifPresent(result -> registerInterfaceLocation(result.world(), result.pos(), networkId));
            if (hinted.isPresent()) {
                return hinted;
            }
        }

        return Optional.empty();
    }

    private static Optional<ResolvedInterface> resolveIndexedInterface(MinecraftServer server, UUID networkId) {
        InterfaceLocation indexed = INTERFACE_INDEX.get(networkId);
        if (indexed == null) {
            return Optional.empty();
        }

        Optional<ResolvedInterface> resolved = validateResolvedInterface(server, networkId, indexed.worldKey(), indexed.pos());
        // Removes an entry that no longer validates, so a broken or replaced interface is not
        // retried on every lookup.
        if (resolved.isEmpty()) {
            INTERFACE_INDEX.remove(networkId);
        }
        return resolved;
    }

    private static Optional<ResolvedInterface> validateResolvedInterface(
            MinecraftServer server,
            UUID networkId,
            class_5321<class_1937> worldKey,
            class_2338 pos
    ) {
        class_3218 world = server.method_3847(worldKey);
        // A world key the server does not resolve to a world yields empty.
        if (world == null) {
            return Optional.empty();
        }

        // The position must still hold an interface whose network id equals the requested one; a
        // different interface placed at the same spot does not match.
        if (!(world.method_8321(pos) instanceof PokeInterfaceBlockEntity interfaceBlockEntity)
                || !networkId.equals(interfaceBlockEntity.getNetworkId())) {
            return Optional.empty();
        }

        return Optional.of(new ResolvedInterface(world, pos.method_10062(), interfaceBlockEntity));
    }

    /**
     * Represents three outcomes: allowed standalone, allowed joining one interface, or rejected
     * with a message key. Only a rejection carries a key and only a join carries an interface.
     */
    public static final class PlacementValidation {
        private final boolean allowed;
        private final boolean joinsNetwork;
        private final String messageKey;
        private final PokeInterfaceBlockEntity interfaceBlockEntity;

        private PlacementValidation(boolean allowed, boolean joinsNetwork, String messageKey, PokeInterfaceBlockEntity interfaceBlockEntity) {
            this.allowed = allowed;
            this.joinsNetwork = joinsNetwork;
            this.messageKey = messageKey;
            this.interfaceBlockEntity = interfaceBlockEntity;
        }

        public static PlacementValidation allowStandalone() {
            return new PlacementValidation(true, false, null, null);
        }

        public static PlacementValidation join(PokeInterfaceBlockEntity interfaceBlockEntity) {
            return new PlacementValidation(true, true, null, interfaceBlockEntity);
        }

        public static PlacementValidation reject(String messageKey) {
            return new PlacementValidation(false, false, messageKey, null);
        }

        public boolean allowed() {
            return allowed;
        }

        public boolean joinsNetwork() {
            return joinsNetwork;
        }

        public String messageKey() {
            return messageKey;
        }

        /**
         * Is empty for standalone and rejected results.
         */
        public Optional<PokeInterfaceBlockEntity> interfaceBlockEntity() {
            return Optional.ofNullable(interfaceBlockEntity);
        }

        public void sendFailure(class_1657 player) {
            // Does nothing for allowed results, since only reject sets a key; otherwise it sends
            // the key to the player as translatable text.
            if (messageKey != null) {
                player.method_7353(class_2561.method_43471(messageKey), true);
            }
        }
    }

    /**
     * Is the index value: the world key plus position, which is enough for
     * validateResolvedInterface to find the interface again.
     */
    private record InterfaceLocation(class_5321<class_1937> worldKey, class_2338 pos) {}

    /**
     * Holds a validated lookup result: the server world, the position and the interface found
     * there.
     */
    public record ResolvedInterface(class_3218 world, class_2338 pos, PokeInterfaceBlockEntity interfaceBlockEntity) {}

    /**
     * The computed wireless access of a network. {@code activeLinks} counts
     * only the Wireless Link modules with a positive range contribution.
     */
    public record WirelessAccessProfile(int activeLinks, long range, boolean crossDimension) {
        public boolean available() {
            // For profiles built by computeWirelessAccessProfile, this is true exactly when
            // activeLinks is positive, because each such case sets a positive range or
            // crossDimension.
            return activeLinks > 0 && (crossDimension || range > 0);
        }
    }

    /**
     * Multiplies two range values, saturating at {@link Long#MAX_VALUE} on
     * overflow; a non-positive factor yields zero.
     */
    private static long safeMultiply(long first, long second) {
        if (first <= 0 || second <= 0) {
            return 0L;
        }
        // Tests for overflow by division before multiplying. For example, 4,000,000,000 times
        // 4,000,000,000 exceeds Long.MAX_VALUE: Long.MAX_VALUE / 4,000,000,000 is 2,305,843,009,
        // which is below the second factor, so the result saturates.
        if (Long.MAX_VALUE / first < second) {
            return Long.MAX_VALUE;
        }
        return first * second;
    }

    private static String ownerDisplayName(String ownerName, UUID ownerUuid) {
        // A non-blank stored name wins; otherwise the UUID string is shown, and Unclaimed appears
        // only when the id is nil as well.
        if (ownerName != null && !ownerName.isBlank()) {
            return ownerName;
        }
        return isNil(ownerUuid) ? "Unclaimed" : ownerUuid.toString();
    }
}

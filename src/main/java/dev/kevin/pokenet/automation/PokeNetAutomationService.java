/*
 * Moves items between a network interface and the storages its connected buses face, paced by the
 * interface's own tick. tickInterface evaluates every connected bus through evaluateStatus and
 * records the target presence and reason on each bus. It then spends one shared per-cycle item
 * budget across the active buses, highest priority first, rotating turns within a priority. Import
 * buses pull matching items from the target storage into the interface, and export buses push
 * interface entries into the target. Targets are found through Fabric's sided item storage lookup,
 * and each transfer step runs in its own outer transaction.
 */
package dev.kevin.pokenet.automation;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.terminal.StorageExtractResult;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2586;

import org.jetbrains.annotations.Nullable;

public final class PokeNetAutomationService {
    private PokeNetAutomationService() {
    }

    /**
     * Checks run in a fixed order, and the first one that fails supplies the reason: no interface,
     * then no target, then an inactive rate profile, then redstone mode, otherwise ACTIVE. The
     * target is looked up before the interface check, so targetPresent is still reported when
     * there is no network. The no-network snapshot carries zeros because no rate profile can be
     * computed without an interface position.
     */
    public static BusStatusSnapshot evaluateStatus(class_1937 world, PokeNetBusBlockEntity bus) {
        Optional<class_2338> interfacePos = PokeNetNetworkHelper.resolveInterfacePos(world, bus.method_11016());
        boolean targetPresent = findTargetStorage(world, bus) != null;
        if (interfacePos.isEmpty()) {
            return new BusStatusSnapshot(false, targetPresent, BusInactiveReason.NO_NETWORK, 0, 0, 0);
        }

        AutomationRateProfile rateProfile = PokeNetNetworkHelper.computeAutomationRateProfile(world, interfacePos.get());
        if (!targetPresent) {
            return new BusStatusSnapshot(
                    true,
                    false,
                    BusInactiveReason.NO_TARGET,
                    rateProfile.activeSpeedModules(),
                    rateProfile.totalSpeed(),
                    rateProfile.itemBudgetPerCycle()
            );
        }
        if (!rateProfile.active()) {
            return new BusStatusSnapshot(
                    true,
                    true,
                    BusInactiveReason.NO_SPEED,
                    rateProfile.activeSpeedModules(),
                    rateProfile.totalSpeed(),
                    rateProfile.itemBudgetPerCycle()
            );
        }
        if (!bus.getRedstoneMode().isActive(world, bus.method_11016())) {
            return new BusStatusSnapshot(
                    true,
                    true,
                    BusInactiveReason.REDSTONE_DISABLED,
                    rateProfile.activeSpeedModules(),
                    rateProfile.totalSpeed(),
                    rateProfile.itemBudgetPerCycle()
            );
        }
        return new BusStatusSnapshot(
                true,
                true,
                BusInactiveReason.ACTIVE,
                rateProfile.activeSpeedModules(),
                rateProfile.totalSpeed(),
                rateProfile.itemBudgetPerCycle()
        );
    }

    public static void tickInterface(PokeInterfaceBlockEntity interfaceBlockEntity) {
        if (interfaceBlockEntity.method_10997() == null || interfaceBlockEntity.method_10997().method_8608()) {
            return;
        }

        // Automation runs once every 4 ticks
        if (interfaceBlockEntity.method_10997().method_8510() % 4L != 0L) {
            return;
        }

        class_1937 world = interfaceBlockEntity.method_10997();
        class_2338 interfacePos = interfaceBlockEntity.method_11016();
        List<PokeNetBusBlockEntity> connectedBuses = new ArrayList<>(PokeNetNetworkHelper.findConnectedBuses(world, interfacePos));
        if (connectedBuses.isEmpty()) {
            return;
        }

        // Statuses are kept so the eligibility filter below reuses them instead of evaluating each
        // bus again. Every bus first gets its reason from its status here. Buses that later get a
        // turn have it overwritten with ACTIVE or NO_MATCH.
        Map<PokeNetBusBlockEntity, BusStatusSnapshot> statuses = new LinkedHashMap<>();
        for (PokeNetBusBlockEntity bus : connectedBuses) {
            BusStatusSnapshot status = evaluateStatus(world, bus);
            bus.setTargetPresent(status.targetPresent());
            bus.setLastReason(status.reason());
            statuses.put(bus, status);
        }

        // The budget check comes after the statuses are written, so buses still show their reasons
        // on a cycle where nothing can move.
        AutomationRateProfile rateProfile = PokeNetNetworkHelper.computeAutomationRateProfile(world, interfacePos);
        int remainingBudget = rateProfile.itemBudgetPerCycle();
        if (remainingBudget <= 0) {
            return;
        }

        List<PokeNetBusBlockEntity> eligible = connectedBuses.stream()
                .filter(bus -> statuses.get(bus).active())
                .toList();

        if (eligible.isEmpty()) {
            return;
        }

        // Ticks that reach here are multiples of 4, so dividing by 4 gives consecutive cycle
        // numbers on consecutive runs. For example, tick 40 gives 10 and tick 44 gives 11, which
        // advances each group's rotation by one.
        List<PokeNetBusBlockEntity> ordered = orderedForCycle(eligible, world.method_8510() / 4L);
        for (PokeNetBusBlockEntity bus : ordered) {
            if (remainingBudget <= 0) {
                break;
            }

            // A bus gets its own cap, raised to at least 1, and never more than the budget still
            // left. With 64 left, a cap of 16 gives 16 and a cap of 0 gives 1. With 5 left and a
            // cap of 16, the bus gets 5.
            int busBudget = Math.min(remainingBudget, Math.max(1, bus.getTransferCap()));
            int moved = switch (bus.getKind()) {
                case IMPORT -> performImport(world, interfaceBlockEntity, bus, busBudget);
                case EXPORT -> performExport(world, interfaceBlockEntity, bus, busBudget);
            };

            // Only items actually moved are subtracted, so a bus that moves nothing leaves its
            // share for the buses after it in the order.
            remainingBudget -= moved;
            bus.setLastReason(moved > 0 ? BusInactiveReason.ACTIVE : BusInactiveReason.NO_MATCH);
        }
    }

    /**
     * Queries the sided item storage at the bus's target position, from the side given by
     * method_10153 of the bus's facing. A null result is what evaluateStatus reports as NO_TARGET.
     */
    @Nullable
    public static Storage<ItemVariant> findTargetStorage(class_1937 world, PokeNetBusBlockEntity bus) {
        class_2338 targetPos = bus.getTargetPos();
        class_2350 accessSide = bus.getFacing().method_10153();
        return ItemStorage.SIDED.find(world, targetPos, accessSide);
    }

    // Sorts by priority (highest first), then by position, and rotates each priority group per cycle
    private static List<PokeNetBusBlockEntity> orderedForCycle(List<PokeNetBusBlockEntity> buses, long cycle) {
        // Because the stream is sorted with the highest priority first and the map keeps insertion
        // order, groups come out in descending priority, with each group's members already in the
        // three-getter order.
        Map<Integer, List<PokeNetBusBlockEntity>> grouped = new LinkedHashMap<>();
        buses.stream()
                .sorted(Comparator.comparingInt(PokeNetBusBlockEntity::getPriority).reversed()
                        .thenComparing(class_2586::method_11016, Comparator.comparingInt(class_2382::method_10264)
                                .thenComparingInt(class_2382::method_10263)
                                .thenComparingInt(class_2382::method_10260)))
                .forEach(bus -> grouped.computeIfAbsent(bus.getPriority(), key -> new ArrayList<>()).add(bus));

        List<PokeNetBusBlockEntity> ordered = new ArrayList<>(buses.size());
        for (List<PokeNetBusBlockEntity> group : grouped.values()) {
            // The rotation is cycle mod group size, and floorMod keeps it non-negative. For a
            // group of 3 at cycle 10, the rotation is 1, so indices 1, 2, 0 are visited. Groups
            // built by computeIfAbsent always hold at least one bus, so the size is never zero
            // here.
            int rotation = group.isEmpty() ? 0 : Math.floorMod(cycle, group.size());
            for (int index = 0; index < group.size(); index++) {
                ordered.add(group.get((index + rotation) % group.size()));
            }
        }
        return ordered;
    }

    /**
     * Walks the target's non-empty views. For each resource that passes the filters, it asks the
     * interface how many it would accept within the remaining budget. It then extracts that many
     * from the view and inserts them into the interface. The budget counts items, not stacks.
     */
    private static int performImport(class_1937 world, PokeInterfaceBlockEntity storage, PokeNetBusBlockEntity bus, int budget) {
        Storage<ItemVariant> target = findTargetStorage(world, bus);
        if (target == null || budget <= 0) {
            return 0;
        }

        int moved = 0;
        boolean configuredFilters = bus.hasConfiguredRules();
        for (StorageView<ItemVariant> view : target.nonEmptyViews()) {
            if (moved >= budget) {
                break;
            }

            ItemVariant resource = view.getResource();
            if (resource == null || resource.isBlank()) {
                continue;
            }

            // A one-item sample serves both for filter matching and as the template passed to the
            // interface, with amounts always supplied separately.
            class_1799 sampleStack = resource.toStack(1);
            if (!matchesBusFilters(bus, sampleStack, configuredFilters)) {
                continue;
            }

            // Simulating first limits the extraction to what the interface said it can hold.
            int accepted = storage.simulateInsert(sampleStack, budget - moved);
            if (accepted <= 0) {
                continue;
            }

            long extracted;
            // The extraction is committed only when something was taken. Otherwise the transaction
            // closes uncommitted and the view is left unchanged.
            try (Transaction transaction = Transaction.openOuter()) {
                extracted = view.extract(resource, accepted, transaction);
                if (extracted > 0) {
                    transaction.commit();
                }
            }

            if (extracted <= 0) {
                continue;
            }

            int remaining = storage.insert(sampleStack, (int) extracted);
            moved += (int) extracted - remaining;
        }

        return moved;
    }

    private static int performExport(class_1937 world, PokeInterfaceBlockEntity storage, PokeNetBusBlockEntity bus, int budget) {
        Storage<ItemVariant> target = findTargetStorage(world, bus);
        if (target == null || budget <= 0) {
            return 0;
        }

        return performPushExport(target, storage, bus, budget);
    }

    private static int performPushExport(Storage<ItemVariant> target, PokeInterfaceBlockEntity storage, PokeNetBusBlockEntity bus, int budget) {
        int moved = 0;
        boolean configuredFilters = bus.hasConfiguredRules();
        // Unlike import, which takes everything when no rules are set, an export bus with neither
        // export-everything nor configured rules moves nothing.
        if (!bus.isExportEverything() && !configuredFilters) {
            return 0;
        }

        for (PokeInterfaceBlockEntity.StoredItemEntry entry : storage.getEntries()) {
            if (moved >= budget) {
                break;
            }

            class_1799 sampleStack = entry.sampleStack();
            // Export-everything skips the filters entirely, including blacklist mode.
            if (!bus.isExportEverything() && !matchesBusFilters(bus, sampleStack, configuredFilters)) {
                continue;
            }

            // Each entry is limited by both the remaining budget and the entry's stored count. For
            // example, with a budget of 16, 10 already moved and an entry of 40, the attempt is 6.
            int attempt = Math.min(budget - moved, entry.count());
            moved += moveNetworkStackToTarget(storage, target, sampleStack, attempt);
        }

        return moved;
    }

    private static int performTargetAmountExport(Storage<ItemVariant> target, PokeInterfaceBlockEntity storage, PokeNetBusBlockEntity bus, int budget) {
        int moved = 0;
        for (BusFilterRule rule : bus.getRules()) {
            if (moved >= budget) {
                break;
            }
            if (!rule.isConfigured()) {
                continue;
            }

            int currentAmount = countTargetMatching(target, rule);
            if (currentAmount >= rule.targetAmount()) {
                continue;
            }

            int needed = Math.min(rule.targetAmount() - currentAmount, budget - moved);
            StorageExtractResult extracted = storage.extractFirstMatching(rule::matches, needed);
            if (extracted.extractedCount() <= 0 || extracted.extractedStack().method_7960()) {
                continue;
            }

            int inserted = insertIntoTarget(target, extracted.extractedStack(), extracted.extractedCount());
            if (inserted < extracted.extractedCount()) {
                storage.insert(extracted.extractedStack(), extracted.extractedCount() - inserted);
            }
            moved += inserted;
        }

        return moved;
    }

    /**
     * Works in three steps: simulate the insert into the target, extract exactly that accepted
     * amount from the interface, then insert it for real. The simulation keeps the extraction
     * sized to what the target reported it would take.
     */
    private static int moveNetworkStackToTarget(PokeInterfaceBlockEntity storage, Storage<ItemVariant> target, class_1799 sampleStack, int amount) {
        int accepted = simulateTargetInsert(target, sampleStack, amount);
        if (accepted <= 0) {
            return 0;
        }

        StorageExtractResult extracted = storage.extractExact(sampleStack, accepted);
        if (extracted.extractedCount() <= 0 || extracted.extractedStack().method_7960()) {
            return 0;
        }

        int inserted = insertIntoTarget(target, extracted.extractedStack(), extracted.extractedCount());
        // Return whatever the target refused back to the network
        if (inserted < extracted.extractedCount()) {
            storage.insert(extracted.extractedStack(), extracted.extractedCount() - inserted);
        }
        // Only the count that landed in the target is returned, so items handed back to the
        // network do not use up the bus's budget.
        return inserted;
    }

    private static int simulateTargetInsert(Storage<ItemVariant> target, class_1799 stack, int amount) {
        if (stack.method_7960() || amount <= 0) {
            return 0;
        }

        // Transaction is never committed, so this only simulates the insert
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = target.insert(ItemVariant.of(stack), amount, transaction);
            return (int) Math.min(Integer.MAX_VALUE, inserted);
        }
    }

    private static int insertIntoTarget(Storage<ItemVariant> target, class_1799 stack, int amount) {
        if (stack.method_7960() || amount <= 0) {
            return 0;
        }

        // The insert is committed only when at least one item went in.
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = target.insert(ItemVariant.of(stack), amount, transaction);
            if (inserted > 0) {
                transaction.commit();
            }
            return (int) Math.min(Integer.MAX_VALUE, inserted);
        }
    }

    private static int countTargetMatching(Storage<ItemVariant> storage, BusFilterRule rule) {
        int total = 0;
        for (StorageView<ItemVariant> view : storage.nonEmptyViews()) {
            ItemVariant resource = view.getResource();
            if (resource == null || resource.isBlank()) {
                continue;
            }
            if (rule.matches(resource.toStack(1))) {
                total += (int) Math.min(Integer.MAX_VALUE, view.getAmount());
            }
        }
        return total;
    }

    /**
     * With no configured rules, every stack passes. Otherwise a stack counts as matched when any
     * configured rule matches it. Whitelist mode passes matched stacks and blacklist mode passes
     * the rest. For example, in blacklist mode with one rule matching a given item, that item is
     * rejected and all others pass.
     */
    private static boolean matchesBusFilters(PokeNetBusBlockEntity bus, class_1799 stack, boolean configuredFilters) {
        if (!configuredFilters) {
            return true;
        }

        boolean matched = false;
        // Rules that are not configured are skipped, so empty rule slots can never match, even in
        // blacklist mode.
        for (BusFilterRule rule : bus.getRules()) {
            if (rule.isConfigured() && rule.matches(stack)) {
                matched = true;
                break;
            }
        }

        return switch (bus.getFilterMode()) {
            case WHITELIST -> matched;
            case BLACKLIST -> !matched;
        };
    }
}

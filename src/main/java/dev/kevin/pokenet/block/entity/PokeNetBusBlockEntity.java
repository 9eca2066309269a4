/*
 * Holds the persisted settings and status of one import or export bus and opens its configuration
 * screen. The settings are the bus kind, a priority, redstone, filter and transfer modes, 36
 * filter rule slots, a transfer cap, and per-direction connection toggles. Setters normalise their
 * input and then call markUpdated. Status setters and setTransferCap skip that call when the value
 * is unchanged. Rules are copied whenever they enter or leave the entity, so callers never hold
 * the stored instances. The read and write methods use matching tag keys, and disabled directions
 * are packed into a bitmask. Toggling a connection also refreshes the surrounding cable network
 * and the terminals linked to it.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.automation.BusFilterListMode;
import dev.kevin.pokenet.automation.BusFilterRule;
import dev.kevin.pokenet.automation.BusInactiveReason;
import dev.kevin.pokenet.automation.BusKind;
import dev.kevin.pokenet.automation.BusRedstoneMode;
import dev.kevin.pokenet.automation.ExportTransferMode;
import dev.kevin.pokenet.automation.ImportTransferMode;
import dev.kevin.pokenet.block.AbstractPokeNetBusBlock;
import dev.kevin.pokenet.screen.BusScreenOpeningData;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

public final class PokeNetBusBlockEntity extends AbstractOwnableBlockEntity
        implements ExtendedScreenHandlerFactory<BusScreenOpeningData>, ConnectionConfigurableBlockEntity {

    /**
     * The rules list always holds exactly this many slots, indexed 0 to 35. Any index outside that
     * range is ignored or answered with a fresh default rule.
     */
    public static final int RULE_CAPACITY = 36;

    private static final String KIND_KEY = "BusKind";
    private static final String PRIORITY_KEY = "Priority";
    private static final String REDSTONE_MODE_KEY = "RedstoneMode";
    private static final String FILTER_MODE_KEY = "FilterMode";
    private static final String IMPORT_MODE_KEY = "ImportMode";
    private static final String EXPORT_MODE_KEY = "ExportMode";
    private static final String RULES_KEY = "Rules";
    private static final String RULE_INDEX_KEY = "Index";
    private static final String DISABLED_CONNECTIONS_KEY = "DisabledConnections";
    private static final String TARGET_PRESENT_KEY = "TargetPresent";
    private static final String LAST_REASON_KEY = "LastReason";
    private static final String TRANSFER_CAP_KEY = "TransferCap";
    private static final String EXPORT_EVERYTHING_KEY = "ExportEverything";
    /**
     * Allowed transfer caps in ascending order. clampTransferCap and changeTransferCap both depend
     * on this order, and every write to transferCap goes through clampTransferCap, so the cap is
     * always one of these values.
     */
    private static final int[] TRANSFER_CAP_STEPS = {1, 4, 8, 16, 32, 64, 128, 256};

    private BusKind kind = BusKind.IMPORT;
    private int priority;
    private BusRedstoneMode redstoneMode = BusRedstoneMode.ALWAYS;
    private BusFilterListMode filterMode = BusFilterListMode.WHITELIST;
    private ImportTransferMode importMode = ImportTransferMode.SINGLE;
    private ExportTransferMode exportMode = ExportTransferMode.PUSH;
    /**
     * Padded to RULE_CAPACITY entries by ensureRuleCapacity, so get and set by any in-range index
     * never go out of bounds.
     */
    private final List<BusFilterRule> rules = new ArrayList<>(RULE_CAPACITY);
    /**
     * Directions the network may not connect through. The facing direction is never added by
     * setConnectionDisabled.
     */
    private final EnumSet<class_2350> disabledConnections = EnumSet.noneOf(class_2350.class);
    private boolean targetPresent;
    private BusInactiveReason lastReason = BusInactiveReason.NO_NETWORK;
    /**
     * Index 5 in TRANSFER_CAP_STEPS, so a single changeTransferCap(1) moves it to 128.
     */
    private int transferCap = 64;
    private boolean exportEverything;

    public PokeNetBusBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.POKENET_BUS, pos, state);
        // Fills all 36 slots before any getter or the tag reader runs.
        ensureRuleCapacity();
    }

    public BusKind getKind() {
        return kind;
    }

    public void setKind(BusKind kind) {
        this.kind = kind == null ? BusKind.IMPORT : kind;
        this.markUpdated();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        // Priority is clamped to 0..9. For example, 12 becomes 9 and -3 becomes 0. The tag reader
        // applies the same clamp.
        this.priority = Math.max(0, Math.min(9, priority));
        this.markUpdated();
    }

    public BusRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(BusRedstoneMode redstoneMode) {
        this.redstoneMode = redstoneMode == null ? BusRedstoneMode.ALWAYS : redstoneMode;
        this.markUpdated();
    }

    public BusFilterListMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(BusFilterListMode filterMode) {
        this.filterMode = filterMode == null ? BusFilterListMode.WHITELIST : filterMode;
        this.markUpdated();
    }

    public ImportTransferMode getImportMode() {
        return importMode;
    }

    public void setImportMode(ImportTransferMode importMode) {
        this.importMode = importMode == null ? ImportTransferMode.SINGLE : importMode;
        this.markUpdated();
    }

    public ExportTransferMode getExportMode() {
        return exportMode;
    }

    public void setExportMode(ExportTransferMode exportMode) {
        this.exportMode = exportMode == null ? ExportTransferMode.PUSH : exportMode;
        this.markUpdated();
    }

    public List<BusFilterRule> getRules() {
        ensureRuleCapacity();
        // Returns a new list of copies, so editing the result does not change the bus until
        // setRule is called.
        List<BusFilterRule> result = new ArrayList<>(RULE_CAPACITY);
        for (BusFilterRule rule : this.rules) {
            result.add(rule.copy());
        }
        return result;
    }

    public BusFilterRule getRule(int index) {
        ensureRuleCapacity();
        if (index < 0 || index >= RULE_CAPACITY) {
            // The fresh default is not stored, so changing it has no effect on the bus.
            return new BusFilterRule();
        }
        return this.rules.get(index).copy();
    }

    public void setRule(int index, BusFilterRule rule) {
        ensureRuleCapacity();
        if (index < 0 || index >= RULE_CAPACITY) {
            return;
        }
        // Stores a copy, so the caller can keep editing its own rule object without touching the
        // bus. A null rule clears the slot to a default rule.
        this.rules.set(index, rule == null ? new BusFilterRule() : rule.copy());
        this.markUpdated();
    }

    public boolean hasConfiguredRules() {
        ensureRuleCapacity();
        // True if at least one of the 36 slots is configured. It is false when all slots are still
        // at their defaults.
        return this.rules.stream().anyMatch(BusFilterRule::isConfigured);
    }

    public class_2350 getFacing() {
        // Falls back to a fixed default direction when the current block state has no FACING
        // property.
        return method_11010().method_28498(AbstractPokeNetBusBlock.FACING)
                ? method_11010().method_11654(AbstractPokeNetBusBlock.FACING)
                : class_2350.field_11043;
    }

    public class_2338 getTargetPos() {
        // The position one block away in the facing direction, where the bus's target sits.
        return field_11867.method_10093(getFacing());
    }

    public boolean isTargetPresent() {
        return this.targetPresent;
    }

    public void setTargetPresent(boolean targetPresent) {
        // Skipping unchanged values avoids calling markUpdated on every status poll.
        if (this.targetPresent == targetPresent) {
            return;
        }
        this.targetPresent = targetPresent;
        this.markUpdated();
    }

    public BusInactiveReason getLastReason() {
        return lastReason;
    }

    public void setLastReason(BusInactiveReason lastReason) {
        BusInactiveReason resolved = lastReason == null ? BusInactiveReason.NO_NETWORK : lastReason;
        if (this.lastReason == resolved) {
            return;
        }
        this.lastReason = resolved;
        this.markUpdated();
    }

    public int getTransferCap() {
        return transferCap;
    }

    public boolean isExportEverything() {
        return exportEverything;
    }

    public void toggleExportEverything() {
        this.exportEverything = !this.exportEverything;
        this.markUpdated();
    }

    public void changeTransferCap(int stepDelta) {
        // If the current cap matches no step, the search starts from index 0. The setters keep
        // that from happening.
        int currentIndex = 0;
        for (int i = 0; i < TRANSFER_CAP_STEPS.length; i++) {
            if (TRANSFER_CAP_STEPS[i] == this.transferCap) {
                currentIndex = i;
                break;
            }
        }
        // Moves along the step table and stops at either end. For example, from 64 (index 5): +1
        // gives 128, +10 is clamped to index 7 and gives 256, and -9 is clamped to index 0 and
        // gives 1.
        int nextIndex = Math.max(0, Math.min(TRANSFER_CAP_STEPS.length - 1, currentIndex + stepDelta));
        setTransferCap(TRANSFER_CAP_STEPS[nextIndex]);
    }

    public void setTransferCap(int transferCap) {
        // Rounds down to the nearest allowed step, so setting 100 stores 64.
        int resolved = clampTransferCap(transferCap);
        if (this.transferCap == resolved) {
            return;
        }
        this.transferCap = resolved;
        this.markUpdated();
    }

    @Override
    public boolean isConnectionDisabled(class_2350 direction) {
        return direction != null && this.disabledConnections.contains(direction);
    }

    @Override
    public void setConnectionDisabled(class_2350 direction, boolean disabled) {
        // The facing side always stays connected, and a null direction is ignored. Both cases
        // return before markUpdated.
        if (direction == null || direction == getFacing()) {
            return;
        }
        if (disabled) {
            this.disabledConnections.add(direction);
        } else {
            this.disabledConnections.remove(direction);
        }
        this.markUpdated();
        // Network refreshes run only when a world is set and method_8608 is false. Otherwise only
        // the stored set changes.
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            // Cables next to this position re-evaluate their links so the toggle takes effect
            // straight away.
            PokeNetNetworkHelper.refreshCableNeighborhood(this.field_11863, this.field_11867);
            // If the bus resolves to an interface, the terminals attached to it are refreshed too.
            PokeNetNetworkHelper.resolveInterfacePos(this.field_11863, this.field_11867)
                    .ifPresent(interfacePos -> PokeNetNetworkHelper.refreshConnectedTerminals(this.field_11863, interfacePos));
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11014(tag, registryLookup);
        // Enum values are stored as ordinals and decoded by each enum's fromOrdinal, so reordering
        // an enum changes how older saved data loads.
        this.kind = BusKind.fromOrdinal(tag.method_10550(KIND_KEY));
        this.priority = Math.max(0, Math.min(9, tag.method_10550(PRIORITY_KEY)));
        this.redstoneMode = BusRedstoneMode.fromOrdinal(tag.method_10550(REDSTONE_MODE_KEY));
        this.filterMode = BusFilterListMode.fromOrdinal(tag.method_10550(FILTER_MODE_KEY));
        this.importMode = ImportTransferMode.fromOrdinal(tag.method_10550(IMPORT_MODE_KEY));
        this.exportMode = ExportTransferMode.fromOrdinal(tag.method_10550(EXPORT_MODE_KEY));
        // Rules at their defaults are not written, so every slot missing from the tag loads as a
        // default rule.
        this.rules.clear();
        // Clearing and then refilling means slots from an earlier load never leak into this one.
        ensureRuleCapacity();
        class_2499 ruleList = tag.method_10554(RULES_KEY, 10);
        for (class_2520 element : ruleList) {
            class_2487 ruleTag = (class_2487) element;
            int index = ruleTag.method_10550(RULE_INDEX_KEY);
            // Entries with an index outside 0..35 are dropped instead of growing the list.
            if (index < 0 || index >= RULE_CAPACITY) {
                continue;
            }
            this.rules.set(index, BusFilterRule.fromNbt(ruleTag, registryLookup));
        }
        this.disabledConnections.clear();
        // One bit per direction, indexed by ordinal
        int disabledMask = tag.method_10550(DISABLED_CONNECTIONS_KEY);
        for (class_2350 direction : class_2350.values()) {
            // For example, a mask of 9 sets bits 0 and 3, so the directions with ordinals 0 and 3
            // are disabled.
            if ((disabledMask & (1 << direction.ordinal())) != 0) {
                this.disabledConnections.add(direction);
            }
        }
        this.targetPresent = tag.method_10577(TARGET_PRESENT_KEY);
        this.lastReason = BusInactiveReason.fromOrdinal(tag.method_10550(LAST_REASON_KEY));
        // A missing or zero cap reads as 0 and is clamped up to 1. An oversized stored value such
        // as 1000 is clamped to 256.
        this.transferCap = clampTransferCap(tag.method_10550(TRANSFER_CAP_KEY));
        this.exportEverything = tag.method_10577(EXPORT_EVERYTHING_KEY);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registryLookup) {
        super.method_11007(tag, registryLookup);
        tag.method_10569(KIND_KEY, this.kind.ordinal());
        tag.method_10569(PRIORITY_KEY, this.priority);
        tag.method_10569(REDSTONE_MODE_KEY, this.redstoneMode.ordinal());
        tag.method_10569(FILTER_MODE_KEY, this.filterMode.ordinal());
        tag.method_10569(IMPORT_MODE_KEY, this.importMode.ordinal());
        tag.method_10569(EXPORT_MODE_KEY, this.exportMode.ordinal());
        ensureRuleCapacity();
        class_2499 ruleList = new class_2499();
        for (int index = 0; index < RULE_CAPACITY; index++) {
            BusFilterRule rule = this.rules.get(index);
            // Rules still at their defaults are not written
            if (!rule.isConfigured() && rule.targetAmount() == 1 && !rule.matchComponents()) {
                continue;
            }
            class_2487 ruleTag = rule.writeNbt(registryLookup);
            // The slot index is stored with each rule because skipped default slots leave gaps in
            // the list.
            ruleTag.method_10569(RULE_INDEX_KEY, index);
            ruleList.add(ruleTag);
        }
        tag.method_10566(RULES_KEY, ruleList);
        int disabledMask = 0;
        for (class_2350 direction : this.disabledConnections) {
            // This is the inverse of the loop in the tag reader, so a write followed by a read
            // restores the same set.
            disabledMask |= 1 << direction.ordinal();
        }
        tag.method_10569(DISABLED_CONNECTIONS_KEY, disabledMask);
        tag.method_10556(TARGET_PRESENT_KEY, this.targetPresent);
        tag.method_10569(LAST_REASON_KEY, this.lastReason.ordinal());
        tag.method_10569(TRANSFER_CAP_KEY, this.transferCap);
        tag.method_10556(EXPORT_EVERYTHING_KEY, this.exportEverything);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471(this.kind.screenTranslationKey());
    }

    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new PokeNetBusScreenHandler(syncId, playerInventory, this.field_11867, this.kind);
    }

    @Override
    public BusScreenOpeningData getScreenOpeningData(class_3222 player) {
        return new BusScreenOpeningData(this.field_11867, this.kind.ordinal());
    }

    private void ensureRuleCapacity() {
        // Only appends default rules and never trims, so existing slots keep their contents.
        while (this.rules.size() < RULE_CAPACITY) {
            this.rules.add(new BusFilterRule());
        }
    }

    private static int clampTransferCap(int transferCap) {
        // Keeps the largest step that does not exceed the input. For example, 40 gives 32, 64
        // gives 64, and any value below 1 gives the smallest step, 1.
        int resolved = TRANSFER_CAP_STEPS[0];
        for (int step : TRANSFER_CAP_STEPS) {
            if (transferCap >= step) {
                resolved = step;
            }
        }
        return resolved;
    }
}

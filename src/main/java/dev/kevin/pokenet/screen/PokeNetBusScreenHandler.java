/*
 * Drives the screen for an import or export bus: it reads the PokeNetBusBlockEntity at busPos,
 * applies player actions to it and sends the result back as a BusSnapshotPayload. handleAction
 * changes the bus only for a class_3222 player who has BUILD_ACCESS and only while a bus block
 * entity still sits at busPos. After any such change it calls refreshSnapshot, which rebuilds the
 * payload from evaluateStatus and the bus's settings, stores it in snapshot and sends it to that
 * player. applySnapshot is the receiving side: it replaces snapshot and kind only when the
 * payload's syncId equals this handler's field_7763. The constructor places 36 player inventory
 * slots below the bus controls.
 */
package dev.kevin.pokenet.screen;

import dev.kevin.pokenet.automation.BusFilterRule;
import dev.kevin.pokenet.automation.BusFilterRuleKind;
import dev.kevin.pokenet.automation.BusInactiveReason;
import dev.kevin.pokenet.automation.BusKind;
import dev.kevin.pokenet.automation.BusStatusSnapshot;
import dev.kevin.pokenet.automation.PokeNetAutomationService;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.network.BusActionPayload;
import dev.kevin.pokenet.network.BusSnapshotPayload;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_3222;

public final class PokeNetBusScreenHandler extends class_1703 {
    private final class_2338 busPos;
    private final class_1937 world;
    private final class_1657 player;
    private BusSnapshotPayload snapshot;
    private BusKind kind;

    public PokeNetBusScreenHandler(int syncId, class_1661 playerInventory, BusScreenOpeningData openingData) {
        this(syncId, playerInventory, openingData.busPos(), BusKind.fromOrdinal(openingData.kindOrdinal()));
    }

    public PokeNetBusScreenHandler(int syncId, class_1661 playerInventory, class_2338 busPos, BusKind kind) {
        super(kind == BusKind.EXPORT ? ModScreenHandlers.POKENET_EXPORT_BUS : ModScreenHandlers.POKENET_IMPORT_BUS, syncId);
        // Default so getSnapshot never returns null before the first payload arrives; the 64 is
        // the ninth argument, which refreshSnapshot fills with bus.getTransferCap().
        this.snapshot = new BusSnapshotPayload(0, 0, false, false, 0, 0, 0, 0, 64, false, 0, 0, 0, 0, 0, List.of());
        this.busPos = busPos;
        this.kind = kind;
        // world and player both come from the inventory's field_7546, so every later lookup uses
        // the opening player's world.
        this.world = playerInventory.field_7546.method_37908();
        this.player = playerInventory.field_7546;

        int baseY = 196;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory rows use indices 9 to 35 at x = 15 + column*18 and y = 196 +
                // row*18; for example, row 2, column 8 gives index 35 at (159, 232).
                int index = column + row * 9 + 9;
                this.method_7621(new class_1735(playerInventory, index, 15 + column * 18, baseY + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 sit at y 254, which is 22 below the last main row at 232.
            this.method_7621(new class_1735(playerInventory, column, 15 + column * 18, baseY + 58));
        }

        this.refreshSnapshot();
    }

    public class_2338 getBusPos() {
        return this.busPos;
    }

    public BusSnapshotPayload getSnapshot() {
        return this.snapshot;
    }

    public BusKind getKind() {
        return this.kind;
    }

    public void applySnapshot(BusSnapshotPayload payload) {
        // A payload with a different syncId belongs to another handler instance and is dropped.
        if (payload.syncId() != this.field_7763) {
            return;
        }
        this.snapshot = payload;
        // kind follows the payload, so it can differ from the kind chosen in the constructor,
        // while the handler type passed to super stays the same.
        this.kind = BusKind.fromOrdinal(payload.kindOrdinal());
    }

    /**
     * If the player, block entity or permission check fails, it returns without changing or
     * resending anything. intValue is added to priority as a delta, passed straight to
     * changeTransferCap and clamped for the target amount; stringValue is read only by
     * SET_RULE_TAG.
     */
    public void handleAction(BusActionPayload.ActionKind actionKind, int ruleIndex, int intValue, String stringValue) {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!(this.world.method_8321(this.busPos) instanceof PokeNetBusBlockEntity bus)) {
            return;
        }
        if (!PokeNetNetworkHelper.hasPermission(this.world, this.busPos, serverPlayer.method_5667(), NetworkPermission.BUILD_ACCESS)) {
            return;
        }

        switch (actionKind) {
            case CYCLE_REDSTONE -> bus.setRedstoneMode(bus.getRedstoneMode().next());
            case CYCLE_FILTER_MODE -> {
                // An export bus uses this action to toggle export-everything instead of cycling
                // its filter mode.
                if (bus.getKind() == BusKind.EXPORT) {
                    bus.toggleExportEverything();
                } else {
                    bus.setFilterMode(bus.getFilterMode().next());
                }
            }
            // The priority is not clamped here: priority 5 with intValue -10 becomes -5.
            case CHANGE_PRIORITY -> bus.setPriority(bus.getPriority() + intValue);
            case CHANGE_TRANSFER_CAP -> bus.changeTransferCap(intValue);
            case SET_RULE_FROM_CURSOR -> setRuleFromCursor(bus, ruleIndex);
            case CLEAR_RULE -> {
                // Each rule edit reads the rule at ruleIndex, changes it and passes it back
                // through setRule.
                BusFilterRule rule = bus.getRule(ruleIndex);
                rule.clear();
                bus.setRule(ruleIndex, rule);
            }
            case CYCLE_RULE_KIND -> {
                BusFilterRule rule = bus.getRule(ruleIndex);
                rule.setKind(rule.kind().next());
                bus.setRule(ruleIndex, rule);
            }
            case TOGGLE_MATCH_COMPONENTS -> {
                BusFilterRule rule = bus.getRule(ruleIndex);
                rule.setMatchComponents(!rule.matchComponents());
                bus.setRule(ruleIndex, rule);
            }
            case SET_RULE_TAG -> {
                BusFilterRule rule = bus.getRule(ruleIndex);
                rule.setKind(BusFilterRuleKind.TAG);
                rule.setTagId(stringValue);
                bus.setRule(ruleIndex, rule);
            }
            case SET_RULE_TARGET_AMOUNT -> {
                BusFilterRule rule = bus.getRule(ruleIndex);
                // Target amounts below 1 become 1: an intValue of 0 or -3 stores 1.
                rule.setTargetAmount(Math.max(1, intValue));
                bus.setRule(ruleIndex, rule);
            }
            default -> {
            }
        }
        // Also runs after an unhandled action kind, so the client still receives a fresh snapshot.
        this.refreshSnapshot();
    }

    @Override
    public void method_34252() {
        super.method_34252();
        // The constructor's snapshot reaches the client before its screen opens, so it is sent again.
        this.refreshSnapshot();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // The screen stays valid only while the bus exists, the player keeps BUILD_ACCESS and
        // method_5649 to the block's centre (+0.5 on each axis) is at most 64.0.
        if (!(this.world.method_8321(this.busPos) instanceof PokeNetBusBlockEntity)) {
            return false;
        }
        if (!PokeNetNetworkHelper.hasPermission(this.world, this.busPos, player.method_5667(), NetworkPermission.BUILD_ACCESS)) {
            return false;
        }
        return player.method_5649(this.busPos.method_10263() + 0.5, this.busPos.method_10264() + 0.5, this.busPos.method_10260() + 0.5) <= 64.0;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Returns class_1799.field_8037 for every slot and moves nothing.
        return class_1799.field_8037;
    }

    private void setRuleFromCursor(PokeNetBusBlockEntity bus, int ruleIndex) {
        class_1799 cursorStack = this.method_34255();
        // When the stack from method_34255 reports method_7960, the rule is left as it is;
        // otherwise it becomes an ITEM rule with that stack as its sample.
        if (cursorStack.method_7960()) {
            return;
        }
        BusFilterRule rule = bus.getRule(ruleIndex);
        rule.setKind(BusFilterRuleKind.ITEM);
        rule.setItemSample(cursorStack);
        bus.setRule(ruleIndex, rule);
    }

    public void refreshSnapshot() {
        if (!(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!(this.world.method_8321(this.busPos) instanceof PokeNetBusBlockEntity bus)) {
            return;
        }

        BusStatusSnapshot status = PokeNetAutomationService.evaluateStatus(this.world, bus);
        // RULE_CAPACITY is only a starting capacity. Every rule from getRules is sent, each tagged
        // with its list index.
        List<BusSnapshotPayload.RuleData> rules = new ArrayList<>(PokeNetBusBlockEntity.RULE_CAPACITY);
        List<BusFilterRule> currentRules = bus.getRules();
        for (int index = 0; index < currentRules.size(); index++) {
            BusFilterRule rule = currentRules.get(index);
            rules.add(new BusSnapshotPayload.RuleData(
                index,
                rule.kind().ordinal(),
                this.ruleItemData(rule),
                rule.tagId(),
                rule.matchComponents(),
                rule.targetAmount()
            ));
        }

        // The payload is stored before sending, so getSnapshot on this side matches what the
        // player was sent.
        this.snapshot = new BusSnapshotPayload(
            this.field_7763,
            bus.getKind().ordinal(),
            status.networkActive(),
            status.targetPresent(),
            // NO_MATCH comes only from the ticker's last cycle, kept as the bus's last reason.
            (status.active() && bus.getLastReason() == BusInactiveReason.NO_MATCH ? BusInactiveReason.NO_MATCH : status.reason()).ordinal(),
            status.activeSpeedModules(),
            status.totalSpeed(),
            status.itemBudgetPerCycle(),
            bus.getTransferCap(),
            bus.isExportEverything(),
            bus.getPriority(),
            bus.getRedstoneMode().ordinal(),
            bus.getFilterMode().ordinal(),
            bus.getImportMode().ordinal(),
            bus.getExportMode().ordinal(),
            rules
        );
        ServerPlayNetworking.send(serverPlayer, this.snapshot);
    }

    private class_2487 ruleItemData(BusFilterRule rule) {
        // A sample that reports method_7960 is sent as null item data.
        if (rule.itemSample().method_7960()) {
            return null;
        }
        // The sample is encoded after method_46651(1) with the world's registries from
        // method_30349; any result other than a class_2487 is sent as null.
        class_2520 encoded = rule.itemSample().method_46651(1).method_57358(this.world.method_30349());
        return encoded instanceof class_2487 compound ? compound : null;
    }
}

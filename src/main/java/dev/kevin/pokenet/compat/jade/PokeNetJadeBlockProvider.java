/*
 * Builds the Jade tooltip for PokeNet blocks. Every block first gets an owner line and a
 * network-active line, and then the block entity's type picks at most one further section. Bus
 * entities add redstone mode, priority, target presence and a status from
 * PokeNetAutomationService. Module entities add worker, worker owner and role, plus a bonus line
 * for wireless-link and speed roles. Interface entities add module, storage, wireless and trust
 * summaries and an icon row of stored items, while terminal entities add unlocked features.
 * Private helpers turn enums and empty values into display text, and addLine makes each string one
 * tooltip line.
 */
package dev.kevin.pokenet.compat.jade;

import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.kevin.pokenet.automation.BusInactiveReason;
import dev.kevin.pokenet.automation.BusRedstoneMode;
import dev.kevin.pokenet.automation.BusStatusSnapshot;
import dev.kevin.pokenet.automation.PokeNetAutomationService;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetTerminalBlockEntity;
import dev.kevin.pokenet.module.ModuleEffectResolver;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

/**
 * Holds no state; the Jade plugin registers this one INSTANCE for every PokeNet block class it
 * covers.
 */
public enum PokeNetJadeBlockProvider implements IBlockComponentProvider {
    INSTANCE;

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        boolean networkActive = PokeNetNetworkHelper.isNetworkActive(accessor.getLevel(), accessor.getPosition());
        // These two lines come before any type check, so a block whose entity matches none of the
        // types below, or that has no entity, shows only them.
        addLine(tooltip, "Owner: " + PokeNetNetworkHelper.resolveOwnerName(accessor.getLevel(), accessor.getPosition()));
        addLine(tooltip, "Network: " + (networkActive ? "Active" : "Inactive"));

        if (accessor.getBlockEntity() instanceof PokeNetBusBlockEntity bus) {
            // The snapshot is evaluated afresh on each tooltip call and supplies both the target
            // line and the status line.
            BusStatusSnapshot status = PokeNetAutomationService.evaluateStatus(accessor.getLevel(), bus);
            addLine(tooltip, "Redstone: " + redstoneLabel(bus.getRedstoneMode()));
            addLine(tooltip, "Priority: " + bus.getPriority());
            addLine(tooltip, "Target: " + (status.targetPresent() ? "Present" : "Missing"));
            addLine(tooltip, "Status: " + busStatusLabel(status.reason()));
            // Returning here keeps the later type sections from appending to a bus tooltip.
            return;
        }

        if (accessor.getBlockEntity() instanceof PokeNetModuleBlockEntity module) {
            addLine(tooltip, "Worker: " + workerName(module));
            addLine(tooltip, "Worker Owner: " + workerOwnerName(module));
            addLine(tooltip, "Module: " + moduleLabel(module));
            // Only these two roles show a numeric bonus; every other role ends after the module
            // label.
            if (module.getRole() == ModuleRole.WIRELESS_LINK) {
                long contribution = ModuleEffectResolver.wirelessRangeContribution(module.getRole(), module.getAssignedPokemon());
                // A contribution of zero or less reads "Offline", while a contribution of 8 reads
                // "+8".
                addLine(tooltip, "Wireless Range: " + (contribution > 0L ? "+" + contribution : "Offline"));
            } else if (module.getRole() == ModuleRole.SPEED) {
                int contribution = ModuleEffectResolver.speedContribution(module.getRole(), module.getAssignedPokemon());
                addLine(tooltip, "Speed: " + (contribution > 0 ? "+" + contribution : "Offline"));
            }
            return;
        }

        if (accessor.getBlockEntity() instanceof PokeInterfaceBlockEntity interfaceBlockEntity) {
            // The profile is computed once and only fed to the wireless summary below.
            PokeNetNetworkHelper.WirelessAccessProfile wirelessProfile = PokeNetNetworkHelper.computeWirelessAccessProfile(accessor.getLevel(), accessor.getPosition());
            addLine(tooltip, "Modules: " + PokeNetNetworkHelper.formatModuleSummary(accessor.getLevel(), accessor.getPosition()));
            // Used slots are shown over network capacity, for example "Storage: 12/30".
            addLine(tooltip, "Storage: " + PokeNetNetworkHelper.getUsedSlots(accessor.getLevel(), accessor.getPosition()) + "/" + PokeNetNetworkHelper.getNetworkCapacity(accessor.getLevel(), accessor.getPosition()));
            addLine(tooltip, "Wireless: " + PokeNetNetworkHelper.formatWirelessSummary(wirelessProfile));
            // The status line appears only when the network is over capacity and is omitted
            // otherwise.
            if (PokeNetNetworkHelper.isOverCapacity(accessor.getLevel(), accessor.getPosition())) {
                addLine(tooltip, "Status: Over Capacity");
            }
            addLine(tooltip, "Trusted Players: " + interfaceBlockEntity.getPermissionEntries().size());
            addLine(tooltip, "Connected Blocks: " + PokeNetNetworkHelper.connectedBlockCount(accessor.getLevel(), accessor.getPosition()));
            // The item preview goes last, so its icon row sits below all the text lines.
            addStoredItemPreview(tooltip, interfaceBlockEntity);
            return;
        }

        if (accessor.getBlockEntity() instanceof PokeNetTerminalBlockEntity) {
            addLine(tooltip, "Features: " + PokeNetNetworkHelper.formatUnlockedFeatures(accessor.getLevel(), accessor.getPosition()));
        }
    }

    @Override
    public class_2960 getUid() {
        // The id pokenet:block_info is the key Jade uses for this provider.
        return class_2960.method_60655("pokenet", "block_info");
    }

    private String workerName(PokeNetModuleBlockEntity module) {
        Pokemon pokemon = module.getAssignedPokemon();
        // A module with no assigned Pokemon shows "Empty".
        return pokemon == null ? "Empty" : pokemon.getDisplayName(true).getString();
    }

    private String workerOwnerName(PokeNetModuleBlockEntity module) {
        // An empty or whitespace-only owner name is shown as "None".
        return module.getWorkerOwnerName().isBlank() ? "None" : module.getWorkerOwnerName();
    }

    /**
     * The five listed roles get a readable name with an Active or Inactive suffix from isActive;
     * any other role falls back to its bare constant name with no state.
     */
    private String moduleLabel(PokeNetModuleBlockEntity module) {
        return switch (module.getRole()) {
            case CRAFTING -> module.isActive() ? "Crafting (Active)" : "Crafting (Inactive)";
            case PC -> module.isActive() ? "PC (Active)" : "PC (Inactive)";
            case CAPACITY -> module.isActive() ? "Capacity (Active)" : "Capacity (Inactive)";
            case WIRELESS_LINK -> module.isActive() ? "Wireless Link (Active)" : "Wireless Link (Inactive)";
            case SPEED -> module.isActive() ? "Speed (Active)" : "Speed (Inactive)";
            default -> module.getRole().name();
        };
    }

    /**
     * There is no default branch, so this switch expression must name every BusRedstoneMode
     * constant, and a new mode has to be added here.
     */
    private String redstoneLabel(BusRedstoneMode mode) {
        return switch (mode) {
            case ALWAYS -> "Always";
            case WITH_SIGNAL -> "With Signal";
            case WITHOUT_SIGNAL -> "Without Signal";
        };
    }

    /**
     * This switch also has no default, so every BusInactiveReason needs a case; note that
     * NO_NETWORK is worded as a missing interface.
     */
    private String busStatusLabel(BusInactiveReason reason) {
        return switch (reason) {
            case ACTIVE -> "Active";
            case NO_NETWORK -> "No Interface";
            case NO_SPEED -> "No Speed Module";
            case REDSTONE_DISABLED -> "Redstone Disabled";
            case NO_TARGET -> "No Target";
            case NO_FILTERS -> "No Filters";
            case NO_MATCH -> "No Match";
        };
    }

    private void addLine(ITooltip tooltip, String value) {
        tooltip.add(class_2561.method_43470(value));
    }

    /**
     * The preview shows at most the first five stored entries as item icons, and an empty store
     * adds nothing at all.
     */
    private void addStoredItemPreview(ITooltip tooltip, PokeInterfaceBlockEntity interfaceBlockEntity) {
        List<PokeInterfaceBlockEntity.StoredItemEntry> entries = interfaceBlockEntity.getEntries();
        if (entries.isEmpty()) {
            return;
        }

        IElementHelper helper = IElementHelper.get();
        List<IElement> row = new ArrayList<>();
        // With 8 entries, five icons are drawn and "+3 more" follows; with 3 entries, all three
        // are drawn and no extra line appears.
        int previewCount = Math.min(5, entries.size());
        for (int index = 0; index < previewCount; index++) {
            PokeInterfaceBlockEntity.StoredItemEntry entry = entries.get(index);
            class_1799 previewStack = entry.sampleStack();
            // A count overlay is drawn only for counts above one, so single items show a bare
            // icon.
            String overlay = entry.count() > 1 ? Integer.toString(entry.count()) : "";
            row.add(helper.item(previewStack, 1.0F, overlay));
        }
        // The whole list of icons is added as one tooltip row.
        tooltip.add(row);
        if (entries.size() > previewCount) {
            addLine(tooltip, "+" + (entries.size() - previewCount) + " more");
        }
    }
}

// Stand-in for Fabric API's ItemStorage: SIDED finds a Storage over the inventory block entity at a position (any side); inserts stack onto matching slots first, then empty ones.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2350;

public final class ItemStorage {
    /**
     * The side is ignored and every slot of any inventory block entity is open; Fabric API honours
     * a sided inventory's slots and its insert and extract checks for the given side.
     */
    public static final BlockApiLookup<Storage<ItemVariant>, class_2350> SIDED = new BlockApiLookup<>((world, pos, side) ->
            world.method_8321(pos) instanceof class_1263 inventory ? new InventoryStorage(inventory) : null);

    private ItemStorage() {
    }

    private record InventoryStorage(class_1263 inventory) implements Storage<ItemVariant> {
        @Override
        public long insert(ItemVariant resource, long maxAmount, Transaction transaction) {
            if (resource.isBlank() || maxAmount <= 0) {
                return 0;
            }
            // The slot limit is only the item's maximum stack size; Fabric API also applies the
            // inventory's per-stack maximum and its slot validity check.
            int limit = resource.toStack(1).method_7914();
            long inserted = 0;
            for (boolean stacking : new boolean[] {true, false}) {
                for (int slot = 0; slot < inventory.method_5439() && inserted < maxAmount; slot++) {
                    class_1799 current = inventory.method_5438(slot);
                    if (stacking ? !resource.standInMatches(current) : !current.method_7960()) {
                        continue;
                    }
                    int present = stacking ? current.method_7947() : 0;
                    int added = (int) Math.min(limit - present, maxAmount - inserted);
                    if (added > 0) {
                        set(slot, resource.toStack(present + added), transaction);
                        inserted += added;
                    }
                }
            }
            return inserted;
        }

        @Override
        public Iterable<StorageView<ItemVariant>> nonEmptyViews() {
            List<StorageView<ItemVariant>> views = new ArrayList<>();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                if (!inventory.method_5438(slot).method_7960()) {
                    views.add(new SlotView(this, slot));
                }
            }
            return views;
        }

        private void set(int slot, class_1799 stack, Transaction transaction) {
            class_1799 before = inventory.method_5438(slot).method_7972();
            transaction.standInRecord(() -> inventory.method_5447(slot, before), inventory::method_5431);
            inventory.method_5447(slot, stack);
        }
    }

    private record SlotView(InventoryStorage storage, int slot) implements StorageView<ItemVariant> {
        @Override
        public long extract(ItemVariant resource, long maxAmount, Transaction transaction) {
            class_1799 current = storage.inventory().method_5438(slot);
            if (maxAmount <= 0 || resource.isBlank() || !resource.standInMatches(current)) {
                return 0;
            }
            int taken = (int) Math.min(current.method_7947(), maxAmount);
            storage.set(slot, taken == current.method_7947() ? class_1799.field_8037 : current.method_46651(current.method_7947() - taken), transaction);
            return taken;
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(storage.inventory().method_5438(slot));
        }

        @Override
        public long getAmount() {
            class_1799 current = storage.inventory().method_5438(slot);
            return current.method_7960() ? 0 : current.method_7947();
        }
    }
}

// Stand-in for Fabric API's ItemVariant: an item with its components, without a count.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.class_1799;

public final class ItemVariant {
    private static final ItemVariant BLANK = new ItemVariant(class_1799.field_8037);

    private final class_1799 sample;

    private ItemVariant(class_1799 sample) {
        this.sample = sample;
    }

    public static ItemVariant of(class_1799 stack) {
        return stack.method_7960() ? BLANK : new ItemVariant(stack.method_46651(1));
    }

    public boolean isBlank() {
        return sample.method_7960();
    }

    public class_1799 toStack(int count) {
        return isBlank() || count <= 0 ? class_1799.field_8037 : sample.method_46651(count);
    }

    public boolean standInMatches(class_1799 stack) {
        return isBlank() ? stack.method_7960() : !stack.method_7960() && class_1799.method_31577(sample, stack);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemVariant variant && standInMatches(variant.sample);
    }

    @Override
    public int hashCode() {
        return isBlank() ? 0 : sample.method_7909().hashCode();
    }
}

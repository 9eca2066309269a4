// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with one value per property; states are shared objects.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.standInType().cast(value);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.standInValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.field_10647.standInLookup(changed);
    }

    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    /**
     * Only subclasses of class_2237 count as having a block entity here, whereas Minecraft checks
     * for its BlockEntityProvider interface.
     */
    public boolean method_31709() {
        return block instanceof class_2237;
    }

    public boolean method_26215() {
        return block == class_2248.STAND_IN_AIR;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("Block{" + (method_26215() ? "minecraft:air" : class_7923.field_41175.method_10221(block)) + "}");
        if (!values.isEmpty()) {
            out.append('[');
            values.forEach((property, value) -> out.append(property.method_11899()).append('=')
                    .append(((class_2769) property).standInName(value)).append(','));
            out.setCharAt(out.length() - 1, ']');
        }
        return out.toString();
    }
}

// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and data components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Each stack holds only the components set on it, starting with none. In Minecraft a new stack
 * starts from its item's default components, so a read through method_57824 gives null here where
 * Minecraft would return the item's default.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    // Saved as a count, then (when not empty) the item id and the components as NBT.
    public static final class_9139<class_9129, class_1799> field_48349 = class_9139.method_56438((stack, buf) -> {
        // This wire form differs from Minecraft's, which sends the item by its registry number and
        // the components through their own packet codecs. Here the count goes first, then the id
        // as a string and the components as NBT.
        buf.writeVarInt(stack.method_7947());
        if (!stack.method_7960()) {
            buf.writeString(class_7923.field_41178.method_10221(stack.item).toString());
            buf.writeNbt(stack.componentsNbt());
        }
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) {
            return field_8037;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(buf.readString())), count);
        stack.readComponents((class_2487) buf.readNbt());
        return stack;
    });

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        this.count += amount;
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    public int method_7914() {
        return method_7909().method_7882();
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        components.forEach(copy.components::put);
        return copy;
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    public class_2561 method_7964() {
        return method_7909().method_7864(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    public Stream<class_6862<class_1792>> method_40133() {
        return class_7923.field_41178.standInTagsOf(method_7909());
    }

    public boolean method_7951(class_2680 state) {
        return method_7909().method_7856(state);
    }

    // Crafting side effects (statistics) are not kept by the stand-in.
    public void method_7982(class_1937 world, class_1657 player, int amount) {
    }

    private class_2487 componentsNbt() {
        class_2487 nbt = new class_2487();
        components.forEach((type, value) -> nbt.method_10566(class_7923.field_49658.method_10221(type).toString(), type.standInToNbt(value)));
        return nbt;
    }

    private void readComponents(class_2487 nbt) {
        for (class_9331<?> type : class_7923.field_49658) {
            String key = class_7923.field_49658.method_10221(type).toString();
            if (nbt.method_10545(key)) {
                components.put(type, type.standInFromNbt(nbt.method_10580(key)));
            }
        }
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        if (!components.isEmpty()) {
            nbt.method_10566("components", componentsNbt());
        }
        return nbt;
    }

    public class_2520 method_57375(class_7225.class_7874 registries) {
        return method_7960() ? new class_2487() : method_57358(registries);
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null) {
            return field_8037;
        }
        class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        stack.readComponents(nbt.method_10562("components"));
        return stack;
    }

    /**
     * Minecraft's version gives only the count and the item, such as "1 minecraft:chest". This one
     * also adds the components as NBT whenever the stack has any.
     */
    @Override
    public String toString() {
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + componentsNbt());
    }
}

// Stand-in for Minecraft's EnumProperty (intermediary class_2754): a block-state property over (some) constants of an enum.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    List<T> standInValues() {
        return values;
    }

    @Override
    String standInName(T value) {
        return value.method_15434();
    }
}

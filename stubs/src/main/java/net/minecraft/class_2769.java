// Stand-in for Minecraft's Property (intermediary class_2769): a named block-state property with a fixed list of values.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String method_11899() {
        return name;
    }

    abstract List<T> standInValues();

    abstract String standInName(T value);

    Class<T> standInType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}

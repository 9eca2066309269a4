// Stand-in for Minecraft's NbtList (intermediary class_2499): an ordered list of NBT tags.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only get, size and add are overridden, so set, remove and clear throw
 * UnsupportedOperationException here, while Minecraft's list supports them.
 */
public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public byte standInElementType() {
        return elements.isEmpty() ? 0 : elements.getFirst().method_10711();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!elements.isEmpty() && element.method_10711() != standInElementType()) {
            throw new UnsupportedOperationException("NbtList holds one element type");
        }
        elements.add(index, element);
    }

    public byte method_10711() {
        return LIST;
    }

    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : elements) copy.add(e.method_10707());
        return copy;
    }

    public void standInWrite(DataOutput out) throws IOException {
        out.writeByte(standInElementType());
        out.writeInt(size());
        for (class_2520 e : elements) e.standInWrite(out);
    }
}

// Stand-in for Minecraft's CraftingRecipeInput (intermediary class_9694): a grid of stacks trimmed to its filled area.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_9694 {
    private final int width;
    private final int height;
    private final List<class_1799> stacks;

    private class_9694(int width, int height, List<class_1799> stacks) {
        this.width = width;
        this.height = height;
        this.stacks = stacks;
    }

    // Trims empty rows and columns around the filled part of a width x height grid.
    public static class_9694 method_59986(int width, int height, List<class_1799> grid) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                if (!grid.get(column + row * width).method_7960()) {
                    left = Math.min(left, column);
                    right = Math.max(right, column);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                }
            }
        }
        List<class_1799> trimmed = new ArrayList<>();
        for (int row = top; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                trimmed.add(grid.get(column + row * width));
            }
        }
        return new class_9694(Math.max(0, right - left + 1), Math.max(0, bottom - top + 1), trimmed);
    }

    public class_1799 method_59985(int column, int row) {
        return this.stacks.get(column + row * this.width);
    }

    public class_1799 method_59984(int index) {
        return this.stacks.get(index);
    }

    public int method_59983() {
        return this.stacks.size();
    }

    public int method_59991() {
        return this.width;
    }

    public int method_59992() {
        return this.height;
    }

    public boolean method_59987() {
        return this.stacks.stream().allMatch(class_1799::method_7960);
    }
}

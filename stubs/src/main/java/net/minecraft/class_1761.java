// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab and its listed stacks (its name and
// icon are not kept: nothing shows them).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_7914 entryCollector;

    private class_1761(class_7914 entryCollector) {
        this.entryCollector = entryCollector;
    }

    // Runs the entry collector again and returns the stacks it listed, in order.
    public List<class_1799> method_47313() {
        List<class_1799> stacks = new ArrayList<>();
        entryCollector.accept(new class_8128(), stacks::add);
        return stacks;
    }

    // Stand-in for ItemGroup.Builder.
    public static class class_7913 {
        private class_7914 entryCollector = (context, entries) -> { };

        public class_7913 method_47320(Supplier<class_1799> icon) {
            return this;
        }

        public class_7913 method_47321(class_2561 displayName) {
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(entryCollector);
        }
    }

    // Stand-in for ItemGroup.EntryCollector.
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    // Stand-in for ItemGroup.Entries.
    public interface class_7704 {
        void method_45420(class_1799 stack);

        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }

    // Stand-in for ItemGroup.DisplayContext.
    public record class_8128() {
    }
}

// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab with a name, an icon and its listed stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;
    private final List<class_1799> displayStacks = new ArrayList<>();

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    // Runs the entry collector again and returns the stacks it listed, in order.
    public List<class_1799> method_47313() {
        displayStacks.clear();
        entryCollector.accept(new class_8128(), stack -> displayStacks.add(stack));
        return displayStacks;
    }

    // Stand-in for ItemGroup.Builder.
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> { };

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entryCollector);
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

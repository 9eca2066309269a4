// Stand-in for Minecraft's BlockEntityRendererFactories (intermediary class_5616): the renderer factory per
// block entity type; standInCreate makes a renderer the way the client does on resource reload.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new HashMap<>();

    private class_5616() {
    }

    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_2586> class_827<T> standInCreate(class_2591<T> type) {
        class_5614<T> factory = (class_5614<T>) FACTORIES.get(type);
        return factory == null ? null : factory.method_32143(new class_5614.class_5615());
    }
}

// Stand-in for Minecraft's BlockEntityRendererFactory (intermediary class_5614): makes a renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> method_32143(class_5615 context);

    final class class_5615 {
        public class_5615() {
        }
    }
}

// Stand-in for Jade's IElementHelper: makes tooltip elements; here an item element keeps the stack and text it shows.
package snownee.jade.api.ui;

import net.minecraft.class_1799;

public interface IElementHelper {
    record ItemElement(class_1799 stack, String text) implements IElement {
    }

    static IElementHelper get() {
        return (stack, scale, text) -> new ItemElement(stack, text);
    }

    IElement item(class_1799 stack, float scale, String text);
}

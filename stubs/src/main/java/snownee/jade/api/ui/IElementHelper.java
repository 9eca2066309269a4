// Stand-in for Jade's IElementHelper: makes tooltip elements; here an item element keeps what it shows.
package snownee.jade.api.ui;

import net.minecraft.class_1799;

public interface IElementHelper {
    record ItemElement(class_1799 stack, float scale, String text) implements IElement {
    }

    static IElementHelper get() {
        return ItemElement::new;
    }

    IElement item(class_1799 stack, float scale, String text);
}

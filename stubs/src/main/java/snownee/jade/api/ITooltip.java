// Stand-in for Jade's ITooltip: the lines of a block's tooltip; each add starts a new line that is
// either a text or a row of elements, kept in order so a run can read them.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import snownee.jade.api.ui.IElement;

public final class ITooltip {
    private final List<Object> lines = new ArrayList<>();

    public void add(class_2561 text) {
        lines.add(text);
    }

    public void add(List<IElement> elements) {
        lines.add(List.copyOf(elements));
    }

    public List<Object> getLines() {
        return lines;
    }
}

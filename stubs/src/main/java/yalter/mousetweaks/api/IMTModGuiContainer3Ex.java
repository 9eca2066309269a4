// Stand-in for Mouse Tweaks' IMTModGuiContainer3Ex: what a container screen tells Mouse Tweaks
// about its slots and how Mouse Tweaks clicks them.
package yalter.mousetweaks.api;

import java.util.List;
import net.minecraft.class_1713;
import net.minecraft.class_1735;

public interface IMTModGuiContainer3Ex {
    boolean MT_isMouseTweaksDisabled();

    boolean MT_isWheelTweakDisabled();

    List<class_1735> MT_getSlots();

    class_1735 MT_getSlotUnderMouse(double mouseX, double mouseY);

    boolean MT_isCraftingOutput(class_1735 slot);

    boolean MT_isIgnored(class_1735 slot);

    boolean MT_disableRMBDraggingFunctionality();

    void MT_clickSlot(class_1735 slot, int mouseButton, class_1713 actionType);
}

// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): slots, cursor stack, slot clicks and synced properties.
// One process holds both sides: only the server handler's standInTwin is set (to its client handler,
// by the screen opening), and its method_7623 copies slot stacks, cursor and properties there.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    public final int field_7763;
    @Nullable
    private final class_3917<?> type;
    private final List<class_3919> properties = new ArrayList<>();
    private class_1799 cursorStack = class_1799.field_8037;
    @Nullable
    public class_1703 standInTwin;

    protected class_1703(@Nullable class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() {
        if (this.type == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return this.type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = this.field_7761.size();
        this.field_7761.add(slot);
        return slot;
    }

    protected void method_17360(class_3919 delegate) {
        this.properties.add(delegate);
    }

    public class_1799 method_34255() {
        return this.cursorStack;
    }

    public void method_34254(class_1799 stack) {
        this.cursorStack = stack;
    }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    public void method_7609(class_1263 inventory) {
        this.method_7623();
    }

    // Sends the whole state once the client has opened its screen.
    public void method_34252() {
        this.method_7623();
    }

    // Copies what changed to the client twin (slots by index, cursor, properties by order).
    public void method_7623() {
        class_1703 twin = this.standInTwin;
        if (twin == null) {
            return;
        }
        for (int i = 0; i < this.field_7761.size() && i < twin.field_7761.size(); i++) {
            class_1799 stack = this.field_7761.get(i).method_7677();
            if (!sameStack(stack, twin.field_7761.get(i).method_7677())) {
                twin.field_7761.get(i).method_53512(stack.method_7972());
            }
        }
        if (!sameStack(this.cursorStack, twin.cursorStack)) {
            twin.cursorStack = this.cursorStack.method_7972();
        }
        for (int i = 0; i < this.properties.size() && i < twin.properties.size(); i++) {
            class_3919 from = this.properties.get(i);
            class_3919 to = twin.properties.get(i);
            for (int index = 0; index < from.method_17389() && index < to.method_17389(); index++) {
                to.method_17391(index, from.method_17390(index));
            }
        }
    }

    private static boolean sameStack(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) {
            return a.method_7960() && b.method_7960();
        }
        return a.method_7947() == b.method_7947() && class_1799.method_31577(a, b);
    }

    // Cursor goes back to the player (or is dropped) on the server; the client just clears it.
    public void method_7595(class_1657 player) {
        if (!player.method_37908().method_8608() && !this.cursorStack.method_7960()) {
            class_1799 stack = this.cursorStack;
            player.method_31548().method_7394(stack);
            if (!stack.method_7960()) {
                player.method_7328(stack, false);
            }
        }
        this.cursorStack = class_1799.field_8037;
    }

    // Moves stack into slots [start, end): first onto matching stacks, then into empty slots.
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        // Minecraft merges only stackable items and then puts the rest into just the first fitting
        // empty slot; this stub merges whatever matches and keeps filling further empty slots
        // until the stack is used up.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = this.field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 current = slot.method_7677();
                if (pass == 0 && !current.method_7960() && class_1799.method_31577(stack, current)) {
                    int room = slot.method_7676(current) - current.method_7947();
                    if (room > 0) {
                        int amount = Math.min(room, stack.method_7947());
                        current.method_7933(amount);
                        stack.method_7934(amount);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && current.method_7960() && slot.method_7680(stack)) {
                    int amount = Math.min(slot.method_7676(stack), stack.method_7947());
                    slot.method_7673(stack.method_46651(amount));
                    stack.method_7934(amount);
                    moved = true;
                }
            }
        }
        return moved;
    }

    // A slot click as the client's interaction manager sends it; -999 is outside the window.
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (slotIndex == -999) {
            if (actionType == class_1713.field_7790 && !this.cursorStack.method_7960()) {
                player.method_7328(button == 0 ? this.cursorStack : this.cursorStack.method_46651(1), true);
                if (button == 0) {
                    this.cursorStack = class_1799.field_8037;
                } else {
                    this.cursorStack.method_7934(1);
                }
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= this.field_7761.size()) {
            return;
        }
        class_1735 slot = this.field_7761.get(slotIndex);
        switch (actionType) {
            case field_7790 -> this.pickup(slot, button, player);
            case field_7794 -> {
                if (!slot.method_7674(player)) {
                    return;
                }
                class_1799 moved = this.method_7601(player, slotIndex);
                while (!moved.method_7960() && slot.method_7681() && slot.method_7677().method_7909() == moved.method_7909()) {
                    moved = this.method_7601(player, slotIndex);
                }
            }
            // Drag (quick craft) and double-click (pickup all) clicks do nothing in this stub,
            // whereas Minecraft spreads the cursor stack over the dragged slots or gathers
            // matching stacks onto the cursor.
            default -> {
            }
        }
    }

    private void pickup(class_1735 slot, int button, class_1657 player) {
        class_1799 slotStack = slot.method_7677();
        class_1799 cursor = this.cursorStack;
        if (slotStack.method_7960()) {
            if (!cursor.method_7960() && slot.method_7680(cursor)) {
                int amount = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(cursor));
                slot.method_7673(cursor.method_46651(amount));
                cursor.method_7934(amount);
            }
        } else if (slot.method_7674(player)) {
            if (cursor.method_7960()) {
                int amount = button == 0 ? slotStack.method_7947() : (slotStack.method_7947() + 1) / 2;
                class_1799 taken = slot.method_7671(amount);
                this.cursorStack = taken;
                slot.method_7667(player, taken);
            } else if (slot.method_7680(cursor)) {
                if (class_1799.method_31577(slotStack, cursor)) {
                    int amount = Math.min(button == 0 ? cursor.method_7947() : 1, slot.method_7676(cursor) - slotStack.method_7947());
                    if (amount > 0) {
                        slotStack.method_7933(amount);
                        cursor.method_7934(amount);
                    }
                } else if (cursor.method_7947() <= slot.method_7676(cursor)) {
                    this.cursorStack = slotStack;
                    slot.method_7673(cursor);
                }
            } else if (class_1799.method_31577(slotStack, cursor) && slotStack.method_7947() + cursor.method_7947() <= cursor.method_7914()) {
                class_1799 taken = slot.method_7671(slotStack.method_7947());
                cursor.method_7933(taken.method_7947());
                slot.method_7667(player, taken);
            }
        }
        if (this.cursorStack.method_7960()) {
            this.cursorStack = class_1799.field_8037;
        }
        slot.method_7668();
    }
}

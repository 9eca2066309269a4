// Stand-in for Minecraft's ActionResult (intermediary class_1269): the outcome of using a block or item.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    // Success and consume count as accepted; the host then stops looking for other handlers.
    public boolean method_23665() {
        return this == field_5812 || this == field_21466;
    }
}

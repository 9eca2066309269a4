// Stand-in for Minecraft's TypedActionResult (intermediary class_1271): an action result's resulting value (the held stack);
// nothing in the stand-in asks whether the action succeeded, so that is not kept.
package net.minecraft;

public final class class_1271<T> {
    private final T value;

    private class_1271(T value) {
        this.value = value;
    }

    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(value);
    }

    public static <T> class_1271<T> method_22428(T value) {
        return new class_1271<>(value);
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(value);
    }

    public T method_5466() {
        return value;
    }
}

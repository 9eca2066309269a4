// Stand-in for Minecraft's InvalidIdentifierException (intermediary class_151): thrown for a malformed identifier.
package net.minecraft;

public class class_151 extends RuntimeException {
    public class_151(String message) {
        super(message);
    }
}

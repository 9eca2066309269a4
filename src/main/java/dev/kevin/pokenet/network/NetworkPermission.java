/*
 * Lists four network permissions, each with a distinct power-of-two bit and a short name; since
 * bits never overlap, TERMINAL_ACCESS and BUILD_ACCESS OR together to 5 and each stays testable.
 */
package dev.kevin.pokenet.network;

public enum NetworkPermission {
    TERMINAL_ACCESS(1, "terminal"),
    BREAK_ACCESS(2, "break"),
    BUILD_ACCESS(4, "build"),
    MODULE_ACCESS(8, "module");

    private final int bit;
    private final String shortName;

    NetworkPermission(int bit, String shortName) {
        this.bit = bit;
        this.shortName = shortName;
    }

    public int bit() {
        return this.bit;
    }

    public String shortName() {
        return this.shortName;
    }
}

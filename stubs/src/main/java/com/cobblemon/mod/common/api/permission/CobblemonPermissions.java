// Stand-in for Cobblemon's CobblemonPermissions: the permission nodes the mod asks for.
package com.cobblemon.mod.common.api.permission;

public final class CobblemonPermissions {
    private static final Permission PC = new Permission();

    private CobblemonPermissions() {
    }

    public static Permission getPC() {
        return PC;
    }
}

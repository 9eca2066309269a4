// Stand-in for Cobblemon's Permission: a permission node (its name is not kept: nothing in the stand-in checks one).
package com.cobblemon.mod.common.api.permission;

public final class Permission {
}

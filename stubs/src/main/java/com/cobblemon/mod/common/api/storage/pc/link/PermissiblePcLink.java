// Stand-in for Cobblemon's PermissiblePcLink: lets a player use a PC from anywhere while they hold the permission.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.permission.Permission;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import net.minecraft.class_3222;

public record PermissiblePcLink(PCStore pc, class_3222 player, Permission permission) {
}

// Stand-in for Cobblemon's Permission: a named permission node.
package com.cobblemon.mod.common.api.permission;

public record Permission(String node) {
}

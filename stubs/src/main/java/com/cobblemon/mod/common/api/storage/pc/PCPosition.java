// Stand-in for Cobblemon's PCPosition: a box number and a slot (0 to 29) in that box.
package com.cobblemon.mod.common.api.storage.pc;

public record PCPosition(int box, int slot) {
}

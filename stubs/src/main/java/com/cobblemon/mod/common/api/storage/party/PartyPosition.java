// Stand-in for Cobblemon's PartyPosition: a party slot, 0 to 5.
package com.cobblemon.mod.common.api.storage.party;

public record PartyPosition(int slot) {
}

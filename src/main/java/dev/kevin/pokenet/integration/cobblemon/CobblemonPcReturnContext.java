/*
 * Terminal screen state saved when the Cobblemon PC opens, so the terminal can reopen unchanged.
 */
package dev.kevin.pokenet.integration.cobblemon;

import net.minecraft.class_2338;

public record CobblemonPcReturnContext(
        class_2338 accessPos,
        String accessWorldId,
        int accessModeOrdinal,
        int visibleRows,
        String searchText,
        int scrollRow,
        int sortModeOrdinal) {
}

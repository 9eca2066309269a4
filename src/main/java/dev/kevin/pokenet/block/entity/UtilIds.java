/*
 * Package-private holder for one constant UUID, with no instances.
 */
package dev.kevin.pokenet.block.entity;

import java.util.UUID;

final class UtilIds {
    static final UUID NIL_UUID = new UUID(0L, 0L);

    private UtilIds() {
    }
}

/*
 * Empty client-to-server signal asking the server to open a wireless terminal found among the
 * player's items. write encodes nothing and read ignores the buffer, so the packet body is empty
 * and only the pokenet:open_wireless_terminal ID carries the request.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenWirelessTerminalPayload() implements class_8710 {
    public static final class_8710.class_9154<OpenWirelessTerminalPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pokenet", "open_wireless_terminal"));
    public static final class_9139<class_9129, OpenWirelessTerminalPayload> CODEC =
            class_9139.method_56438((payload, buf) -> payload.write(buf), buf -> read(buf));

    private static OpenWirelessTerminalPayload read(class_9129 buf) {
        return new OpenWirelessTerminalPayload();
    }

    private void write(class_9129 buf) {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

/*
 * Empty client-to-server signal that makes the server call CobblemonBridge.returnToTerminal for
 * the sender. Nothing is written or read, so the pokenet:return_to_terminal ID alone carries the
 * meaning.
 */
package dev.kevin.pokenet.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ReturnToTerminalPayload() implements class_8710 {
    public static final class_8710.class_9154<ReturnToTerminalPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("pokenet", "return_to_terminal"));
    public static final class_9139<class_9129, ReturnToTerminalPayload> CODEC = class_9139.method_56438((payload, buf) -> payload.write(buf), buf -> read(buf));

    private static ReturnToTerminalPayload read(class_9129 buf) {
        return new ReturnToTerminalPayload();
    }

    private void write(class_9129 buf) {
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}

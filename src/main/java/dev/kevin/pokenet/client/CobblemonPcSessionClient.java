/*
 * Client-side flags for a PC session opened from the terminal. They let the close of the PC screen
 * tell a plain close, which should clear the server session, from a return to the terminal via
 * Back.
 */
package dev.kevin.pokenet.client;

public final class CobblemonPcSessionClient {
    private static boolean active;
    private static boolean returning;

    private CobblemonPcSessionClient() {
    }

    public static void setActive(boolean active) {
        CobblemonPcSessionClient.active = active;
        if (!active) {
            returning = false;
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void beginReturnToTerminal() {
        active = false;
        returning = true;
    }

    /**
     * True only for an active session not being left via Back.
     */
    public static boolean shouldClearOnClose() {
        return active && !returning;
    }

    public static void handleClose() {
        active = false;
        returning = false;
    }
}

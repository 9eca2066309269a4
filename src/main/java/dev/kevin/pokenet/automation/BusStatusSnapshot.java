/*
 * Captures a bus's network, target, reason and speed figures at one moment; it counts as active
 * only when the reason is ACTIVE, whatever the other fields hold.
 */
package dev.kevin.pokenet.automation;

public record BusStatusSnapshot(boolean networkActive,
                                boolean targetPresent,
                                BusInactiveReason reason,
                                int activeSpeedModules,
                                int totalSpeed,
                                int itemBudgetPerCycle) {

    public boolean active() {
        return reason == BusInactiveReason.ACTIVE;
    }
}

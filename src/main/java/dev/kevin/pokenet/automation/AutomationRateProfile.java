/*
 * Holds a bus's speed-module count, total speed and per-cycle item budget; active() needs at least
 * one module and a positive budget.
 */
package dev.kevin.pokenet.automation;

public record AutomationRateProfile(int activeSpeedModules, int totalSpeed, int itemBudgetPerCycle) {
    public boolean active() {
        return activeSpeedModules > 0 && itemBudgetPerCycle > 0;
    }
}

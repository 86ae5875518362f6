// Stand-in for Citizens' navigator parameters, set in a chain.
package net.citizensnpcs.api.ai;

public class NavigatorParameters {
    private float speedModifier = 1, range = 25;
    private Object stuckAction;

    public float speedModifier() { return speedModifier; }
    public NavigatorParameters speedModifier(float speedModifier) { this.speedModifier = speedModifier; return this; }
    /**
     * Stored but never read, unlike Citizens' pathfinding range limit.
     */
    public NavigatorParameters range(float range) { this.range = range; return this; }
    public NavigatorParameters stuckAction(Object stuckAction) { this.stuckAction = stuckAction; return this; }
}

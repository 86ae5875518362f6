// Stand-in for a Citizens navigator: walks its NPC straight toward the target, 0.2 blocks a tick times the speed.
package net.citizensnpcs.api.ai;

import net.citizensnpcs.api.npc.NPC;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public class Navigator {
    private final NPC npc;
    private final NavigatorParameters parameters = new NavigatorParameters();
    private Location target;

    public Navigator(NPC npc) { this.npc = npc; }

    public boolean isNavigating() { return target != null; }
    public void setTarget(Location target) { this.target = target == null ? null : target.clone(); }
    public NavigatorParameters getLocalParameters() { return parameters; }

    // Called every tick by the Citizens stand-in plug-in.
    public void step() {
        if (target == null || !npc.isSpawned()) return;
        Location at = npc.getEntity().getLocation();
        Vector way = target.toVector().subtract(at.toVector());
        double left = Math.sqrt(way.lengthSquared()), stride = 0.2 * parameters.speedModifier();
        if (left <= stride) { at = target; target = null; }
        else at.add(way.getX() * stride / left, way.getY() * stride / left, way.getZ() * stride / left);
        npc.getEntity().teleport(at);
    }
}

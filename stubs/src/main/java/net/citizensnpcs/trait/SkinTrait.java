// Stand-in for Citizens' SkinTrait: keeps the skin's player name (skins come from Mojang's service, not rebuilt here).
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class SkinTrait extends Trait {
    private String skinName;

    public void setSkinName(String skinName, boolean forceUpdate) { this.skinName = skinName; }
}

// Stand-in for Citizens' Equipment trait: puts an item into a slot of the spawned NPC.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.trait.Trait;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class Equipment extends Trait {
    public enum EquipmentSlot { HELMET, CHESTPLATE, LEGGINGS, BOOTS, HAND, OFF_HAND }

    public void set(EquipmentSlot slot, ItemStack item) {
        // A despawned NPC keeps nothing here; Citizens stores the item and equips it on spawn.
        if (!(npc.getEntity() instanceof LivingEntity living)) return;
        EntityEquipment worn = living.getEquipment();
        switch (slot) {
            case HELMET -> worn.setHelmet(item);
            case CHESTPLATE -> worn.setChestplate(item);
            case LEGGINGS -> worn.setLeggings(item);
            case BOOTS -> worn.setBoots(item);
            case HAND -> worn.setItemInMainHand(item);
            case OFF_HAND -> worn.setItemInOffHand(item);
        }
    }
}

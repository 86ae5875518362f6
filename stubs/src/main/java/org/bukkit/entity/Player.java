// Stand-in for a Bukkit player: a living entity and command sender that keeps the messages it was sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final List<String> messages = new ArrayList<>();
    private boolean op;

    public Player(String name, Location location) { super(name, location); equipment = new PlayerInventory(); }

    public PlayerInventory getInventory() { return (PlayerInventory) equipment; }
    public void setOp(boolean op) { this.op = op; }
    public boolean hasPermission(String permission) { return op; }
    public void sendMessage(String message) { messages.add(message); Server.print(getName() + ": " + message); }
    public List<String> getMessages() { return messages; }
}

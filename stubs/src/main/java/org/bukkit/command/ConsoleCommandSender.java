// Stand-in for Bukkit's console sender: has every permission and keeps the messages it was sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    public String getName() { return "CONSOLE"; }
    public boolean hasPermission(String permission) { return true; }
    public void sendMessage(String message) { messages.add(message); Server.print(message); }
    public List<String> getMessages() { return messages; }
}

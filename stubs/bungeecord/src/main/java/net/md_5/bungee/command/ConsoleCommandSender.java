// A stand-in for the BungeeCord proxy's console, which is not served here: it has every
// permission and prints what it is sent (colour codes stripped) on standard output.
package net.md_5.bungee.command;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

import java.util.Collection;
import java.util.List;

public final class ConsoleCommandSender implements CommandSender {

    private static final ConsoleCommandSender INSTANCE = new ConsoleCommandSender();

    private ConsoleCommandSender() {
    }

    public static ConsoleCommandSender getInstance() {
        return INSTANCE;
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { BungeeCord.print(message); }
    @Override public void sendMessages(String... messages) { for (String message : messages) sendMessage(message); }
    @Override public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toLegacyText(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
    @Override public Collection<String> getGroups() { return List.of(); }
    @Override public void addGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException("Console has all permissions"); }
    @Override public Collection<String> getPermissions() { return List.of(); }
}

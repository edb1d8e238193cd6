package mc.cytabex.hu.console;

import mc.cytabex.hu.color.ColorUtils;
import mc.cytabex.hu.utils.ClassUtils;

/**
 * Writes to the host's console. It asks the host directly rather than PlatformUtils, so it works
 * while the plug-in is still starting.
 */
public class ConsoleSender {

    /**
     * Worked out once, when the class loads. True sends to Bukkit, false to BungeeCord.
     */
    private static final boolean CHECK_BUKKIT = ClassUtils.checkPlatform("org.bukkit.Bukkit");

    public static void sendInfo(String text) {
        send(text);
    }

    public static void sendWarn(String text) {
        send("&6Warning! &r" + text);
    }

    public static void sendWarn(String prefix, String text) {
        // The '&' codes of the prefix are turned into colours by send, together with the text.
        send("&8[&6" + prefix + "&8] &r" + text);
    }

    public static void sendError(String text) {
        send(text);
    }

    public static void sendError(String prefix, String text) {
        send("&8[&4" + prefix + "&8] &r" + text);
    }

    private static void send(String text) {
        // Colours are translated before the target is chosen, so every target gets the same '§'
        // text.
        final String message = ColorUtils.getTranslateAlternateColorCodes(text);
        // Without a running host (a unit test) the text goes to standard output.
        if (CHECK_BUKKIT && org.bukkit.Bukkit.getServer() != null) org.bukkit.Bukkit.getConsoleSender().sendMessage(message);
        else if (!CHECK_BUKKIT && net.md_5.bungee.api.ProxyServer.getInstance() != null) net.md_5.bungee.api.ProxyServer.getInstance().getConsole().sendMessage(net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
        else System.out.println(message);
    }
}

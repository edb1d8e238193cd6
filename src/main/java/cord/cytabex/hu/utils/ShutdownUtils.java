/*
 * Offers one static call that shuts down the running BungeeCord proxy through its ProxyServer
 * singleton.
 */
package cord.cytabex.hu.utils;

import net.md_5.bungee.api.ProxyServer;

public class ShutdownUtils {

    /**
     * Stops the whole proxy.
     */
    public static void shutdown() {
        ProxyServer.getInstance().stop();
    }
}

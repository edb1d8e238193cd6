package mc.cytabex.hu.fetcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Consumer;

import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.utils.PlatformUtils;

public class SocketFetcher {

    /**
     * Probes off the calling thread; the consumer gets true when any port of
     * Blacklist-mode.Sockets accepts a connection. Returns false, without calling the consumer,
     * when the task could not start.
     */
    public boolean checkSocket(String address, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (address == null || consumer == null)
            return false;

        return PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, checkSocket(address), checkSynchronously));
    }

    /**
     * Ports are tried one after another, each within Socket-fetcher.Set-socket-timeout seconds;
     * a refused or timed-out port is simply closed, so it is not reported.
     */
    private boolean checkSocket(String address) {
        for (Integer port : CacheConf.SOCKETS) {
            // Null entries would fail on unboxing and ports outside 0 to 65535 make
            // InetSocketAddress throw, so both are skipped.
            if (port == null || port < 0 || port > 65535)
                continue;

            try (final Socket socket = new Socket()) {
                // The first open port ends the search. An unresolvable host also throws
                // IOException. The worst case waits once per port, e.g. three ports at 5 seconds
                // take about 15 seconds.
                socket.connect(new InetSocketAddress(address, port), CacheConf.SET_SOCKET_TIMEOUT * 1000);
                return true;
            } catch (IOException ignored) { }
        }
        return false;
    }
}

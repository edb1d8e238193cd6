package it;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs a program (a stand-in host or the services stand-in) as its own process, types lines into
 * it and waits for what it prints.
 */
public class HostProcess implements Closeable {

    /**
     * The jar paths come from system properties; only the plug-in has a default.
     */
    public static final Path PLUGIN = Path.of(System.getProperty("plugin.jar", "target/CytaBex.jar"));
    public static final String BUNGEECORD = System.getProperty("bungeecord.server");
    public static final String BUKKIT = System.getProperty("bukkit.server");

    private final Process process;
    private final PrintWriter input;
    private final List<String> lines = new ArrayList<>();
    private int read;

    public HostProcess(Path folder, String... command) throws IOException {
        // stderr is merged into stdout, so await also sees errors.
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        // Auto-flush makes each sent line reach the process at once.
        input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        // Drains the output all the time, so the process never blocks on a full pipe, and wakes
        // every waiting await on each line.
        final Thread reader = new Thread(() -> {
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = output.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) { }
        });
        // Daemon, so a process still running cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Starts the services stand-in on a free port and returns it with its base address.
     */
    public static HostProcess services(Path folder) throws IOException {
        // Port 0 lets the services process pick a free port.
        return new HostProcess(folder, "java", "-jar", System.getProperty("services.jar"), "0");
    }

    public String baseUrl() {
        final String line = await("Services listening on 127\\.0\\.0\\.1:\\d+");
        return "http://127.0.0.1:" + line.substring(line.lastIndexOf(':') + 1).trim() + "/";
    }

    /**
     * Makes a server folder with the plug-in (and the given extra plug-ins) in plugins/, the given
     * data-folder files written before the start, and starts the host in it.
     */
    public static HostProcess host(String serverJar, Path folder, String services, String antivpn, Path... extraPlugins) throws IOException {
        final Path plugins = Files.createDirectories(folder.resolve("plugins"));
        // Replaced on each start, so a second host in the same folder gets the current jar.
        Files.copy(PLUGIN, plugins.resolve("CytaBex.jar"), StandardCopyOption.REPLACE_EXISTING);
        for (Path extra : extraPlugins) Files.copy(extra, plugins.resolve(extra.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        // Written before the start, so the plug-in reads it on load; null writes nothing.
        if (antivpn != null) write(folder.resolve("plugins/CytaBex/antivpn.yml"), antivpn);
        // These properties point the plug-in's VPN and profile lookups at the services process.
        return new HostProcess(folder, "java", "-Dcytabex.vpn.url=" + services + "vpn/", "-Dcytabex.profile.url=" + services + "profile/", "-jar", serverJar);
    }

    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    public void send(String line) {
        input.println(line);
    }

    /**
     * Waits up to 20 seconds for a line, printed after the one the last call found, that matches
     * the pattern and returns it.
     */
    public String await(String regex) {
        final Pattern pattern = Pattern.compile(regex);
        // One deadline for the whole call, not for each wake-up.
        final long end = System.currentTimeMillis() + 20000;
        synchronized (lines) {
            while (true) {
                // read also moves past lines that do not match, so a later call never sees them.
                // Await calls must follow the order of the output.
                for (; read < lines.size(); read++) if (pattern.matcher(lines.get(read)).find()) return lines.get(read++);
                final long left = end - System.currentTimeMillis();
                // The failure shows the whole output so far.
                if (left <= 0) throw new AssertionError("No line matches " + regex + " in:\n" + String.join("\n", lines));
                try {
                    lines.wait(left);
                } catch (InterruptedException ex) {
                    throw new AssertionError(ex);
                }
            }
        }
    }

    public String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    public int waitFor() throws InterruptedException {
        // Gives -1 if the process has not ended within 30 s.
        return process.waitFor(30, TimeUnit.SECONDS) ? process.exitValue() : -1;
    }

    @Override
    public void close() {
        // Kills the process without a clean shutdown; waitFor is what tests a clean stop.
        process.destroyForcibly();
    }
}

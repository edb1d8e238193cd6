package mc.cytabex.hu.bstats;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import mc.cytabex.hu.utils.ClassUtils;

/**
 * bStats collects some data for plugin authors.
 * <p>
 * Check out <a href="https://bstats.org">bStats.org</a> to learn more about bStats!
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public class MetricsBase {

  private final boolean CHECK_BUKKIT = ClassUtils.checkPlatform("org.bukkit.Bukkit");

  private final boolean CHECK_BUNGEECORD = ClassUtils.checkPlatform("net.md_5.bungee.BungeeCord");

  /**
   * The running scheduler, shut down when the plug-in is disabled.
   */
  private static ScheduledThreadPoolExecutor scheduler;

  /**
   * The url to which the data is sent
   */
  private String getUrl(String serverPlatform) {
    return String.format("https://bStats.org/api/v2/data/%s", serverPlatform);
  }

  /**
   * Starts the Scheduler which submits our data every 30 minutes.
   */
  public void startScheduler(boolean pluginEnabled, String serverUUID) {
    // Runs before the enabled check, so a wrong package throws even when metrics are off.
    checkRelocation();

    if (pluginEnabled) {
      // The first data is sent between 3 and 6 minutes after the start of the server.
      scheduler = new ScheduledThreadPoolExecutor(1, (task) -> new Thread(task, "bStats-Metrics"));
      // Delayed tasks still queued are dropped at shutdown instead of running.
      scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      Runnable submitTask = () -> sendMetricsData(serverUUID);

      // Waits a random 3 to 6 minutes (180000 to 360000 ms), so servers started together do not
      // all send at once.
      long initialDelay = (long) (1000 * 60 * (3 + Math.random() * 3));
      // Adds a further random 0 to 30 minutes before the repeating schedule begins, so its first
      // run never falls on the one-off send above.
      long secondDelay = (long) (1000 * 60 * (Math.random() * 30));
      scheduler.schedule(submitTask, initialDelay, TimeUnit.MILLISECONDS);
      // Repeats every 1800000 ms (30 minutes) on the single "bStats-Metrics" thread, so two sends
      // never overlap.
      scheduler.scheduleAtFixedRate(submitTask, initialDelay + secondDelay, 1000 * 60 * 30, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Stops the scheduler, so its thread and repeating task do not outlive the plug-in.
   */
  public static void shutdownScheduler() {
    if (scheduler != null) scheduler.shutdown();
  }

  /**
   * Sends the data to the bStats server.
   */
  private void sendMetricsData(String serverUUID) {
    // Every failure, network or JSON, is swallowed so the scheduler thread keeps its fixed-rate
    // schedule; an uncaught exception would cancel later runs.
    try {
      // Send the data
      if (CHECK_BUKKIT) {
        // Bukkit is checked first, so it wins when both platform classes are present; with
        // neither, nothing is sent.
        sendJson(MetricsBukkit.getJson(serverUUID), getUrl("bukkit"));
      } else if (CHECK_BUNGEECORD) {
        sendJson(MetricsCord.getJson(serverUUID), getUrl("bungeecord"));
      }
    } catch (Exception e) {
      // Something went wrong! :(
    }
  }

  /**
   * Gzips the given String.
   *
   * @param str The string to gzip.
   * @return The gzipped String.
   * @throws IOException If the compression failed.
   */
  private byte[] compress(final String str) throws IOException {
    // Null gives null, and sendJson then fails reading its length, which the caller swallows.
    if (str == null) {
      return null;
    }
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // The gzip stream has to be closed before the bytes are read, so the trailer is written and
    // the payload is complete.
    try (GZIPOutputStream gzip = new GZIPOutputStream(outputStream)) {
      gzip.write(str.getBytes(StandardCharsets.UTF_8));
    }
    return outputStream.toByteArray();
  }

  /**
   * Checks that the class was properly relocated.
   */
  private void checkRelocation() {
    // You can use the property to disable the check in your test environment
    if (System.getProperty("bstats.relocatecheck") != null && System.getProperty("bstats.relocatecheck").equals("false")
      || MetricsBase.class.getName().equals("mc.cytabex.hu.bstats.MetricsBase")) {
      // Returns when the check is turned off by the property or the class sits in its expected
      // package; any other name falls through to the exception.
      return;
    }

    // The class is only accepted under its expected package
    throw new RuntimeException("bStats Metrics class has not been relocated correctly!");
  }

  /**
   * Sends a JSON string to the url
   */
  private void sendJson(String data, String url) throws Exception {
    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
    byte[] compressedData = compress(data);

    // Add headers
    connection.setRequestMethod("POST");
    connection.addRequestProperty("Accept", "application/json");
    connection.addRequestProperty("Connection", "close");
    connection.addRequestProperty("Content-Encoding", "gzip");
    // The length is that of the gzipped bytes, not of the JSON text.
    connection.addRequestProperty("Content-Length", String.valueOf(compressedData.length));
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("User-Agent", "Metrics-Service/1");
    connection.setDoOutput(true);

    // Send data
    try (DataOutputStream output = new DataOutputStream(connection.getOutputStream())) {
      output.write(compressedData);
    }

    // Read the response
    Gson gson = new Gson();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
      // The reply is parsed and thrown away; reading it finishes the request, and a non-JSON reply
      // throws to the caller.
      gson.fromJson(reader, JsonObject.class);
    }
  }

}

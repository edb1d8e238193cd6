package bukkit.cytabex.hu.utils;

import bukkit.cytabex.hu.Main;

import geyser.cytabex.hu.NameValidation;

import java.util.function.Consumer;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

/**
 * Shared helpers for messaging, permission checks, main-thread callbacks and kicks on the Bukkit
 * server.
 */
public class RandomUtils {

   private final Server instance;
   /**
    * The plugin is the owner of every task this class hands to the scheduler.
    */
   private final Main main;

   public RandomUtils() {
      // The server and the plugin are captured once when this object is built.
      instance = Bukkit.getServer();
      main = Main.getInstance();
   }

   /**
    * Send an information message to a CommandSender.
    * @param sender CommandSender.
    * @param text Sent information message as a string.
    */
   public void sendUser(CommandSender sender, String text) {
      sender.sendMessage(text);
   }

   /**
    * This method is used to sent an informational message to all online users.
    * @param user Excepted sender.
    * @param reason Sent information text as a string.
    * @param checkSynchronously True if the message should be sent from the main thread.
    */
   public void broadcast(CommandSender user, String reason, boolean checkSynchronously) {
      // With true, the method reschedules itself with false, so the online-player loop always runs
      // on the main thread.
      if(checkSynchronously) instance.getScheduler().runTask(main, () -> broadcast(user, reason, false));
         else instance.getOnlinePlayers().forEach(online -> sendBroadcast(user, online, reason));
   }

   private void sendBroadcast(CommandSender user, Player online, String reason) {
      // A null sender means nobody receives the message. The sender itself is always skipped.
      if(user != null && !user.equals(online)) {
         // Only players holding cytabex.notification or cytabex.* receive it. Players without it
         // are skipped silently.
         if(hasPermission(online, "cytabex.notification")) sendUser(online, reason);
      }
   }

   /**
    * Returns whether the user appears to have a permission.
    * @param sender CommandSender.
    * @param text Checked parameter.
    * @return true if the user has a requested parameter.
    */
   public boolean hasPermission(Object sender, String text) {
      // Any non-CommandSender argument makes this cast throw ClassCastException.
      CommandSender user = (CommandSender)sender;
      // The wildcard permission passes every check.
      if(user.hasPermission(text) || user.hasPermission("cytabex.*")) return true;
      return false;
   }

   /**
    * Hands the value to the consumer.
    * @param consumer Receiver of the value.
    * @param value Handed value.
    * @param checkSynchronously True if the consumer should run on the main thread (through the
    * scheduler), false to run it at once on the calling thread.
    * @return false if the consumer is null.
    */
   public <Value> boolean callback(Consumer<Value> consumer, Value value, boolean checkSynchronously) {
      // A null consumer is reported by the return value, not thrown, and nothing is scheduled.
      if(consumer == null) return false;
      // The value is captured now. The consumer runs on a later server tick, not before this
      // method returns.
      if(checkSynchronously) instance.getScheduler().runTask(main, () -> consumer.accept(value));
         else consumer.accept(value);
      // True means only that the consumer ran or was queued.
      return true;
   }

   /**
    * Sends the error/s to the console if console errors are enabled.
    * @param text Sent information text as a string.
    * @param exception PrintStackTrace class.
    * @param checkShutdown -> True if the plugin should shut down.
    */
   public void sendConsoleError(String text, Exception exception, boolean checkShutdown) {
      // When console errors are disabled, the shutdown request is dropped as well.
      if(CacheConf.SEND_CONSOLE_ERROR) sendError(text, exception, checkShutdown);
   }

   /**
    * Sends the error/s that need to be recorded in the console.
    * @param text Sent information text as a string.
    * @param exception PrintStackTrace class.
    * @param checkShutdown -> True if the plugin should shut down.
    */
   public void sendError(String text, Exception exception, boolean checkShutdown) {
      // This is logged whatever CacheConf.SEND_CONSOLE_ERROR says; sendConsoleError is the gated
      // form.
      ConsoleSender.sendError(text);
      if(exception != null) exception.printStackTrace();
      // Shutdown comes last so the message and stack trace are written first.
      if(checkShutdown) ShutdownUtils.shutdown();
   }

   /**
    * Error sender method that can be given to a user.
    * @param user Excepted sender. null -> ConsoleSender
    * @param text Sent information text as a string.
    */
   public void sendError(Object user, String text) {
      // Null and the console go to the console log as info. Any other object is cast, and a
      // non-CommandSender throws ClassCastException.
      if(user != null && !(user instanceof ConsoleCommandSender)) sendUser((CommandSender)user, text);
         else ConsoleSender.sendInfo(text);
   }

   /**
    * Disconnects the given player; to be called on the main thread.
    * @param user Player class.
    * @param reason The reason for the kick.
    * @throws NullPointerException if the reason is null or empty.
    */
   public boolean disconnect(Player user, String reason) throws NullPointerException {
      // The reason is checked before the player, so a blank reason throws even for an offline or
      // null player.
      if(reason != null && !reason.trim().isEmpty()) {
         if(user != null && user.isOnline()) {
            // The message goes through getKickReason, so Java players may see the custom template.
            user.kickPlayer(getKickReason(user, reason));
            return true;
         }
         // Returns false for a null or disconnected player, and nothing is sent.
         return false;
      }

      throw new NullPointerException("Kick reason cannot be null or empty!");
   }

   /**
    * Disconnects the given player from the main thread, through the scheduler.
    * @param user Player class.
    * @param reason The reason for the kick.
    */
   public void disconnectSynchronously(Player user, String reason) {
      // The return value is dropped. A blank reason throws inside the scheduled task, not here.
      instance.getScheduler().runTask(main, () -> disconnect(user, reason));
   }

   /**
    * If a bedrock player (using Geyser) is blocked, we won't show them the custom reason.
    * @param user Kicked user.
    * @param reason Kick reason.
    * @return Kicked reason, wrapped in the custom kick message if it has a %reason% placeholder.
    */
   public String getKickReason(Player user, String reason) {
      // Bedrock players get the bare reason.
      if(NameValidation.checkBedrock(user)) return reason;
      // A template without %reason% is ignored. For example, "Blocked: %reason%" with "VPN" gives
      // "Blocked: VPN".
      if(CacheConf.CUSTOM_KICK.contains("%reason%")) return CacheConf.CUSTOM_KICK.replace("%reason%", reason);
      return reason;
   }
}

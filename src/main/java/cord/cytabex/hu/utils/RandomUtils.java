package cord.cytabex.hu.utils;

import geyser.cytabex.hu.NameValidation;

import java.util.Objects;
import java.util.UUID;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.command.ConsoleCommandSender;

/**
 * Shared helpers for messaging, permission checks, player lookup and kicks on the BungeeCord
 * proxy.
 */
public class RandomUtils {

   private final BungeeCord instance;

   public RandomUtils() {
      // The proxy instance is captured once when this object is built.
      instance = BungeeCord.getInstance();
   }

   /**
    * Send an information message to a CommandSender.
    * @param sender CommandSender.
    * @param text Sent information message as a string.
    */
   public void sendUser(CommandSender sender, String text) {
      sender.sendMessage(new TextComponent(text));
   }

   /**
    * This method is used to sent an informational message to all online users.
    * @param user Excepted sender.
    * @param reason Sent information text as a string.
    */
   public void broadcast(CommandSender user, String reason) {
      instance.getPlayers().forEach(online -> sendBroadcast(user, online, reason));
   }

   private void sendBroadcast(CommandSender user, ProxiedPlayer online, String reason) {
      // A null sender means nobody receives the message. The sender itself is always skipped.
      if(user != null && !user.equals(online)) {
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
    * Joins the command parameters from the given index into a reason.
    * @param index Current parameter index.
    * @param split Command parameters.
    * @return the joined reason, or the default reason if none was given.
    */
   public String getReason(int index, String... split) {
      final int reasonSize;
      String reason;
      // Only the first part at index has to be non-null and non-empty. An index at or past the end
      // gives the default reason.
      if((reasonSize = split.length ) > index && (reason = split[index]) != null && !reason.isEmpty()) {
         StringBuilder reasons = new StringBuilder();
         // Parts are joined with single spaces and the trailing space is trimmed. For example,
         // index 1 with {"ban","vpn","abuse"} gives "vpn abuse".
         for (int i = index; i < reasonSize; ++i) reasons.append(split[i]).append(" ");
         return reasons.toString().trim();
      }
      
      return CacheConf.NO_REASON;
   }

   /**
    * Returns the name of the user who issued the command.
    * @param sender Main CommandSender.
    * @return CommandSender Username, or the console name for the console.
    */
   public String getName(CommandSender sender) {
      // The console is reported under the configured console name, not its own name.
      return sender instanceof ConsoleCommandSender ? CacheConf.CONSOLE : sender.getName();
   }

   /**
    * This method converts the given object into a ProxiedPlayer object.
    * @param userdata Data to be converted to a ProxiedPlayer
    * @throws NullPointerException if the userdata is null.
    * @throws ClassCastException if an error occurred during the conversion.
    * @return ProxiedPlayer
    */
   public ProxiedPlayer getUser(Object userdata) throws NullPointerException, ClassCastException {
      Objects.requireNonNull(userdata, "Userdata cannot be null!");
      // ProxiedPlayer is tested before CommandSender because every ProxiedPlayer is also a
      // CommandSender. String and UUID lookups only find players who are online, so they may
      // return null.
      if(userdata instanceof String) return convertUser((String)userdata);
         else if(userdata instanceof UUID) return convertUser((UUID)userdata);
         else if(userdata instanceof ProxiedPlayer) return (ProxiedPlayer)userdata;
         else if(userdata instanceof CommandSender) return convertUser((CommandSender)userdata);
         else throw new ClassCastException("Invalid information available to convert the User! Provided: " + userdata.getClass().getName());
   }

   public ProxiedPlayer convertUser(String username) throws NullPointerException {
      Objects.requireNonNull(username, "Username cannot be null!");
      return instance.getPlayer(username);
   }

   public ProxiedPlayer convertUser(UUID uuid) throws NullPointerException {
      Objects.requireNonNull(uuid, "UUID cannot be null!");
      return instance.getPlayer(uuid);
   }

   public ProxiedPlayer convertUser(CommandSender sender) throws NullPointerException, ClassCastException {
      Objects.requireNonNull(sender, "CommandSender cannot be null!");
      if(sender instanceof ProxiedPlayer) return (ProxiedPlayer)sender;
         else throw new ClassCastException("Invalid information available to convert the User! Provided: " + sender.getClass().getName());
   }

   /**
    * Returns a colored symbol for the given value.
    * @param check Checked value.
    * @return A specific color, indicating a Boolean value.
    */
   public String getBoolean(Boolean check) {
      // A null value gets the neutral gold dot, so it stays apart from true (green) and false
      // (red).
      return check != null ? (check == true ? "§2✔":"§4✘"):"§6●";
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
    * Disconnects the given player.
    * @param user ProxiedPlayer class.
    * @param reason The reason for the kick.
    * @throws NullPointerException if the reason is null or empty.
    */
   public boolean disconnect(ProxiedPlayer user, String reason) throws NullPointerException {
      // The reason is checked before the player, so a blank reason throws even for an offline or
      // null player.
      if(reason != null && !reason.trim().isEmpty()) {
         if(user != null && user.isConnected()) {
            user.disconnect(new TextComponent(getKickReason(user, reason)));
            return true;
         }
         // Returns false for a null or disconnected player, and nothing is sent.
         return false;
      }
      
      throw new NullPointerException("Kick reason cannot be null or empty!");
   }

   /**
    * If a bedrock player (using Geyser) is blocked, we won't show them the custom reason.
    * @param user Kicked user.
    * @param reason Kick reason.
    * @return Kicked reason, wrapped in the custom kick message if it has a %reason% placeholder.
    */
   public String getKickReason(ProxiedPlayer user, String reason) {
      // Bedrock players get the bare reason. With Geyser present, an unrecognized user type throws
      // ClassCastException.
      if(NameValidation.checkBedrock(user)) return reason;
      // A template without %reason% is ignored. For example, "Blocked: %reason%" with "VPN" gives
      // "Blocked: VPN".
      if(CacheConf.CUSTOM_KICK.contains("%reason%")) return CacheConf.CUSTOM_KICK.replace("%reason%", reason);
      return reason;
   }
}

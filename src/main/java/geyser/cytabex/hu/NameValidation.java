package geyser.cytabex.hu;

import mc.cytabex.hu.utils.ClassUtils;

/**
 * Sends Geyser checks to the Bukkit or BungeeCord implementation. Without Geyser, every method
 * returns a pass-through default.
 */
public class NameValidation {

    private static final boolean CHECK_GEYSER = ClassUtils.checkPlatform("org.geysermc.geyser.api.GeyserApi");
    private static final boolean CHECK_BUKKIT = ClassUtils.checkPlatform("org.bukkit.Bukkit");
    private static final boolean CHECK_BUNGEECORD = ClassUtils.checkPlatform("net.md_5.bungee.BungeeCord");

    public static String getUsernamePrefix() throws NullPointerException, ClassCastException {
        if(CHECK_GEYSER) {
            // Bukkit is tested first, so it wins if both platforms are present.
            if(CHECK_BUKKIT) return BukkitNameValidation.getUsernamePrefix();
            else if(CHECK_BUNGEECORD) return CordNameValidation.getUsernamePrefix();
            else throw new ClassCastException("Platform not detected!");
        }

        // Without Geyser there is no prefix, and callers get null.
        return null;
    }

    /**
     * Check whether the username has {@link #getUsernamePrefix()}
     * @param checkOnlineOrOffline Passed on to the platform check.
     * @return username
     * @throws NullPointerException if the username is null.
     * @throws ClassCastException if no supported platform is detected.
     */
    public static String getUsername(String username, boolean checkOnlineOrOffline) throws NullPointerException, ClassCastException {
        // The null check runs even without Geyser.
        if(username == null) throw new NullPointerException("Username cannot be null!");
        if(CHECK_GEYSER) {
            if(CHECK_BUKKIT) return BukkitNameValidation.getUsername(username, checkOnlineOrOffline);
            else if(CHECK_BUNGEECORD) return CordNameValidation.getUsername(username, checkOnlineOrOffline);
            else throw new ClassCastException("Platform not detected!");
        }

        // Without Geyser the name is returned unchanged.
        return username;
    }

    /**
     * Check if the player is on the Bedrock version using Geyser.
     * @param username Given username.
     * @throws NullPointerException if the username is null.
     * @throws ClassCastException if no supported platform is detected.
     * @return true if the given player is a Bedrock player.
     */
    public static boolean checkBedrock(String username) throws NullPointerException, ClassCastException {
        if(username == null) throw new NullPointerException("Username cannot be null!");
        if(CHECK_GEYSER) {
            if(CHECK_BUKKIT) return BukkitNameValidation.checkBedrock(username);
            else if(CHECK_BUNGEECORD) return CordNameValidation.checkBedrock(username);
            else throw new ClassCastException("Platform not detected!");
        }

        return false;
    }

    /**
     * Check if the player is on the Bedrock version using Geyser.
     * @param user BukkitUser/CordUser class.
     * @throws ClassCastException if an invalid object has been given.
     * @return true if the given player is a Bedrock player.
     */
    public static boolean checkBedrock(Object user) throws ClassCastException {
        // A null user gives false rather than throwing. Without Geyser, any object gives false.
        if(CHECK_GEYSER && user != null) {
            if(CHECK_BUKKIT && BukkitNameValidation.checkUser(user)) return BukkitNameValidation.checkBedrock(BukkitNameValidation.getUser(user));
            else if(CHECK_BUNGEECORD && CordNameValidation.checkUser(user)) return CordNameValidation.checkBedrock(CordNameValidation.getUser(user));
            else throw new ClassCastException("This class was not found in the checks: " + user.getClass().getName());
        }
        
        return false;
    }

    public static boolean checkPlatform() {
        return CHECK_GEYSER;
    }
}

package cord.cytabex.hu.authfixer;

import cord.cytabex.hu.Main;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * The join check when nLogin is present: it runs last, after nLogin's own handlers.
 */
public class NickucAuthFixer implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPostLogin(PostLoginEvent event) {
        // Uses Main.getInstance() and the two-argument form, since this listener is built without
        // a Main reference.
        Main.getInstance().getKickMethods().handleCheckAntiVPN(event.getPlayer(), event.getPlayer().getName());
    }
}

// The plain stand-in of the sign-in plug-in nLogin: it is only there to be found by name.
package stub.nlogin;

import net.md_5.bungee.api.plugin.Plugin;

public class NLogin extends Plugin {
}

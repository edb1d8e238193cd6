/*
 * Tests a plugin description against fixed author, main class, name and version values, read
 * either through the Folia utilities or from a given BungeeCord description.
 */
package mc.cytabex.hu.checker;

import folia.cytabex.hu.FoliaPlatformUtils;

import net.md_5.bungee.api.plugin.PluginDescription;

public class DescriptionChecker {

  public static boolean isValidDescription() {
    // One matching field is enough. Main and name are compared case-sensitively here, unlike in
    // the BungeeCord variant.
    return FoliaPlatformUtils.getAuthors().contains("ExampleAuthor") ||
      FoliaPlatformUtils.getMain().equals("bukkit.cytabex.hu.Main") ||
      FoliaPlatformUtils.getName().equals("CytaBex") ||
      FoliaPlatformUtils.getVersion().equalsIgnoreCase("4.7");
  }

  public static boolean isValidDescription(PluginDescription description) {
    return description.getAuthor().contains("ExampleAuthor") ||
      description.getMain().equalsIgnoreCase("cord.cytabex.hu.Main") ||
      description.getName().equalsIgnoreCase("CytaBex") ||
      description.getVersion().equalsIgnoreCase("4.7");
  }
}

/*
 * Tests the Bukkit CreateConf against files written into a temporary folder: createConf writes
 * spigot.yml there, fills a bare Main by hand and returns a CreateConf over it. Tests that call
 * createConf twice share one folder, so they delete spigot.yml before asking for a server without
 * one. The skin tests call Base64SkinChecker directly and check that getSkin falls back without
 * changing the stored configuration.
 */
package bukkit.cytabex.hu.createconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bukkit.cytabex.hu.Main;
import bukkit.cytabex.hu.checker.Base64SkinChecker;
import bukkit.cytabex.hu.utils.RandomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Bukkit CreateConf's reading of the server's spigot.yml, and the skin check. A Main that the
 * server never loaded stands in, with only the fields CreateConf takes from it; the rest of
 * CreateConf needs a server and is tested through the Bukkit stand-in.
 */
class BukkitCreateConfTest {

    /**
     * The base64 skin that both the checker test and the getSkin test expect to be accepted.
     */
    private static final String SKIN = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTdlNGEzMTYzMjJmZjE0YjhiZGM4YzljYmUwNzUxZjA2ZDE3OThiMjJjMzQ5MjlhOGNkNDAzODExNjY3YjM3YiJ9fX0=";

    /**
     * JUnit gives each test method a new empty folder, which is both the server folder and the
     * parent of the plug-in data folder.
     */
    @TempDir
    Path folder;

    /** CreateConf for a server whose folder holds the given spigot.yml (none when null). */
    private CreateConf createConf(String spigot) throws Exception {
        // Passing null writes nothing, but an earlier spigot.yml in the same folder stays, hence
        // the deletes before createConf(null).
        if (spigot != null) Files.writeString(folder.resolve("spigot.yml"), spigot);
        final Main main = new Main();
        main.CLASS = Main.class;
        main.DATA_FOLDER = Files.createDirectories(folder.resolve("plugins/CytaBex")).toFile();
        // Only getWorldContainer answers, with the temporary folder, so spigot.yml is looked up
        // there; every other Server method returns null.
        main.SERVER = (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[]{Server.class},
                (proxy, method, args) -> method.getName().equals("getWorldContainer") ? folder.toFile() : null);
        // Set by reflection because Main's field is not reachable here, and CreateConf takes it
        // from Main.
        final Field randomUtils = Main.class.getDeclaredField("randomUtils");
        randomUtils.setAccessible(true);
        randomUtils.set(main, new RandomUtils());
        return new CreateConf(main);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void bungeecordSettingAtEitherLevelMakesItACordServerAndTheDefaultCountsWithoutIt() throws Exception {
        // Both the top-level settings and the nested spigot.settings key count, and either alone
        // makes isCord true whatever the default.
        assertTrue(createConf("settings:\n  bungeecord: true\n").isCord(false));
        assertTrue(createConf("spigot:\n  settings:\n    bungeecord: true\n").isCord(false));
        final CreateConf off = createConf("settings:\n  bungeecord: false\nspigot:\n  settings:\n    bungeecord: false\n");
        assertFalse(off.isCord(false));
        assertFalse(off.isCord(true));
        // No bungeecord key, and no file at all further down, let the argument decide: false stays
        // false and true stays true.
        final CreateConf noKey = createConf("settings:\n  debug: false\n");
        assertFalse(noKey.isCord(false));
        assertTrue(noKey.isCord(true));
        Files.delete(folder.resolve("spigot.yml"));
        final CreateConf noFile = createConf(null);
        assertFalse(noFile.isCord(false));
        assertTrue(noFile.isCord(true));
    }

    @Test
    void unknownCommandComesFromSpigotYmlOrTheDefault() throws Exception {
        assertEquals("Nope", createConf("messages:\n  unknown-command: Nope\n").getUnknownCommand("Default"));
        Files.delete(folder.resolve("spigot.yml"));
        assertEquals("Default", createConf(null).getUnknownCommand("Default"));
    }

    @Test
    void skinCheckTakesOnlyATextureAtTheSkinServer() {
        assertTrue(Base64SkinChecker.isValidSkinBase64(SKIN));
        // A texture URL on the texture host built here is accepted, while the same shape on
        // another host below is refused.
        assertTrue(Base64SkinChecker.isValidSkinBase64(base64("{\"textures\":{\"SKIN\":{\"url\":\"https://textures.minecraft.net/texture/abc\"}}}")));
        assertFalse(Base64SkinChecker.isValidSkinBase64(null));
        assertFalse(Base64SkinChecker.isValidSkinBase64(""));
        assertFalse(Base64SkinChecker.isValidSkinBase64("not base64!"));
        assertFalse(Base64SkinChecker.isValidSkinBase64(base64("not json {")));
        // Valid base64 and valid JSON, but an array rather than an object, is still refused.
        assertFalse(Base64SkinChecker.isValidSkinBase64(base64("[1, 2]")));
        assertFalse(Base64SkinChecker.isValidSkinBase64(base64("{\"textures\":{}}")));
        assertFalse(Base64SkinChecker.isValidSkinBase64(base64("{\"textures\":{\"SKIN\":{\"url\":\"http://example.invalid/texture/abc\"}}}")));
    }

    @Test
    void storedSkinIsKeptWhenValidAndReplacedInMemoryWhenNot() throws Exception {
        final CreateConf createConf = createConf(null);
        final FileConfiguration conf = new YamlConfiguration();
        conf.set("Blacklist-menu.Default-skin", SKIN);
        assertEquals(SKIN, createConf.getSkin("/antivpn.yml", conf, "Blacklist-menu.Default-skin", "default"));
        // A texture object with no SKIN entry is invalid, so getSkin returns the given default
        // "default".
        conf.set("Blacklist-menu.Default-skin", base64("{\"textures\":{}}"));
        assertEquals("default", createConf.getSkin("/antivpn.yml", conf, "Blacklist-menu.Default-skin", "default"));
        // The fallback is only returned: the configuration still holds the invalid value.
        assertEquals(base64("{\"textures\":{}}"), conf.getString("Blacklist-menu.Default-skin"));
    }
}

/*
 * Detects a Folia server either from "Folia" appearing in the Bukkit version string or, when
 * Paper's ServerBuildInfo class exists, from the brand name read by reflection. All three flags
 * are computed once at class load, so checkFolia only combines cached values.
 */
package folia.cytabex.hu;

import java.lang.reflect.Method;

import mc.cytabex.hu.utils.ClassUtils;

import org.bukkit.Bukkit;

public class FoliaCheck {

    private static final boolean CHECK_SERVER_BUILD_INFO = ClassUtils.checkPlatform("io.papermc.paper.ServerBuildInfo");
    private static final boolean CHECK_FOLIA = isFolia();
    private static final String BUKKIT_VERSION = Bukkit.getVersion();

    public static boolean checkFolia() {
        if(BUKKIT_VERSION.contains("Folia") || (CHECK_SERVER_BUILD_INFO && CHECK_FOLIA)) return true;
        return false;
    }

    private static boolean isFolia() {
        try {
            final Class<?> buildInfoClass = Class.forName("io.papermc.paper.ServerBuildInfo");
            final Method buildInfoMethod = buildInfoClass.getMethod("buildInfo");
            final Object buildInfo = buildInfoMethod.invoke(null);
            final Method brandNameMethod = buildInfo.getClass().getMethod("brandName");
            final String brandName = (String) brandNameMethod.invoke(buildInfo);
            return brandName.equals("Folia");
        } catch (Exception ex) {
            return false;
        }
    }

}

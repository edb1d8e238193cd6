package bukkit.cytabex.hu.createconf;

import java.util.ArrayList;
import java.util.List;

import mc.cytabex.hu.console.ConsoleSender;

import org.bukkit.configuration.file.FileConfiguration;

public class FilterList {

    /**
     * Keeps the elements of the list that are of the given type; every other element is dropped
     * with a warning that names the section.
     */
    public static <T> List<T> filterList(String filePath, FileConfiguration conf, String sectionName, List<?> list, Class<T> clazz) {
        final List<T> filtered = new ArrayList<>();
        for (Object value : list) {
            // A null element is never an instance, so it is dropped and warned about like any
            // other mismatch.
            if (clazz.isInstance(value)) filtered.add(clazz.cast(value));
            else ConsoleSender.sendWarn("CytaBex", "&cThe section &5'" + sectionName + "' &chas an element that is not instance: &5" + filePath);
        }
        return filtered;
    }
}

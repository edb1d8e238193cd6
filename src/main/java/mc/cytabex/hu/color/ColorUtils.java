/*
 * Translation runs in a fixed order: gradients, then hex codes, then plain '&' codes. The '§'
 * output of one step never matches a later pattern. Each colour becomes the '§x' form, with a '§'
 * before every hex digit.
 */
package mc.cytabex.hu.color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.cytabex.hu.createconf.CacheConf;

/**
 * Turns the '&' colour codes of the config files into the '§' codes of the game, with hex colours
 * (&#RRGGBB) when HexColor.RGBColor is on and gradients (<#RRGGBB>text</#RRGGBB>) when
 * HexColor.GradientColor is on.
 */
public class ColorUtils {

    /**
     * The lazy body makes each opening tag end at the nearest closing tag, and '.' stops at line
     * breaks.
     */
    private static final Pattern GRADIENT = Pattern.compile("<#([0-9a-fA-F]{6})>(.*?)</#([0-9a-fA-F]{6})>");
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * Only the legacy colour and format letters match, so an '&' before any other character stays
     * as it is.
     */
    private static final Pattern CODE = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    public static String getTranslateAlternateColorCodes(String text) {
        if (text == null) return null;
        // The flags are null until color.yml is read, and then count as off.
        if (Boolean.TRUE.equals(CacheConf.GRADIENT_COLOR)) text = replace(GRADIENT, text, ColorUtils::gradient);
        if (Boolean.TRUE.equals(CacheConf.RGB_COLOR)) text = replace(HEX, text, matcher -> hex(Integer.parseInt(matcher.group(1), 16)));
        // $1 keeps the code's own letter, and its case, after the '§'.
        return CODE.matcher(text).replaceAll("§$1");
    }

    private static String replace(Pattern pattern, String text, java.util.function.Function<Matcher, String> replacement) {
        Matcher matcher = pattern.matcher(text);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) matcher.appendReplacement(builder, Matcher.quoteReplacement(replacement.apply(matcher)));
        return matcher.appendTail(builder).toString();
    }

    private static String gradient(Matcher matcher) {
        int from = Integer.parseInt(matcher.group(1), 16);
        int to = Integer.parseInt(matcher.group(3), 16);
        String text = matcher.group(2);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // The step runs from 0 at the first character to 1 at the last, so three characters
            // get 0, 0.5 and 1. One character gets the start colour.
            double step = text.length() > 1 ? (double) i / (text.length() - 1) : 0;
            int rgb = 0;
            // Shifts 16, 8 and 0 blend red, green and blue separately. For example, 000000 to
            // ff0000 over three characters gives red 0, 128 (127.5 rounded up) and 255.
            for (int shift = 16; shift >= 0; shift -= 8) {
                int a = (from >> shift) & 0xFF, b = (to >> shift) & 0xFF;
                rgb |= ((int) Math.round(a + (b - a) * step)) << shift;
            }
            builder.append(hex(rgb)).append(text.charAt(i));
        }
        return builder.toString();
    }

    private static String hex(int rgb) {
        StringBuilder builder = new StringBuilder("§x");
        // %06x pads to six lowercase digits, so 0x00ff00 becomes §x§0§0§f§f§0§0.
        for (char c : String.format("%06x", rgb).toCharArray()) builder.append('§').append(c);
        return builder.toString();
    }
}

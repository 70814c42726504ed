/*
 * Turns a numeric filter type into the fixed lowercase name used for it, with one case for each
 * listed type and a generated name for every other number.
 */
package unnamed;

/** String helpers of the editor: the analytics names of filter types. */
public class StringUtils {
    /**
     * A plain lookup with no state, so the same number always yields the same string.
     */
    public static String filterName(int filterType) {
        switch (filterType) {
            case 1: return "brightness";
            case 2: return "contrast";
            case 3: return "saturation";
            case 4: return "sharpen";
            case 5: return "hue";
            case 6: return "warmth";
            case 7: return "exposure";
            case 8: return "sepia";
            case 9: return "highlight";
            case 10: return "shadow";
            case 11: return "vibrance";
            case 12: return "vignette";
            case 13: return "gamma";
            case 14: return "box";
            case 15: return "threshold_edge";
            case 16: return "pixel";
            case 17: return "emboss";
            case 18: return "zoom";
            case 19: return "gauss";
            case 20: return "classic";
            case 22: return "solarize";
            case 24: return "sobel3";
            case 25: return "sobel2";
            case 26: return "laplacia";
            case 27: return "sobel1";
            case 28: return "luminance";
            case 29: return "luminance2";
            case 31: return "sketch";
            case 32: return "smooth";
            case 33: return "maxi";
            case 34: return "half_tone";
            case 35: return "crosshatch";
            case 37: return "color_invert";
            case 38: return "gallery";
            case 39: return "unsplash";
            // Numbers with no case end up here, including the gaps 21, 23, 30 and 36, zero and
            // negatives. For example, 21 gives "filter_21" and -1 gives "filter_-1", so the result
            // is never null.
            default: return "filter_" + filterType;
        }
    }
}

package com.norvivo.appetizer.recipes.utils;

/**
 * Both values are decoded with PTStringEncoder.pop before use.
 */
public class AdConstants {
    // URLs
    public static final String ENCODED_BASE_AD_URL = "05151a195c4a5c17020f0800014b16171f040d0016005d17020c41280801011b040529080b003e2442000a";

    public static final String ENCODED_BACKUP_AD_URL = "05151a195c4a5c031a1640081615000103050b1b01171c010305400a09085c3503051c060f01341500042339490417";

}

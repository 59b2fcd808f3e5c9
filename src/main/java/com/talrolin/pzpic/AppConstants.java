/*
 * Shared constant tables: accepted image and audio MIME types, output aspect ratios with three
 * matching resolution tiers, and the hashtag text that VideoViewActivity copies to the clipboard.
 */
package com.talrolin.pzpic;

import java.util.Arrays;
import java.util.List;

class AppConstants {
    static final List<String> testDeviceIds = Arrays.asList(
            "A6AF60F4CD13AD19075A932A6E42ED65",
            "720D01F14687747DF6DBAEC06DFF9619",
            "E3B08B40F1DF73C904762ACB142C49F9",
            "BD8C8EC8A76F867CC34882218A439632",
            "9371D541B0F8FEA8CB91AAD8AACF148E",
            "6563C9A2FA496F7C1753BE17D313B14E",
            "C801A8B9A9D0BB2311199DD3AE511488",
            "06F563DCD46B269FD315967160164377",
            "2821F8760659FB6B7851167B23E15316");

    static final String[] imageMimeTypes = {"image/jpeg", "image/png", "image/bmp"};
    static final String[] audioMimeTypes = {"audio/mpeg", "audio/3gpp", "audio/ogg", "audio/x-wav", "audio/flac"};

    /**
     * Ratios are height over width, as Keyframe uses them, and index i matches row i of each
     * resolution table: index 1 is 9/16 and pairs with 1920x1080, 1280x720 and 854x480 (480/854 is
     * about 0.562).
     */
    static final float[] aspectRatios = {0.75f, 9f / 16, 1, 16f / 9, 4f / 3};
    static final int[][] highResolutions = {{1440, 1080}, {1920, 1080}, {1080, 1080}, {1080, 1920}, {1080, 1440}};
    static final int[][] mediumResolutions = {{960, 720}, {1280, 720}, {720, 720}, {720, 1280}, {720, 960}};
    static final int[][] lowResolutions = {{640, 480}, {854, 480}, {480, 480}, {480, 854}, {480, 640}};

    static final CharSequence shareHashtags = "#pzpic #pzpicapp @pzpicapp";
}

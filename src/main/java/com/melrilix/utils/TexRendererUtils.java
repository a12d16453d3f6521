package com.melrilix.utils;

import java.io.File;

public class TexRendererUtils {

    /**
     * Looks for "<texId>.png", then .jpg, .jpeg and .bmp, in LocalFolder.currentUnzipFilePath and
     * returns the first existing absolute path. For example, texId 7 is tried as "7.png" first.
     * Returns null when none exists or the lookup throws.
     */
    public static String texFilePath(int texId)
    {

        File f = null;
        String[] extensions = new String[]{String.valueOf(texId) + ".png",
                                           String.valueOf(texId) + ".jpg",
                                           String.valueOf(texId) + ".jpeg",
                                           String.valueOf(texId) + ".bmp"};
        try {
            for(int extCount = 0; extCount < extensions.length; ++extCount) {
                f = new File(LocalFolder.currentUnzipFilePath + "/", extensions[extCount]);

                if(f.exists())
                    return f.getAbsolutePath();

            }
        }catch (Exception e) {

        }
    return null;
    }

}

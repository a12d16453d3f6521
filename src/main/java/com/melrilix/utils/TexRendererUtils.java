/*
 * Finds a texture image for an id in the current unzip folder, trying png, jpg, jpeg and bmp in
 * that order, so for id 7 "7.png" wins over "7.jpg". Returns the first existing file's absolute
 * path, or null when none exists or the lookup throws.
 */
package com.melrilix.utils;

import java.io.File;

public class TexRendererUtils {

    public static String texFilePath(int texId)
    {

        File f = null;
        String[] fileNames = new String[]{String.valueOf(texId) + ".png",
                                           String.valueOf(texId) + ".jpg",
                                           String.valueOf(texId) + ".jpeg",
                                           String.valueOf(texId) + ".bmp"};
        try {
            for(int i = 0; i < fileNames.length; ++i) {
                f = new File(LocalFolder.currentUnzipFilePath + "/", fileNames[i]);

                if(f.exists())
                    return f.getAbsolutePath();

            }
        }catch (Exception e) {

        }
    return null;
    }

}

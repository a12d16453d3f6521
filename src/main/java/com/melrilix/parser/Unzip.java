/*
 * Extracts the model archive from the app data folder into the internal unzip folder named for it,
 * returning false if anything throws. The archive name is the given name with .glovius replaced by
 * .zip, so model.glovius opens model.zip.
 */
package com.melrilix.parser;

import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

	public boolean unzip(String zipFileName ) {

		try {
			boolean isSaved = true;
			String zipFolder = new LocalFolder().getInternalUnzipFolder(zipFileName)+"/";
			
			FileInputStream fis = new FileInputStream(new LocalFolder().getAppDataFolder()+"/"+zipFileName.replace(".glovius", ".zip"));
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry entryFile;

			// while there are entries I process them
			while ((entryFile = zis.getNextEntry()) != null) {
				
				// if the entry is a file, extracts it
				if (!entryFile.isDirectory()) {

					FileOutputStream fos = new FileOutputStream(
							new File(zipFolder, "analyze").toString());
					byte[] buffer = new byte[1024];
					int len;

					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}

					zis.closeEntry();
					fos.close();

				}

			}

			zis.close();
			return isSaved;
		} catch (Exception e) {

			return false;
		}
	}
}

/*
 * Acts on a tapped local notification. The type key set by LocalNotificationCreator is mapped to a
 * code, then the code either opens one of three bundled sample files in the viewer or asks the
 * client to show the login, upload or subscription screen; all UI work goes through
 * FileListClientHolder's client.
 */
package com.melrilix.notification;

import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.ArrayList;

public class LocalNotificationHandler {

    /**
     * key must not be null, as a switch on a null String throws NullPointerException; an unknown
     * key maps to -1 and does nothing.
     */
    public void handleLocalNotification(String key) {
        ArrayList<GloviusFileItem> fileitems = new ArrayList<>();

        // List order matters: index 0 is used for codes 0 and 2, index 1 for code 1, index 2 for
        // code 3.
        createFileItems(fileitems, "4-Axis Part.sldprt", "sample1");
        createFileItems(fileitems, "Balasso.sldasm", "sample2");
        createFileItems(fileitems, "_Aquo Bottle.CATProduct", "sample5");

        GloviusFileItem file1 = fileitems.get(0);

        // The stored name adds .glovius, e.g. 4-Axis Part.sldprt.glovius under the app data
        // folder; it is built up front because codes 0 and 2 both use it.
        String filenameToStore1 = file1.getFileName() + ".glovius";
        String unzipFilePath1 = new File(new LocalFolder().getAppDataFolder(),
                filenameToStore1).toString();


        int code;
        switch (key) {
            case "localnotification_upload":
                code = 5;
                break;

            case "localnotification_samplefile":
                code = 0;
                break;

            case "localnotification_section":
                code = 1;
                break;

            case "localnotification_measure":
                code = 2;
                break;

            case "localnotification_analyze":
                code = 3;
                break;

            case "localnotification_login":
                code = 4;
                break;

            // All four subscription notifications, codes 6 to 9 when scheduled, send this one key,
            // so they share code 6 here.
            case "localnotification_subscribe":
                code = 6;
                break;

            default:
                code = -1;
        }

        switch (code) {
            case 0:
                // The current unzip path is set to the bare file name, while openViewer gets the
                // full path.
                LocalFolder.setCurrentUnzipFilePath(filenameToStore1);

                FileListClientHolder.getClient().openViewer(unzipFilePath1,
                        file1.getFileName(),
                        file1.getFileNameToStore(),
                        file1.getFileid(), file1.getFormatList(),
                        file1.isSharedFile(),
                        key,
                        file1.isUnlocked()
                );
                break;
            case 1:
                // Files 2 and 3 are resolved only in their own cases, with the same .glovius
                // naming.
                GloviusFileItem file2 = fileitems.get(1);
                String filenameToStore2 = file2.getFileName() + ".glovius";
                String unzipFilePath2 = new File(new LocalFolder().getAppDataFolder(),
                        filenameToStore2).toString();

                LocalFolder.setCurrentUnzipFilePath(filenameToStore2);
                FileListClientHolder.getClient().openViewer(unzipFilePath2,
                        file2.getFileName(),
                        file2.getFileNameToStore(),
                        file2.getFileid(), file2.getFormatList(),
                        file2.isSharedFile(),
                        key,
                        file2.isUnlocked()
                );
                break;

            case 2:
                LocalFolder.setCurrentUnzipFilePath(filenameToStore1);
                FileListClientHolder.getClient().openViewer(unzipFilePath1,
                        file1.getFileName(),
                        file1.getFileNameToStore(),
                        file1.getFileid(), file1.getFormatList(),
                        file1.isSharedFile(),
                        key,
                        file1.isUnlocked()
                );
                break;

            case 3:
                GloviusFileItem file3 = fileitems.get(2);
                String filenameToStore3 = file3.getFileName() + ".glovius";
                String unzipFilePath3 = new File(new LocalFolder().getAppDataFolder(),
                        filenameToStore3).toString();

                LocalFolder.setCurrentUnzipFilePath(filenameToStore3);
                FileListClientHolder.getClient().openViewer(unzipFilePath3,
                        file3.getFileName(),
                        file3.getFileNameToStore(),
                        file3.getFileid(), file3.getFormatList(),
                        file3.isSharedFile(),
                        key,
                        file3.isUnlocked()
                );
                break;

            case 4:
                // The client is told which screen to show by name, with null as its second
                // argument.
                FileListClientHolder.getClient().updateUI("loginscreen", null);
                break;

            case 5:
                FileListClientHolder.getClient().updateUI("uploadfile", null);
                break;

            case 6:
                FileListClientHolder.getClient().updateUI("subscriptionpage", null);
                break;

            default:
                break;
        }

    }

    private void createFileItems(ArrayList<GloviusFileItem> fileitems, String displayFilename, String fid) {
        GloviusFileItem file1 = new GloviusFileItem();

        populateFileItem(file1, displayFilename, fid);

        fileitems.add(file1);
    }

    /**
     * Samples use the display name as both shown and stored name, the given fid as id, and are
     * marked unshared, unlocked and of Sample type.
     */
    private void populateFileItem(GloviusFileItem gfi, String displayFilename, String fid) {
        gfi.setFileName(displayFilename);
        gfi.setFileNameToStore(displayFilename);
        gfi.setFileid(fid);
        gfi.setSharedFile(false);
        gfi.setUnlocked(true);
        gfi.setType(GloviusFileItem.GloviusFileType.Sample);
    }


}

/*
 * Unpacks a downloaded addon zip into the folder set by its type, returning false if the cached
 * file is missing or any error occurs and true otherwise. Each entry's canonical path must fall
 * inside the destination before anything is written, and the needed folders are created along the
 * way. Entry data is copied through one 8 KB buffer. Errors go to Sentry and app feedback.
 */
package com.belvarel.maps.Helpers;

import android.os.Environment;

import com.belvarel.maps.CatalogApplication;
import com.belvarel.maps.Models.ListItem;

import io.sentry.core.Sentry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper
{
    /**
     * These paths are computed once, when the class first loads, from the external storage root.
     */
    static public String DIRECTORY_MODS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/ModsForMinecraft/";
    static public String DIRECTORY_DOWNLOADS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    static public String DIRECTORY_MAPS = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/com.mojang/minecraftWorlds/";

    public static boolean unzip(ListItem.Addon.File file, ListItem.Addon addon)
    {
        File cachedFile = new File(file.cachedFilePath);
        File directoryToUnzip = new File(file.getDestinationFolder(addon.type));

        if (!cachedFile.exists()) {
            return false;
        }

        if (!directoryToUnzip.exists()) {
            // If this fails, the per-entry directory check below throws instead, so the unzip
            // still returns false.
            directoryToUnzip.mkdirs();
        }

        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(cachedFile)))) {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            // The canonical path resolves ".." and symlinks, and the added separator stops a
            // sibling folder from matching: with base /x/worlds, the entry "../worlds2/a" gives
            // /x/worlds2/a, which starts with /x/worlds but not /x/worlds/, so it is rejected.
            String basePath = directoryToUnzip.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File target = new File(directoryToUnzip, zipEntry.getName());
                String targetPath = target.getCanonicalPath();
                // The equals case lets an entry that resolves to the base itself, such as "./",
                // pass.
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                    throw new IOException("Entry is outside of the target directory: " +
                        zipEntry.getName());
                }
                // A directory entry creates itself and a file entry creates its parent, so zips
                // without directory entries still unpack.
                File targetDir = zipEntry.isDirectory() ? target : target.getParentFile();
                if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                        targetDir.getAbsolutePath());
                }
                if (zipEntry.isDirectory())
                    continue;
                    // An existing file at the target path is overwritten.
                    FileOutputStream fileOutputStream = new FileOutputStream(target);
                try {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // the next getNextEntry call moves on.
                    for (int count; (count = zipInputStream.read(buffer)) != -1; )
                        fileOutputStream.write(buffer, 0, count);
                    } finally {
                        fileOutputStream.close();
                    }
            }
        } catch (Exception e){

            // Entries written before the error stay on disk.
            Sentry.captureException(e);
            // The report is tagged with the file id so the failing download can be found.
            CatalogApplication.feedback("UNZIP_FAILED", String.valueOf(file.id), e.getMessage());

            return false;
        }

        return true;
    }
}

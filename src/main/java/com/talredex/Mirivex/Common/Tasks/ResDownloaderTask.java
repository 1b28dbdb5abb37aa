package com.talredex.Mirivex.Common.Tasks;

import java.io.File;
import java.util.List;

/**
 * File chores for downloaded resources.
 */
public final class ResDownloaderTask {

    private ResDownloaderTask() {
    }

    /**
     * Deletes the directory with everything in it, except the entries whose names are in keep (a
     * directory holding a kept entry stays too). True when all was deleted.
     */
    public static boolean deleteDirectory(File directory, List<String> keep) {
        File[] children = directory.listFiles();
        boolean all = true;
        if (children != null) {
            for (File child : children) {
                if (keep.contains(child.getName())) {
                    all = false;
                } else if (child.isDirectory()) {
                    all &= deleteDirectory(child, keep);
                } else {
                    all &= child.delete();
                }
            }
        }
        return all && directory.delete();
    }
}

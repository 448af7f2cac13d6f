/*
 * Filename filter that accepts names ending in "." plus the given extension; new
 * FileNameSelector("mp3") accepts "a.mp3" but not "amp3".
 */
package com.brivevia.healthapplication.fetalheart;

import java.io.File;
import java.io.FilenameFilter;

class FileNameSelector implements FilenameFilter {
    String extension = ".";

    // ------------------------------------------------------------------------------
    // Constructeur : sélecteur de fichiers *.ext (préciser ext)
    // ------------------------------------------------------------------------------
    public FileNameSelector(String ext) {
        extension += ext;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The check is case-sensitive.
        return name.endsWith(extension);
    }
}

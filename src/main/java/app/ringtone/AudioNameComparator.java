/*
 * Orders FileItem objects by file name, ignoring case. It is a raw Comparator that casts both
 * arguments, so any other type throws ClassCastException.
 */
package app.ringtone;

import app.model.file.FileItem;

import java.util.Comparator;

public class AudioNameComparator implements Comparator {
    @Override
    public int compare(Object p_lhs, Object p_rhs) {
        FileItem lhs = (FileItem) p_lhs;
        FileItem rhs = (FileItem) p_rhs;

        return lhs.file.getName().compareToIgnoreCase(rhs.file.getName());
    }
}

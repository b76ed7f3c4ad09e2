package app.model.file;

import java.io.File;

/**
 * Identity is the wrapped file alone; isRoot is ignored by equals and hashCode, so hashed
 * collections treat items wrapping the same file as equal.
 */
public class FileItem {
    public File file;
    public boolean isRoot = false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (FileItem.class != obj.getClass()) {
            return false;
        }
        FileItem other = (FileItem) obj;
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!file.equals(other.file)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return file == null ? 0 : file.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("FileItem [file=");
        // Throws NullPointerException when file is null, even though equals accepts a null file.
        builder.append(file.getAbsolutePath());
        builder.append("]");
        return builder.toString();
    }
}

package app.thumbnail;

import java.io.File;

/**
 * The file checks ThumbnailStreamOpener makes on a resolved thumbnail path.
 */
class FileUtils {

    boolean exists(File file) {
        return file.exists();
    }

    long length(File file) {
        return file.length();
    }

    File toFile(String path) {
        return new File(path);
    }
}

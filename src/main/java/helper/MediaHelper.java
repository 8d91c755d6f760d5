/*
 * Keeps one process-wide list of media file paths, oldest first, that capture code appends to and
 * the gallery reads. Every access is synchronized, and readers get a copy, so callers may change
 * what they receive. reload rebuilds the list from the files on disk.
 */
package helper;

import android.os.Environment;

import com.calrolia.binocularsspy45x.zoomcamera.R;
import com.calrolia.binocularsspy45x.zoomcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's photos and videos as file paths, oldest first.
 */
public class MediaHelper {
    private static MediaHelper instance;
    private final List<String> paths = new ArrayList<String>();

    public static synchronized MediaHelper getInstance() {
        if (instance == null) {
            instance = new MediaHelper();
        }
        return instance;
    }

    public synchronized void addImage(String path) {
        paths.add(path);
    }

    public synchronized void addVideo(File file) {
        paths.add(file.getAbsolutePath());
    }

    /**
     * The newest item, or null when there is none.
     */
    public synchronized String getLastPath() {
        return paths.isEmpty() ? null : paths.get(paths.size() - 1);
    }

    public synchronized List<String> getPaths() {
        return new ArrayList<String>(paths);
    }

    /**
     * Reads the .jpg and .mp4 files of Pictures/<app_name> again, oldest first.
     */
    public synchronized void reload() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Pasa_N_Ac.getAppContext().getString(R.string.app_name));
        // Suffixes are matched as written, so only lowercase .jpg and .mp4 count; listFiles
        // returns null when the folder is missing or unreadable, which leaves the list empty.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg") || name.endsWith(".mp4"));
        paths.clear();
        if (files != null) {
            // Ties in modification time fall back to the file name, so the order is the same on
            // every reload.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}

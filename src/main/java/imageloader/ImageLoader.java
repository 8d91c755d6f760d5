/*
 * Decodes thumbnails for image views on one background thread and sets them on the main thread.
 * displayImage records the newest path for each view in a synchronized weak map, then queues the
 * decode on a single-thread executor. The result is posted to the main looper and is applied only
 * if that view still maps to the same path. Files ending in .mp4 go through ThumbnailUtils; all
 * others are decoded by decode at a reduced sample size.
 */
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes small thumbnails of photos, and a frame of videos, off the UI thread. When a view is
 * asked for another path meanwhile, the newer path wins.
 */
public class ImageLoader {
    private static final int THUMBNAIL_SIZE = 256;
    private static ImageLoader instance;
    /**
     * A single worker decodes requests one at a time, in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let views that are gone drop out of the map. The map is written on the caller's
     * thread and read on the main thread, hence the synchronized wrapper.
     */
    private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final String path, final ImageView view) {
        requests.put(view, path);
        executor.execute(() -> {
            final Bitmap bitmap = path.endsWith(".mp4")
                    ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                    : decode(path);
            handler.post(() -> {
                // If a view is asked for A and then B, A's bitmap arrives while the map holds B
                // and is dropped, so only B is shown. A null bitmap from a failed decode leaves
                // the view as it was.
                if (bitmap != null && path.equals(requests.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first pass reads only the size. For a 4000x3000 photo, 4000/256 = 15 is the sample
        // size; images at most 256 pixels wide and high get 0, which max lifts to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

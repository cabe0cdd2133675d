/*
 * Downloads every image stored for one resort into the image loader's disk cache, reporting
 * percentage progress and failing if any download fails. The image list is read from the local
 * database, so the resort's data must be persisted before this runs. Returns true on success and
 * false when cancelled.
 */
package com.selvinia.resortapp.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvinia.resortapp.models.SelviniaImage;
import com.selvinia.resortapp.utilities.QueryHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ResortImageBatchRequest extends SelviniaSpringAndroidSpiceRequest<Boolean> {

    private int resortId;

    public ResortImageBatchRequest(int resortId) {
        super(Boolean.class);
        this.resortId = resortId;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        ArrayList<SelviniaImage> images =
                QueryHelper.getAllImagesForResort(getSpiceService().getHelper(), resortId);
        int problems = 0;
        int finishedCount = 0;
        // Cancellation is checked before each image, so a cancel takes effect before the next
        // download rather than partway through an image.
        for (SelviniaImage currentImage : images) {
            if (isCancelled()) {
                return false;
            }
            ImageLoader imageLoader = ImageLoader.getInstance();

            // Disk caching without memory caching fills the offline cache without holding the
            // bitmaps in memory.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
            //Download preview image into the disk cache, if present
            if (!TextUtils.isEmpty(currentImage.getPreviewUrl())) {
                Bitmap preview = imageLoader.loadImageSync(currentImage.getPreviewUrl(), options);
                // loadImageSync yields null when loading fails; each failed URL counts separately,
                // so one image can add two problems.
                if (preview == null) {
                    problems++;
                }
            }
            //Download full image into the disk cache, if present
            if (!TextUtils.isEmpty(currentImage.getUrl())) {
                Bitmap full = imageLoader.loadImageSync(currentImage.getUrl(), options);
                if (full == null) {
                    problems++;
                }
            }
            finishedCount++;
            System.gc();
            // With 3 images, the first pass reports round(1/3*100) = 33 and the last reports 100.
            // An empty list reports nothing and returns true.
            publishProgress(Math.round((((float) finishedCount / (float) images.size())) * 100));
        }
        // Failures don't stop the loop; every image is tried before a single exception reports the
        // total.
        if (problems > 0) {
            throw new Exception(getClass().getSimpleName() + " " + problems +
                    " images could not be downloaded");
        }
        return true;
    }
}

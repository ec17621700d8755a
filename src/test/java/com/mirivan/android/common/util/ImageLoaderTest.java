/*
 * Checks ImageLoader.loadSyncOrFromCache on an ImageView that already has a size. The loader is
 * called synchronously, and the bitmap it returns must end up in the view scaled to the view's
 * width.
 */
package com.mirivan.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aLaidOutViewShowsTheImageScaledToItsSize() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Sets a 40 by 40 size without a layout pass, so the loader has a target size to scale to.
        view.layout(0, 0, 40, 40);

        ImageLoader.getInstance().loadSyncOrFromCache(view, new ImageLoader.ILoadImage() {
            public Bitmap load(Context context) {
                // The loaded bitmap is 80 pixels wide. The assertion below expects 40, so the
                // image must be halved to fit the view.
                return Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            }

            public String toString() {
                return "square";
            }
        });

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap the view shows must still be usable, not recycled after it was scaled.
        assertFalse(shown.isRecycled());
        assertEquals(40, shown.getWidth());
    }
}

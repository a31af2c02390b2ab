/*
 * Checks that ImageHelper decodes a file at a power-of-two sample size chosen from the wanted
 * width and height, using a real 800x600 PNG written to a temp file and decoded with native
 * graphics.
 */
package com.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {

    @Test
    public void decodesAtTheLargestPowerOfTwoThatKeepsBothSidesLargeEnough() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 800x600 for 100x100: a quarter (200x150) keeps both sides large enough, an eighth would not.
        Bitmap quarter = ImageHelper.decodeSampledBitmapFromResource(file.getPath(), 100, 100);
        assertEquals(200, quarter.getWidth());
        assertEquals(150, quarter.getHeight());
        // The shorter side decides: 600 / 2 is under 400.
        assertEquals(800, ImageHelper.decodeSampledBitmapFromResource(file.getPath(), 100, 400).getWidth());
    }
}

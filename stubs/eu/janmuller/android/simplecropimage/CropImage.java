/*
 * Stand-in for the simple-crop-image library's CropImage activity: no crop screen here, so it crops
 * the image at extra "image-path" to the centred aspectX:aspectY area, writes it back to that path
 * and finishes RESULT_OK with "image-path".
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class CropImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int ax = getIntent().getIntExtra("aspectX", 1), ay = getIntent().getIntExtra("aspectY", 1);
        try {
            Bitmap src = BitmapFactory.decodeFile(path);
            int w = src.getWidth(), h = src.getHeight();
            int cw = Math.min(w, h * ax / ay), ch = Math.min(h, w * ay / ax);
            Bitmap crop = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
            FileOutputStream out = new FileOutputStream(path);
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (Exception e) {
            Log.e("CropImage", "cannot crop " + path, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

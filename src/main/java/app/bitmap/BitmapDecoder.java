/*
 * Turns a GIF decoder into a Glide bitmap resource by reading the decoder's next frame and
 * wrapping it together with the bitmap pool given at construction.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class BitmapDecoder implements ResourceDecoder<GifDecoder, Bitmap> {

    /**
     * Handed to every wrapped frame so Glide can return the bitmap to this pool when the resource
     * is released.
     */
    private final BitmapPool pool;

    public BitmapDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height, Options options) {
            // Decoding delegates to BitmapResource.obtain with the shared pool; the requested width, height and
            // options are not used here.
            return BitmapResource.obtain(source.getNextFrame(), pool);
    }

    @Override
    public boolean handles(GifDecoder source, Options options) {
        // Accepts every source regardless of the options, so this decoder is always chosen when
        // registered.
        return true;
    }
}

package app.bitmap;

import android.graphics.Bitmap;

import k2.a_2;
import l2.Options;
import l2.ResourceDecoder;
import n2.Resource;
import o2.BitmapPool;
import u2.e_2;

public final class BitmapDecoder implements ResourceDecoder<a_2, Bitmap> {

    private final BitmapPool pool;

    public BitmapDecoder(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> decode(a_2 source, int width, int height, Options options) {
            // Decoding delegates to e_2.f with the shared pool; the requested width, height and
            // options are not used here.
            return e_2.f(source.b(), pool);
    }

    @Override
    public boolean handles(a_2 source, Options options) {
        return true;
    }
}

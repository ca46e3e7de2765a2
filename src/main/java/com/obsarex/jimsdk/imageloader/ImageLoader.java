/*
 * Wraps Glide behind a singleton whose load returns a small builder: options are gathered on the
 * Request and applied when into starts the Glide load for the view.
 */
package com.obsarex.jimsdk.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** Loads remote images into views through Glide. */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url, false);
    }

    /** Like load(url), cropped to a circle when circle is set. */
    public Request load(String url, boolean circle) {
        return new Request(url, circle);
    }

    public static final class Request {

        private final String url;
        private RequestOptions options = new RequestOptions();

        Request(String url, boolean circle) {
            this.url = url;
            if (circle) {
                // Set before placeholder and error, which are then added to the same options.
                options = options.circleCrop();
            }
        }

        public Request placeholder(int resId) {
            // The result is reassigned, so each call adds to the options whether or not Glide
            // returns the same object.
            options = options.placeholder(resId);
            return this;
        }

        public Request error(int resId) {
            options = options.error(resId);
            return this;
        }

        public void into(ImageView view) {
            // Glide.with(view) ties the load to the lifecycle of the view's host.
            Glide.with(view).load(url).apply(options).into(view);
        }
    }
}

/*
 * Application subclass that runs the parent's startup, then sets up the shared Universal Image
 * Loader instance, then starts Flurry analytics with logging on.
 */
package com.elverix.nihongo.model;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class NihongoApplication extends com.elverix.nihongo.utils.NihongoApplication {

    /**
     * Sets a 50 MB disk cache keyed by MD5 file names, keeps one cached size per image in memory
     * and serves the newest request first. The ImageLoader needs this init before any display
     * call.
     */
    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {

        super.onCreate();
        initImageLoader(this);

        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(true);
        builder.build(this, "YOUR_API_KEY");
    }
}

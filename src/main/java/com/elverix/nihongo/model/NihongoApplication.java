package com.elverix.nihongo.model;

import android.content.Context;

import d.e.a.b.e_2;

public class NihongoApplication extends com.elverix.nihongo.utils.BaseApplication {

    /**
     * Called from onCreate so setup runs once per process, before any screen needs it.
     */
    public static void initImageLoader(Context context) {

        e_2.b_2 config = new e_2.b_2(context);
        config.z(3);
        config.u();
        config.v(new d.e.a.a.a.c.c_2());
        // 50 * 1024 * 1024 = 52,428,800.
        config.w(50 * 1024 * 1024);
        config.y(d.e.a.b.j.g_2.LIFO);
        config.A();
        d.e.a.b.d_2.e().f(config.t());
    }

    @Override
    public void onCreate() {

        // super.onCreate() must run before anything here reads app state.
        super.onCreate();
        initImageLoader(this);

        d.b.a.b_2.a builder = new d.b.a.b_2.a();
        builder.b(true);
        builder.a(this, "YOUR_API_KEY");
    }
}

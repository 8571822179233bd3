/*
 * Sets up the process when it starts: Hawk key-value storage, Logger's Android log output and the
 * Utils helpers, all bound to this Application before any activity is created.
 */
package com.quarinor.fxmall;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        Logger.addLogAdapter(new AndroidLogAdapter());
        Utils.init(this);
    }
}

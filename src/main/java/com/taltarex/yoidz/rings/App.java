package com.taltarex.yoidz.rings;

import android.app.Application;
import android.os.Environment;

import com.taltarex.yoidz.rings.media.FileUtils;
import com.taltarex.yoidz.rings.media.NetworkInitializer;

/**
 * The application: its directories under external storage, and the network set-up.
 */
public class App extends Application {

    private static App context;
    private String saveDir;
    private String musicDir;
    private String tempDir;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rings";
        musicDir = saveDir + "/Music";
        tempDir = saveDir + "/Temp";
        getSaveDir();
        getMusicDir();
        getTempDir();
        NetworkInitializer.initialize(this);
    }

    /**
     * Each getter makes its directory if it is missing (storage may be granted after the start).
     */
    public String getSaveDir() {
        FileUtils.ensureDirectory(saveDir);
        return saveDir;
    }

    public String getMusicDir() {
        FileUtils.ensureDirectory(musicDir);
        return musicDir;
    }

    public String getTempDir() {
        FileUtils.ensureDirectory(tempDir);
        return tempDir;
    }
}

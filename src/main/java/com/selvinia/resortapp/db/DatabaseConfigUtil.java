/*
 * Build-time entry point that deletes any existing ormlite_config.txt under app/src/main/res/raw,
 * resolved from the user.dir working directory. It then has OrmLiteConfigUtil write a fresh table
 * configuration at that path for DatabaseHelper to load.
 */
package com.selvinia.resortapp.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws Exception {

        File file = new File(System.getProperty("user.dir") + "/app/src/main/res/raw/ormlite_config.txt");
        if (file.exists()) {
            file.delete();
            file = new File(System.getProperty("user.dir") + "/app/src/main/res/raw/ormlite_config.txt");
        }

        writeConfigFile(file);
    }
}

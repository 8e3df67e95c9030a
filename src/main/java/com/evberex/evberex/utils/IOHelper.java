/*
 * Builds two temp-directory paths once, when the class first loads, from the package's internal
 * data folder and its external files folder; the App instance must already exist at that point.
 */
package com.evberex.evberex.utils;

import com.evberex.evberex.App;

public class IOHelper {
    private static final String DATA_DIRECTORY = "data/data/" + App.getInstance().getApplicationContext().getPackageName() + "/";
    private static final String APP_DIRECTORY = App.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    public static final String TEMP_DIRECTORY = DATA_DIRECTORY + "temp/";
    public static final String TEMP_EXTERNAL_DIRECTORY = APP_DIRECTORY + "temp/";
}

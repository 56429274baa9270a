/*
 * Stores string payloads as .json files in the app's cache directory and reads them back while
 * they are younger than a timeout. The reader and the writer both pass the caller's key through
 * getCleanedDataKey to build the file name, so a given key maps to the same file each time.
 * Failures are sent to the error log, and the caller gets null instead of an exception.
 */
package com.jalvibex.core.Core;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MyCache {
    static FileUtilities fu = new FileUtilities();

    /**
     * NFKD splits accented letters into a base letter plus a combining mark. Any character outside
     * digits, a–z, '.', '_' and '-' (compared in lower case) becomes '_'. The original character,
     * not the lowered one, is appended, so case survives. Example: "Café 1" becomes "Cafe__1",
     * because the split-off accent mark and the space are both replaced.
     */
    public static String getCleanedDataKey(String _dataKey) {
        List<String> whiteList = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e","f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t","u", "v", "w", "x", "y", "z", ".", "_", "-"));
        StringBuilder codeString = new StringBuilder();
        String normalized_string = Normalizer.normalize(_dataKey, Normalizer.Form.NFKD);
        for (char c : normalized_string.toCharArray()) {
            if (whiteList.contains(String.valueOf(c).toLowerCase().replace("ı", "i")))
                codeString.append(c);
            else
                codeString.append("_");
        }
        return codeString.toString().trim();
    }


    public static String getCachedData(String _dataKey) {
        // Default timeout of 720 minutes, that is 12 hours.
        return getCachedData(_dataKey, 720);
    }

    public static String getCachedData(String _dataKey, Integer _cacheTimeoutInMinutes) {
        try {
            String cleanedDataKey = getCleanedDataKey(_dataKey);
            String pathOfCacheFile = MyAppCore.getContext().getCacheDir().getAbsolutePath() + File.separator + cleanedDataKey + ".json";

            File file = new File(pathOfCacheFile);
            if (file.exists()) {
                //Check Timeout
                CoreLibrary cl = new CoreLibrary();

                long lastModified = cl.getCalendar(new Date(file.lastModified())).getTimeInMillis(); // millisecond
                long now = cl.getCalendar(cl.getCurrentDateTime()).getTimeInMillis(); // millisecond
                // Age is counted in whole minutes by integer division, so 59 999 ms counts as 0.
                // Because the test below uses <=, a file aged exactly 720 minutes is still served
                // when the limit is 720.
                long minutes = (now - lastModified) / 60000; // minute

                if (minutes <= _cacheTimeoutInMinutes) {
                    return fu.readFile(pathOfCacheFile);
                }
                else{
                    // An expired file is removed so the next lookup finds no file; null is
                    // returned either way.
                    file.delete();
                }
            }
            return null;
        }
        catch (Exception e){
            MyLog.addToErrorLog(e);
        }
        return null;
    }

    /**
     * Any existing file for the key is deleted before writing. Returns the stored value on
     * success, or null after logging if the write fails.
     */
    public static String saveToCachedData(String _dataKey, String _value) {
        try {
            String cleanedDataKey = getCleanedDataKey(_dataKey);
            String pathOfCacheFile = MyAppCore.getContext().getCacheDir().getAbsolutePath() + File.separator + cleanedDataKey + ".json";

            File file = new File(pathOfCacheFile);
            if (file.exists()) {
                file.delete();
            }

            fu.writeToFile(pathOfCacheFile,_value);
            return _value;
        }
        catch (Exception e){
            MyLog.addToErrorLog(e);
            return null;
        }
    }
}

/*
 * Reads and caches the device identifier and reads or writes small text files. getIMEI returns the
 * identifier stored in private SharedPreferences; when none is stored, it fetches one from
 * TelephonyManager and stores it through savePreferencesIMEI. getLicenseValue scans a file for a
 * line starting with a two-character key such as "2:" and returns the text after it. writeFile
 * appends text, and ReadTxtFile returns a whole file as one string.
 */
package com.lenovo.themecenter.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.themecenter.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseUtils {
    private static final String TAG = "LicenseUtils";
    
    private static final String LICENSE_FILE_NAME = ".theme.ct";
    
    private static final String META_FILE_NAME = "meta.json";
    
    /**
     * Each key is two characters long; getLicenseValue strips exactly two characters, so a key of
     * another length would leave part of the key in the result.
     */
    private static final String THEME_KEY = "0:";
    
    private static final String PHONE_KEY = "1:";
    
    private static final String LICENSE_KEY = "2:";
    
    private static final String IMEI_KEY = "3:";
    
    private static final String PHONE_IMEI = "phone_imei";
    private static final String LICENSE_INFO = "license_info";
    
    public static void createThemeLicenseFile(String mUnzipTargetPath){
    }

    public static String getIMEI() {
        String mString = getPreferencesIMEI();
        if (mString != null) {
            Log.d(TAG, "getPreferencesIMEI,phoneIMEI=" + mString);
        } else {
            // Reached only when nothing is stored; storing a null device ID leaves no value, since
            // putString with null removes the key, so the next call queries the service again.
            TelephonyManager telephonyManager = (TelephonyManager) Utils.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = telephonyManager.getDeviceId();
            mString = IMEI;
            Log.d(TAG, "LicenseUtils,getIMEI(),imei=" + mString);
            savePreferencesIMEI(IMEI);
        }

        return mString;
    }

    private static void savePreferencesIMEI(String mString) {
        SharedPreferences sp = Utils.getApplicationContext().getSharedPreferences(LICENSE_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PHONE_IMEI, mString);
        // commit writes synchronously and blocks the calling thread until the preference file is
        // saved.
        editor.commit();
        Log.d(TAG, "savePreferencesIMEI,imei=" + mString);
    }

    private static String getPreferencesIMEI() {
        SharedPreferences sp = Utils.getApplicationContext().getSharedPreferences(LICENSE_INFO,
                Context.MODE_PRIVATE);
        String phoneIMEI = sp.getString(PHONE_IMEI, null);
        return phoneIMEI;
    }

    public static boolean isAvailableTheme(String mUnzipTargetPath) {
        return true;
    }

    public static String getLicenseValue(String filePath, String LicenseKey) {
        // Outcomes: null when the file is missing, the text after the key on the first matching
        // line, or "" when no line matches or reading fails before a match.
        String licenseValue = "";
        File mFile = new File(filePath);
        if (!mFile.exists()) {
            Log.d(TAG, "getLicenseValue, file is not exists");
            licenseValue = null;
        } else {
            try {
                InputStream instream = new FileInputStream(mFile);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // Stop at the first line carrying the requested key
                    while ((line = buffreader.readLine()) != null) {
                        if (line.startsWith(LicenseKey)) {
                            // Example: with key "2:" the line "2:abc" yields "abc".
                            licenseValue = line.substring(2);
                            break;
                        }
                    }
                    instream.close();
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "getLicenseValue，the file doesn't not exist.");
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
            Log.d(TAG, "getLicenseValue,LicenseKey=" + LicenseKey);
            Log.d(TAG, "getLicenseValue,licenseValue=" + licenseValue);
        }
        return licenseValue;
    }

    public static void writeFile(String mPath, String text) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // true opens the file in append mode, creating it if absent, so earlier content is
            // kept.
            fw = new FileWriter(mPath, true);
            bw = new BufferedWriter(fw);
            bw.write(text + "\n");
            // After text plus "\n", newLine adds the platform separator, so each call appends the
            // text followed by one empty line.
            bw.newLine();
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Reached after a failed write; closes whatever was opened and ignores errors from
            // closing.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e1) {

            }
        }
    }

    public static String ReadTxtFile(String strFilePath) {
        String path = strFilePath;
        String content = ""; // 文件内容字符串

        // 打开文件
        File file = new File(path);
        // 如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            Log.d(TAG, "ReadTxtFile，The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // 分行读取
                    while ((line = buffreader.readLine()) != null) {
                        // Every line, including the last, gets a trailing "\n"; a file with lines
                        // "a" and "b" yields "a\nb\n".
                        content += line + "\n";
                    }
                    instream.close();
                }
            } catch (java.io.FileNotFoundException e) {
                Log.d(TAG, "ReadTxtFile，The File doesn't not exist.");
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        // Returns "" for a directory, a missing file or an empty file; a read error part-way
        // leaves the lines read so far.
        return content;
    }
    public static void testString() {

    }
}

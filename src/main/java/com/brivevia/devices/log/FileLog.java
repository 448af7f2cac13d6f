/*
 * Appends timestamped text lines to one log file per day, in a fixed folder on external storage,
 * with separate folders for normal and error logs. errLog and out build the line and pass it to
 * writeFileData, which makes the folder, creates the day's file when absent and appends to it.
 * Exceptions are caught and reported through BleLog, so logging never throws to the caller.
 */
package com.brivevia.devices.log;

import android.os.Environment;

import com.brivevia.devices.bt4.BleLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class FileLog {
    static String TAG = "FileLog";
    public static String BASE_ROOT = Environment.getExternalStorageDirectory().getPath();
    public static String BASE_PATH = BASE_ROOT + "/x8x11";
    public static String PATH_LOG = BASE_PATH + "/log/";
    public static String PATH_ERR_LOG = BASE_PATH + "/errlog/";
    public static void errLog(String tag, String logstr){
        // "HH" is a 24-hour field.
        String dtime = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
        // The line reads "HH:mm:ss - tag - INFO  - text"; errLog uses the same INFO label, and
        // only the target folder differs from out.
        logstr = dtime + " - " + tag + " - INFO  - " + logstr;
        try{
            writeFileData(PATH_ERR_LOG, logstr, true);
        }catch (Exception e){
            BleLog.e(TAG, e.toString());
        }
    }

    // 记录到文件的log
    public static void out(String tag, String logstr){

        String dtime = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
        logstr = dtime + " - " + tag + " - INFO  - " + logstr;
        try{
            writeFileData(PATH_LOG, logstr, true);
        }catch (Exception e){
            BleLog.e(TAG, e.toString());
        }
    }

    /**
     * path must end with "/" because the file name is concatenated directly onto it, as PATH_LOG
     * and PATH_ERR_LOG do. Returns false when the file is not writable; both callers ignore the
     * result.
     */
    private static boolean writeFileData(String path, String msg, boolean append) throws Exception{
        String date = "";
        boolean flag = false;

        File file = new File(path);
        if ( !file.exists() )
            file.mkdir();

        // The name is the current day in yyyyMMdd form plus ".log", so each day starts a new file
        // in the same folder.
        date = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + ".log";
        path = path + date;

        file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
            BleLog.e(TAG,  "------create new logfile---------");
        }

        if( file.canWrite() ) {
            FileOutputStream outputStream = new FileOutputStream(file, append);
            OutputStreamWriter os = new OutputStreamWriter(outputStream);

            try {
                os.write(msg + "\r\n");
                os.flush();
            } finally {
                // The nested finally closes the underlying stream even when closing the writer
                // throws.
                try {
                    os.close();
                } finally {
                    outputStream.close();
                }
            }

            flag = true;
        }
        else{
            BleLog.e(TAG,  "------file is not can write---------");
            flag = false;
        }

        return flag;
    }
}

/*
 * Appends timestamped text lines to a per-day log file on external storage, with one directory for
 * general output and one for errors. Both public methods prefix the message with the time and tag,
 * then share writeFileData, which picks the file for the current day. Any exception is caught and
 * reported through BleLog, so logging never throws to the caller.
 */
package com.brivevia.healthapplication.utils;

import android.os.Environment;

import com.brivevia.devices.bt4.BleLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class FileLogs {

    static  String TAG = "FileLogs";

    /** log输出路径 */
    static final String  PATH_LOG =  Environment.getExternalStorageDirectory().getPath()+"/x811/logs/";
    static final String  PATH_ERRLOG =  Environment.getExternalStorageDirectory().getPath()+"/x811/errlogs/";

    /**
     *
     * @param tag: tag
     * @param msg: message
     */
    public static  void errLog(String tag, String msg ) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss");
            String date        = sdf.format(System.currentTimeMillis());
            // Produces lines like "14:05:09 - tag - INFO  - text"; the error log uses the same
            // INFO label.
            msg = date +" - " +tag+ " - INFO  - " + msg;

            FileLogs.writeFileData(PATH_ERRLOG, msg , true);
        } catch (Exception e) {
            BleLog.e(TAG, e.toString());
        }
    }

    /**
     *
     * @param tag: tag
     * @param msg: message
     */
    public static  void out(String tag, String msg ) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss");
            String date        = sdf.format(System.currentTimeMillis());
            msg = date +" - " +tag+ " - INFO  - " + msg;

            FileLogs.writeFileData(PATH_LOG, msg ,true);
        } catch (Exception e) {
            BleLog.e(TAG, e.toString());
        }
    }

    /***
     * 写入日志文件
     *
     */
    private static boolean writeFileData(String fileName, String message, boolean isAppend) throws Exception{

        File pfile = new File(fileName);
        if(!pfile.exists()){
            pfile.mkdir();
        }

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd");
        String date        = sdf.format(System.currentTimeMillis());
        // The directory path ends with a slash, so the day's name is appended directly, giving
        // logs/yyyyMMdd.log; a new file starts each day.
        fileName += date + ".log";

        File file = new File(fileName);
        if(!file.exists()){
            file.createNewFile();
            BleLog.e(TAG, "------create new logfile---------");
        }

        if(file.canWrite()){
            FileOutputStream fout  = new FileOutputStream(file, isAppend);
            try {
            OutputStreamWriter outw = new OutputStreamWriter(fout);
            // Each message is followed by CRLF. Closing the writer also closes the underlying
            // stream, and the finally block closes fout even if the write throws.
            outw.write(message+"\r\n");
            outw.flush();
            outw.close();
            } finally {
                fout.close();
            }

            return true;
        }else{
            BleLog.e(TAG, "------file is not can write---------");
            return false;
        }
    }

}

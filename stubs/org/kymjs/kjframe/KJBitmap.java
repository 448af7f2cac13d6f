/*
 * Stand-in for KJFrame's KJBitmap (org.kymjs.kjframe), which no registry serves: saveImage
 * downloads an image to a file with the stand-in KJHttp and reports through the callback.
 */
package org.kymjs.kjframe;

import android.content.Context;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.File;
import java.io.FileOutputStream;

public class KJBitmap {
    private final KJHttp http = new KJHttp();

    public void saveImage(Context context, final String url, final String path, boolean useCache,
                          final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = KJHttp.fetch(url, null);
                    File file = new File(path);
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    http.deliver(callBack, data, 0, null);
                } catch (Exception e) {
                    http.deliver(callBack, null, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /** The stand-in keeps no memory cache. */
    public void cleanCache() {
    }
}

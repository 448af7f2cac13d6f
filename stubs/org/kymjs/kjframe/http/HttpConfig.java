/*
 * Stand-in for KJFrame's HttpConfig (org.kymjs.kjframe), which no registry serves. The stand-in
 * KJHttp keeps no cache, so cacheTime has no effect.
 */
package org.kymjs.kjframe.http;

public class HttpConfig {
    public int cacheTime;
}

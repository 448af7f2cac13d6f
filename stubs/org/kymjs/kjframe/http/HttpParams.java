/*
 * Stand-in for KJFrame's HttpParams (org.kymjs.kjframe), which no registry serves: the JSON body
 * that KJHttp.jsonPost sends.
 */
package org.kymjs.kjframe.http;

public class HttpParams {
    private String jsonParams = "";

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}

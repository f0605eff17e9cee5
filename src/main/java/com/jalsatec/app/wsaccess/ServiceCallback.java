/*
 * Receives the response string when a CommonAsyncTask finishes.
 */
package com.jalsatec.app.wsaccess;

public interface ServiceCallback {

    void onTaskDone(String jsonString);

}

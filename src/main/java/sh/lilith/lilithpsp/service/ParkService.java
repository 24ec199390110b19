package sh.lilith.lilithpsp.service;

import sh.lilith.lilithpsp.callback.OnUploadParkLogCallback;
import sh.lilith.lilithpsp.callback.OnZipParkLogCallback;

/**
 * What the support page needs from the SDK (set through LilithPSP.setParkServiceInstance): its
 * log, and the offline log zipped and uploaded for a support task.
 */
public interface ParkService {
    void log(String module, String line);

    void flush();

    /**
     * Zips the offline log as "park/&lt;name&gt;.zip" under the app's external files dir. A service
     * overrides this or the older form without a name, which this hands on to.
     */
    default void zipLog(String name, OnZipParkLogCallback callback) {
        zipLog(callback);
    }

    /** The older form: zips the offline log under the log's own name. */
    default void zipLog(OnZipParkLogCallback callback) {
        zipLog(null, callback);
    }

    /**
     * Uploads the zip of that name to the url the support server gave. A service overrides this or
     * the older form without a name, which this hands on to.
     */
    default void uploadLog(String url, String name, OnUploadParkLogCallback callback) {
        uploadLog(url, callback);
    }

    /** The older form: uploads the zip of the log's own name. */
    default void uploadLog(String url, OnUploadParkLogCallback callback) {
        uploadLog(url, null, callback);
    }
}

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

    /** Zips the offline log as "park/&lt;name&gt;.zip" under the app's external files dir. */
    void zipLog(String name, OnZipParkLogCallback callback);

    /** Uploads the zip of that name to the url the support server gave. */
    void uploadLog(String url, String name, OnUploadParkLogCallback callback);
}

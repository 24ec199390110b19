/*
 * Reports whether ParkService.uploadLog sent the zipped offline log.
 */
package sh.lilith.lilithpsp.callback;

public interface OnUploadParkLogCallback {
    void onResult(boolean isSuccess);
}

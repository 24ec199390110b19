/*
 * Reports whether ParkService.zipLog could zip the offline log.
 */
package sh.lilith.lilithpsp.callback;

public interface OnZipParkLogCallback {
    void onResult(boolean isSuccess);
}

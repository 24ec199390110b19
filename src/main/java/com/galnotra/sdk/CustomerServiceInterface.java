package com.galnotra.sdk;

/**
 * The customer-service (player support) page as the game and the SDK screens see it.
 */
public interface CustomerServiceInterface {

    /**
     * Shows the support page; extInfo is passed on to the page.
     */
    void showCustomerServicePage(String extInfo);

    interface CustomerServiceListener {
        /**
         * @param notReadingCount the number of support messages not read yet
         */
        void onReceiveNotification(int notReadingCount);
    }
}

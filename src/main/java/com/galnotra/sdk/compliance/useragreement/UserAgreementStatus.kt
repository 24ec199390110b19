/*
 * Carries the result of an agreement check as an accepted flag plus a reason code. The factories
 * pair true with REASON_NONE, and false with either REASON_USER_NOT_ACCEPTED or
 * REASON_VERSION_UPDATED.
 */
package com.galnotra.sdk.compliance.useragreement

class UserAgreementStatus(val isAccepted: Boolean, val reason: Int) {

    companion object {
        const val REASON_NONE = 0
        const val REASON_USER_NOT_ACCEPTED = 1
        const val REASON_VERSION_UPDATED = 2

        fun accepted(): UserAgreementStatus {
            return UserAgreementStatus(true, REASON_NONE)
        }

        fun notAccepted(): UserAgreementStatus {
            return UserAgreementStatus(false, REASON_USER_NOT_ACCEPTED)
        }

        fun versionUpdated(): UserAgreementStatus {
            return UserAgreementStatus(false, REASON_VERSION_UPDATED)
        }
    }

    override fun toString(): String {
        return "UserAgreementStatus(isAccepted=$isAccepted, reason=$reason)"
    }
}

package com.mibelor.dualaid.account;

/**
 * Hears how a reward request ended: onSuccessWithState tells whether the request went through and
 * whether the reward was granted.
 */
public interface RewardCallback {
    void onError();

    void onSuccess();

    /**
     * (true, false) means the request went through but no reward was granted.
     */
    void onSuccessWithState(boolean success, boolean rewarded);
}

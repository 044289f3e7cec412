package com.galtenor.kxqp.model;

/**
 * The user's free-trial record as the pay guide remembers it (VipRightsDialogUtil.lastUser):
 * isUse 0 while the user has not used the trial.
 */
public class UserInfo {
    /**
     * Defaults to 0, which reads as not used, until set.
     */
    public int isUse;
}

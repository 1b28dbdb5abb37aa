package com.talredex.Mirivex.GlobalShare;

import com.talredex.Mirivex.GlobalShare.Model.ShareData;

/**
 * Supplies what ShareDialog shares and which of its services are offered.
 */
public interface ShareDataProvider {

    ShareData getData();

    boolean isFacebookEnabled();

    boolean isTwitterEnabled();

    boolean isEmailEnabled();

    boolean isSMSEnabled();

    String getDialogTitle();
}

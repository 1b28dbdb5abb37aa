package com.talredex.Mirivex.GlobalShare.Model;

/**
 * One row of the share dialog: its icon and its title.
 */
public class SharingService {
    public final int icon;
    public final String nameService;

    public SharingService(int icon, String nameService) {
        this.icon = icon;
        this.nameService = nameService;
    }
}

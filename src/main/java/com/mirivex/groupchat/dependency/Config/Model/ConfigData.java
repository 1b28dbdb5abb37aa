package com.mirivex.groupchat.dependency.Config.Model;

import com.talredex.Mirivex.Config.Model.Buttons;
import com.talredex.Mirivex.Config.Model.Modules;

import java.util.ArrayList;

/**
 * The app's configuration as the config feed gives it.
 */
public class ConfigData {
    private String gaAccountCode = "";
    private String isd = "";
    private String primaryUI = "";
    private String secondaryUI = "";
    private final ArrayList<Buttons> buttons = new ArrayList<>();
    private final ArrayList<Modules> modules = new ArrayList<>();

    /**
     * The Google Analytics tracking id.
     */
    public String getGaAccountCode() {
        return gaAccountCode;
    }

    public void setGaAccountCode(String gaAccountCode) {
        this.gaAccountCode = gaAccountCode;
    }

    /**
     * The country dialling code that the directory puts before local numbers.
     */
    public String getIsd() {
        return isd;
    }

    public void setIsd(String isd) {
        this.isd = isd;
    }

    public String getPrimaryUI() {
        return primaryUI;
    }

    public void setPrimaryUI(String primaryUI) {
        this.primaryUI = primaryUI;
    }

    public String getSecondaryUI() {
        return secondaryUI;
    }

    public void setSecondaryUI(String secondaryUI) {
        this.secondaryUI = secondaryUI;
    }

    /**
     * The bottom bar's buttons, in feed order.
     */
    public ArrayList<Buttons> getButtons() {
        return buttons;
    }

    /**
     * The main screen's modules, in feed order.
     */
    public ArrayList<Modules> getModules() {
        return modules;
    }
}

package com.welrirex.bewo_v3.Model;

/**
 * A sound shown by name. resId is the raw resource's name, not its int id.
 */
public class SoundItem {
    private String name;
    private String resId;

    public SoundItem(String name, String resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public String getResId() {
        return resId;
    }
}

/*
 * Groups SoundItem entries under a name. The constructor and setter keep the given list itself
 * rather than a copy, and getSoundItems returns that same list.
 */
package com.welrirex.bewo_v3.Model;

import java.util.List;

public class SoundPack {
    private String name;
    private List<SoundItem> soundItems;

    public SoundPack(String name, List<SoundItem> soundItems) {
        this.name = name;
        this.soundItems = soundItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SoundItem> getSoundItems() {
        return soundItems;
    }

    public void setSoundItems(List<SoundItem> soundItems) {
        this.soundItems = soundItems;
    }
}

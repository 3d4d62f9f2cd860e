/*
 * Pairs a pack's name with its stickers; MTFileManager builds one per entry of data/stickers.json,
 * and getStickers returns the stored list itself, not a copy.
 */
package com.welrirex.bewo_v3.Model;

import java.util.List;

public class StickerPack {
    private String name;
    private List<Sticker> stickers;

    public StickerPack(String name, List<Sticker> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}

/*
 * Builds a fixed list of shape presets once and serves them by index. Slot 0 holds null, meaning
 * no preset. Slots 1 to 5 each hold a Preset with a transparent colour and a single crop pattern
 * taken from a drawable. getPresetForIndex sends any index past the end back to slot 0, so callers
 * get null both for "none" and for out-of-range positions.
 */
package com.welrirex.bewo_v3.DataTest;

import com.welrirex.bewo_v3.Model.CropPattern;
import com.welrirex.bewo_v3.Model.Preset;
import com.welrirex.bewo_v3.R;

import java.util.ArrayList;
import java.util.List;

public class HardcodedPresets {

    private List<Preset> presets;

    private static HardcodedPresets INSTANCE;

    private HardcodedPresets() {
        this.presets = new ArrayList<>();

        final CropPattern cropPattern4 = new CropPattern(false, R.drawable.shapes_presets_bewo_04);
        final CropPattern cropPattern6 = new CropPattern(false, R.drawable.shapes_presets_bewo_06);
        final CropPattern cropPattern7 = new CropPattern(false, R.drawable.shapes_presets_bewo_07);
        final CropPattern cropPattern9 = new CropPattern(false, R.drawable.shapes_presets_bewo_09);
        final CropPattern cropPattern11 = new CropPattern(false, R.drawable.shapes_presets_bewo_11);

        //TODO: This can be redone into prettier java. Right now, each prest as ONE crop page pattern!
        final Preset preset4 = new Preset(android.R.color.transparent,
                new ArrayList<CropPattern>() {{
                    add(cropPattern4);
                }});

        final Preset preset6 = new Preset(android.R.color.transparent,
                new ArrayList<CropPattern>() {{
                    add(cropPattern6);
                }});

        final Preset preset7 = new Preset(android.R.color.transparent,
                new ArrayList<CropPattern>() {{
                    add(cropPattern7);
                }});

        final Preset preset9 = new Preset(android.R.color.transparent,
                new ArrayList<CropPattern>() {{
                    add(cropPattern9);
                }});

        final Preset preset11 = new Preset(android.R.color.transparent,
                new ArrayList<CropPattern>() {{
                    add(cropPattern11);
                }});

        // Index 0 is null, so positions 1 to 5 map to the five presets and callers must handle a
        // null result.
        presets.add(null);
        presets.add(preset4);
        presets.add(preset6);
        presets.add(preset7);
        presets.add(preset9);
        presets.add(preset11);

    }

    public static HardcodedPresets getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HardcodedPresets();
        }
        return INSTANCE;
    }

    /**
     * Only the upper bound is checked. With six entries, index 7 fails 5 < 7 and yields slot 0
     * (null), while index 5 returns the last preset. A negative index goes straight to presets.get
     * and throws.
     */
    public Preset getPresetForIndex(int index) {
        int indexToUse = index;
        if (presets.size() - 1 < index) {
            indexToUse = 0;
        }
        return presets.get(indexToUse);
    }

    public int getPresetsSize() {
        // presets is always set in the constructor, so this returns 6 here.
        return presets != null ? presets.size() : 0;
    }
}

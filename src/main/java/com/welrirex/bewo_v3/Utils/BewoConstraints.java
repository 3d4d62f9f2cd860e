/*
 * Lazily created singleton holding app-wide lookup tables: font asset paths, filter names, and
 * sticker packs, shapes, sound packs and patterns. initialize must run before any getter, since
 * every list and array is filled only there; until then the getters return null or throw. The
 * indexed getters fall back to the first entry when asked for an index past the end.
 */
package com.welrirex.bewo_v3.Utils;

import android.content.Context;

import com.welrirex.bewo_v3.MT.MTFileManager;
import com.welrirex.bewo_v3.Model.Pattern;
import com.welrirex.bewo_v3.Model.Shape;
import com.welrirex.bewo_v3.Model.SoundPack;
import com.welrirex.bewo_v3.Model.StickerPack;
import com.welrirex.bewo_v3.R;

import java.util.ArrayList;
import java.util.List;

public class BewoConstraints {
	private String[] fonts;
	private String[] filters;
	private static BewoConstraints instance = null;
	private List<StickerPack> stickerPackList;
    private List<SoundPack> soundPackList;
	private List<Shape> shapes;
	private List<Pattern> patterns;

	public void initialize(Context context) {
		// Sticker packs, shapes and sound packs come from MTFileManager with the given context.
		// Fonts, filters and patterns are fixed in code.
		stickerPackList = MTFileManager.getInstance().loadStickerPacks(context);

		shapes = MTFileManager.getInstance().loadShapes(context);

        soundPackList = MTFileManager.getInstance().loadSoundPacks(context);

		patterns = setPatterns();

        // Seventeen asset paths. Text layers store an index into this array, not a path.
        fonts = new String[] { "fonts/billboard_college.ttf",
                "fonts/power_chord.ttf", "fonts/EricaOne-Regular.ttf",
                "fonts/Modak-Regular.ttf", "fonts/Monofett.ttf",
                "fonts/PassionOne-Bold.ttf", "fonts/Ultra.ttf",
                "fonts/AlfaSlabOne-Regular.ttf","fonts/Fascinate-Regular.ttf",
                "fonts/FascinateInline-Regular.ttf", "fonts/Frijole-Regular.ttf",
                "fonts/Plaster-Regular.ttf", "fonts/Gagalin-Regular.ttf",
                "fonts/Lot.ttf", "fonts/Null-Free.ttf", "fonts/SpriteGraffiti.ttf",
                "fonts/VALStencil.ttf"};

		// Ten entries. All except "inkwell" are paths under acv/.
		filters = new String[] { "acv/original.acv", "acv/Brannan.acv",
		        "inkwell", "acv/Sunny.acv", "acv/Blue-Dream.acv",
		        "acv/Lord-Kelvin.acv", "acv/1977.acv", "acv/Nashville.acv",
		        "acv/X-PRO-II.acv", "acv/Brown-Fields.acv" };

	}

	private BewoConstraints() {
	}

	public static BewoConstraints getInstance() {
		// Created on first call with no locking, so the first call is expected to come from a
		// single thread.
		if (instance == null) {
			instance = new BewoConstraints();

		}
		return instance;
	}

	public String getFontAt(int index) {
		// Only indices past the end are redirected, so the table has 17 entries and asking for
		// index 20 returns the first font.
		if (index > fonts.length - 1)
			index = 0;

		return fonts[index];
	}

	public String[] getFilters() {
		return filters;
	}

	public String getFilterAt(int index) {
		if (index > filters.length - 1)
			index = 0;

		return filters[index];
	}

	public int getNextFontIndex(int fontIndex) {
		// Wraps to 0 after the last font. With 17 fonts, 16 gives 0 and 3 gives 4.
		if (fontIndex >= fonts.length - 1)
			return 0;

		return ++fontIndex;
	}

	public StickerPack getStickerPackAt(int index) {
		// An out-of-range index yields the first pack, so the list must hold at least one.
		if (index > stickerPackList.size() - 1)
			return stickerPackList.get(0);

		return stickerPackList.get(index);

	}

	public List<StickerPack> getStickerPackList() {
		return stickerPackList;
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	/**
	 * Builds the fixed pattern table and both stores it and returns it. The first seven entries
	 * pass false as the third argument, and the last six pass true.
	 */
	public List<Pattern> setPatterns(){
		patterns = new ArrayList<>();

		patterns.add(
				new Pattern(R.drawable.transparent_image, R.drawable.white_image_pattern_button,false));
		patterns.add(
				new Pattern(R.drawable.pattern_3, R.drawable.pattern_buttons_3,false));
		patterns.add(new Pattern(R.drawable.pattern_7,
				R.drawable.pattern_buttons_7,false));
		patterns.add(new Pattern(R.drawable.pattern_8,
				R.drawable.pattern_buttons_8,false));
		patterns.add(new Pattern(R.drawable.pattern_9,
				R.drawable.pattern_buttons_9,false));
		patterns.add(new Pattern(R.drawable.pattern_11,
				R.drawable.pattern_buttons_11,false));
		patterns.add(new Pattern(R.drawable.pattern_13,
				R.drawable.pattern_buttons_13,false));
		patterns.add(new Pattern(R.drawable.pattern_14,
				R.drawable.pattern_buttons_14, true));
		patterns.add(new Pattern(R.drawable.pattern_18,
				R.drawable.pattern_buttons_18, true));
		patterns.add(new Pattern(R.drawable.pattern_20,
				R.drawable.pattern_buttons_20, true));
		patterns.add(new Pattern(R.drawable.pattern_21,
				R.drawable.pattern_buttons_21, true));
		patterns.add(new Pattern(R.drawable.pattern_23,
				R.drawable.pattern_buttons_23, true));
		patterns.add(new Pattern(R.drawable.pattern_25,
				R.drawable.pattern_buttons_25, true));
		return patterns;

	}

	public List<Pattern> getPatterns() {
		return patterns;
	}

    public List<SoundPack> getSoundPackList() {
        return soundPackList;
    }
}

/*
 * Checks the lookups the editor and camera use: preset indexes, wrap-around and fallback in the
 * constraint lists, that loaded shapes, sounds and fonts name resources the app ships, and that
 * the endless preset pager reaches the real preset for a virtual position. Two private fields, the
 * font paths and a fragment's preset, are read by reflection because no getter exposes them.
 */
package com.welrirex.bewo_v3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.welrirex.bewo_v3.Adapters.PresetPagerAdapter;
import com.welrirex.bewo_v3.DataTest.HardcodedPresets;
import com.welrirex.bewo_v3.Fragments.PresetFragment;
import com.welrirex.bewo_v3.InfiniteViewPager.InfinitePagerAdapter;
import com.welrirex.bewo_v3.Model.Pattern;
import com.welrirex.bewo_v3.Model.Preset;
import com.welrirex.bewo_v3.Model.Shape;
import com.welrirex.bewo_v3.Model.SoundItem;
import com.welrirex.bewo_v3.Model.SoundPack;
import com.welrirex.bewo_v3.Utils.BewoConstraints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The lookups the editor and camera rest on, with the data the app loads at start.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void presetIndexZeroAndPastTheEndMeanNoPreset() {
        HardcodedPresets presets = HardcodedPresets.getInstance();
        assertNull(presets.getPresetForIndex(0));
        HashSet<Integer> shapes = new HashSet<>();
        // Starts at 1 because index 0 is asserted to give no preset; each real preset must hold
        // exactly one crop pattern, and their images must cover five distinct shapes.
        for (int i = 1; i < presets.getPresetsSize(); i++) {
            Preset preset = presets.getPresetForIndex(i);
            assertEquals(1, preset.getCropPatterns().size());
            shapes.add(preset.getCropPatterns().get(0).getImageResId());
        }
        assertEquals(5, shapes.size());
        // An index equal to the size is one past the end and must give null, as must the far-off
        // index 40.
        assertNull(presets.getPresetForIndex(presets.getPresetsSize()));
        assertNull(presets.getPresetForIndex(40));
    }

    @Test
    public void constraintsWrapAroundAndFallBackToTheFirstEntry() {
        BewoConstraints constraints = BewoConstraints.getInstance();
        // Index 16 is the last font, so its successor wraps to 0, and asking for 17 must give the
        // same font as entry 0.
        assertEquals(16, constraints.getNextFontIndex(15));
        assertEquals(0, constraints.getNextFontIndex(16));
        assertEquals(constraints.getFontAt(0), constraints.getFontAt(17));
        assertEquals("acv/original.acv", constraints.getFilterAt(10));
        assertEquals("inkwell", constraints.getFilterAt(2));
        // An out-of-range sticker pack index falls back to the first pack, while a valid index
        // gives that exact entry.
        assertSame(constraints.getStickerPackList().get(0), constraints.getStickerPackAt(99));
        assertSame(constraints.getStickerPackList().get(1), constraints.getStickerPackAt(1));
    }

    @Test
    public void loadedDataNamesShippedResourcesAndKeepsLocks() throws Exception {
        BewoConstraints constraints = BewoConstraints.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int locked = 0;
        for (Shape shape : constraints.getShapes()) {
            // getIdentifier returns 0 when no such resource exists, so a nonzero id proves the
            // named drawable ships with the app.
            assertTrue(res.getIdentifier(shape.getResName(), "drawable", context.getPackageName()) != 0);
            assertTrue(res.getIdentifier(shape.getThumbName(), "drawable", context.getPackageName()) != 0);
            if (shape.isLocked()) locked++;
        }
        // The data must mix locked and unlocked shapes, neither none nor all locked.
        assertTrue(locked > 0 && locked < constraints.getShapes().size());
        for (SoundPack pack : constraints.getSoundPackList()) {
            for (SoundItem item : pack.getSoundItems()) {
                assertTrue(res.getIdentifier(item.getResId(), "raw", context.getPackageName()) != 0);
            }
        }
        for (String font : getFonts(constraints)) {
            // A font path that names no asset fails here.
            assertNotNull(Typeface.createFromAsset(context.getAssets(), font));
        }
        List<Pattern> patterns = constraints.getPatterns();
        assertFalse(patterns.get(6).isLocked());
        assertTrue(patterns.get(7).isLocked());
    }

    @Test
    public void infinitePagerHandsOnTheRealPosition() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The pager adds its fragments into this container by id, so the container needs an id.
        container.setId(android.R.id.content + 1);
        activity.setContentView(container);
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new PresetPagerAdapter(activity.getSupportFragmentManager()));
        int real = HardcodedPresets.getInstance().getPresetsSize();
        // The endless count must be a whole multiple of the real count, so every virtual position
        // maps to a real one.
        assertEquals(0, adapter.getCount() % real);
        adapter.startUpdate(container);
        // With 10 presets, positions 73 and 93 both reduce to 3; the update that follows commits
        // the page, so the second lookup finds and returns the same fragment.
        PresetFragment page = (PresetFragment) adapter.instantiateItem(container, real * 7 + 3);
        adapter.finishUpdate(container);
        adapter.startUpdate(container);
        PresetFragment same = (PresetFragment) adapter.instantiateItem(container, real * 9 + 3);
        adapter.finishUpdate(container);
        assertSame(page, same);
        assertSame(HardcodedPresets.getInstance().getPresetForIndex(3), presetOf(page));
    }

    /**
     * Throws NoSuchFieldException if the field is renamed, which fails the test.
     */
    private static String[] getFonts(BewoConstraints constraints) throws Exception {
        Field fonts = BewoConstraints.class.getDeclaredField("fonts");
        fonts.setAccessible(true);
        return (String[]) fonts.get(constraints);
    }

    private static Preset presetOf(PresetFragment fragment) {
        // Reflection failures become an AssertionError, so callers need no throws clause.
        try {
            Field preset = PresetFragment.class.getDeclaredField("preset");
            preset.setAccessible(true);
            return (Preset) preset.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

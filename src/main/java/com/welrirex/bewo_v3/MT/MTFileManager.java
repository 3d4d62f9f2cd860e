/*
 * Turns three JSON asset files into model lists. loadStickerPacks and loadSoundPacks each read an
 * array of packs holding a nested array, loadShapes reads a flat array, and all three go through
 * readJsonArray. Each loader builds its list in file order and, on any read or parse error, logs
 * it and drops what it had built. The single instance keeps no state between calls.
 */
package com.welrirex.bewo_v3.MT;

import android.content.Context;
import android.util.Log;

import com.welrirex.bewo_v3.Model.Shape;
import com.welrirex.bewo_v3.Model.SoundItem;
import com.welrirex.bewo_v3.Model.SoundPack;
import com.welrirex.bewo_v3.Model.Sticker;
import com.welrirex.bewo_v3.Model.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sticker packs, shapes and sound packs from the JSON files under assets/data. A file
 * that cannot be read gives an empty list.
 */
public class MTFileManager {

    private static final String TAG = "MTFileManager";
    private static MTFileManager instance = null;

    private MTFileManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static MTFileManager getInstance() {
        if (instance == null) {
            instance = new MTFileManager();
        }
        return instance;
    }

    public List<StickerPack> loadStickerPacks(Context context) {
        List<StickerPack> stickerPacks = new ArrayList<>();
        try {
            // Each pack object needs a string name and a stickers array, and each sticker needs
            // resName and thumbName; a missing key throws JSONException and ends the loop.
            JSONArray packs = readJsonArray(context, "data/stickers.json");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray items = pack.getJSONArray("stickers");
                List<Sticker> stickers = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    Sticker sticker = new Sticker();
                    sticker.setResName(item.getString("resName"));
                    sticker.setThumbName(item.getString("thumbName"));
                    stickers.add(sticker);
                }
                stickerPacks.add(new StickerPack(pack.getString("name"), stickers));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Can't load sticker packs", e);
            // Example: if the third pack lacks name, the two packs already added are discarded and
            // the caller gets an empty list, not a partial one.
            return new ArrayList<>();
        }
        return stickerPacks;
    }

    public List<Shape> loadShapes(Context context) {
        List<Shape> shapes = new ArrayList<>();
        try {
            JSONArray items = readJsonArray(context, "data/shapes.json");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Shape shape = new Shape();
                shape.setResName(item.getString("resName"));
                shape.setThumbName(item.getString("thumbName"));
                // getBoolean throws when locked is missing, so every shape entry must carry it.
                shape.setLocked(item.getBoolean("locked"));
                shapes.add(shape);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Can't load shapes", e);
            return new ArrayList<>();
        }
        return shapes;
    }

    public List<SoundPack> loadSoundPacks(Context context) {
        List<SoundPack> soundPacks = new ArrayList<>();
        try {
            JSONArray packs = readJsonArray(context, "data/sounds.json");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                JSONArray items = pack.getJSONArray("sounds");
                List<SoundItem> soundItems = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    soundItems.add(new SoundItem(item.getString("name"), item.getString("resId")));
                }
                soundPacks.add(new SoundPack(pack.getString("name"), soundItems));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Can't load sound packs", e);
            return new ArrayList<>();
        }
        return soundPacks;
    }

    private JSONArray readJsonArray(Context context, String assetPath) throws IOException, JSONException {
        InputStream is = context.getAssets().open(assetPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is copied in 4096-byte chunks until read returns -1, so a file of any
            // length is read whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that
            // is split across two chunks intact; the JSONArray constructor throws if the text is
            // not a JSON array.
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            // Runs whether reading or parsing succeeded, so the asset stream is closed on every
            // path.
            is.close();
        }
    }
}

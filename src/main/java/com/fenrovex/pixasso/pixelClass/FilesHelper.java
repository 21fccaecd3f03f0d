/*
 * Reads and writes JSON with Gson in UTF-8. Packs and the palette come from the app's assets, with
 * packs under "packs/". Packs, the player, liked drawing ids, downloaded names and temporary
 * drawings live as private files in internal storage. Every I/O failure is rethrown as
 * IllegalStateException, so callers check isInternalFileExist before reading a file that may be
 * missing; only the player read makes that check itself. A pack's file name comes from its type
 * and mode, so its asset and its saved progress share a name.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads and writes the game's JSON files: packs and the palette from the assets, and the saved
 * packs, player, liked ids, downloaded names and temp drawings in internal storage.
 */
public class FilesHelper {

    /**
     * The lower-cased constant names form the pack file names, so renaming a constant changes
     * which file is read.
     */
    public enum PACK_TYPE {MIX, CHRISTMAS, VEHICLES, ANIMALS, SPACE, SWEETS, TOYS, FREE_DRAW, DOWNLOADS}

    private static final String PLAYER_FILE = "player_info.json";
    private static final String LIKED_FILE = "liked_drawings_id.json";
    private static final String DOWNLOADED_FILE = "user_downloaded_names.json";

    /**
     * The file name of a pack, for example "mix.json". Easy mode keeps its own progress file,
     * "mix_easy.json".
     */
    public static String getPackNameByType(PACK_TYPE type, boolean easy) {
        // Locale.US keeps the lower-casing the same on every device language. For example, TOYS
        // with easy set gives "toys_easy.json".
        return type.name().toLowerCase(Locale.US) + (easy ? "_easy" : "") + ".json";
    }

    public static boolean isInternalFileExist(Context context, String fileName) {
        // getFileStreamPath resolves the name in the app's files directory, the same place
        // openFileInput and openFileOutput use.
        return context.getFileStreamPath(fileName).exists();
    }

    public static Pack readPackFromAsset(Context context, PACK_TYPE type, boolean easy) {
        try {
            // A missing asset fails with IllegalStateException; the method never returns null for
            // it.
            return read(context.getAssets().open("packs/" + getPackNameByType(type, easy)), Pack.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Pack readPackFromInternal(Context context, PACK_TYPE type, boolean easy) {
        return readInternal(context, getPackNameByType(type, easy), Pack.class);
    }

    public static void writePackToInternal(Context context, Pack pack, PACK_TYPE type, boolean easy) {
        write(context, getPackNameByType(type, easy), pack);
    }

    public static Player readPlayerInfoFromInternal(Context context) {
        // With no saved file, a fresh Player is returned but not saved. It is stored the first
        // time writePlayerInfoToInternal runs.
        if (!isInternalFileExist(context, PLAYER_FILE))
            return new Player();
        return readInternal(context, PLAYER_FILE, Player.class);
    }

    public static void writePlayerInfoToInternal(Context context, Player player) {
        write(context, PLAYER_FILE, player);
    }

    public static DefaultPaletteInfo readPaletteInfoFromAsset(Context context) {
        try {
            return read(context.getAssets().open("palette.json"), DefaultPaletteInfo.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ArrayList<Integer> readUserLikedDrawingsId(Context context) {
        // The TypeToken keeps the element type, so Gson builds Integer values rather than its
        // default Double.
        return readInternal(context, LIKED_FILE, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public static void writeUserLikedDrawingsId(Context context, ArrayList<Integer> ids) {
        write(context, LIKED_FILE, ids);
    }

    public static ArrayList<String> readUserDownloadsNames(Context context) {
        return readInternal(context, DOWNLOADED_FILE, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void writeUserDownloadsNames(Context context, ArrayList<String> names) {
        write(context, DOWNLOADED_FILE, names);
    }

    /**
     * Writes the cells as a JSON array into a new file and returns its name.
     */
    public static String writeTempDrawingInternal(Context context, ArrayList<Pack.Cell> cells) {
        try {
            // createTempFile adds a unique part to the name, so temporary drawings never overwrite
            // each other. Only the bare name is returned, because the other helpers resolve names
            // in the files directory.
            String fileName = File.createTempFile("drawing_", ".json", context.getFilesDir()).getName();
            write(context, fileName, cells);
            return fileName;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void deleteTempDrawingInternal(Context context, String fileName) {
        // Takes a name returned by writeTempDrawingInternal. The boolean result is not checked, so
        // a file that is already gone is passed over silently.
        context.deleteFile(fileName);
    }

    private static <T> T readInternal(Context context, String fileName, Type type) {
        try {
            // Only a missing file is caught here; read closes the stream and wraps any other I/O
            // error.
            return read(context.openFileInput(fileName), type);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T read(InputStream in, Type type) {
        // try-with-resources closes the reader and with it the underlying stream, including when
        // parsing fails.
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Context context, String fileName, Object data) {
        // openFileOutput in MODE_PRIVATE replaces any existing file, so each write stores the
        // whole object again.
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8")) {
            new Gson().toJson(data, writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

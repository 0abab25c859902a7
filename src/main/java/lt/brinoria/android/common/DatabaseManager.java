/*
 * Caches API data in a local SQLite database and exposes it as Cursors. A lazily created singleton
 * shares one static helper and one writable database with every caller. getInstance must run
 * before any instance method, and close() resets all three so the next getInstance reopens them.
 * The save methods return cold Observables that write on a computation thread and report on the
 * main thread, so nothing is written until they are subscribed. Channel saves always empty their
 * table first, genre saves do so only for a non-empty list, current programs are upserted by _id,
 * and favourites hold only channel ids.
 */
package lt.brinoria.android.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.common.model.ChannelList;
import lt.brinoria.android.common.model.Genre;
import lt.brinoria.android.common.model.GenreList;
import lt.brinoria.android.common.model.Program;
import lt.brinoria.android.common.model.ProgramList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DatabaseManager {
    public static final String TAG = DatabaseManager.class.getSimpleName();
    private static DatabaseManager instance = null;
    private static DatabaseHelper helper;
    private static SQLiteDatabase database = null;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * The application context is used so the static instance keeps no Activity alive. Opening the
     * writable database may create or upgrade it through DatabaseHelper.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }

        if (database == null) {
            database = helper.getWritableDatabase();
        }

        return instance;
    }

    /**
     * Each handle is null-checked, so this works even when nothing is open. Afterwards, methods on
     * an old instance reference hit a null database until getInstance runs again.
     */
    public static void close() {
        if (database != null) {
            database.close();
        }

        if (helper != null) {
            helper.close();
        }

        helper = null;
        database = null;
        instance = null;
    }

    /**
     * _id comes from genre.id, so CONFLICT_REPLACE overwrites a row with the same id instead of
     * failing. Null genres are skipped.
     */
    private void insertGenre(Genre genre) {
        if (genre != null) {
            genre.fillDefaults();

            ContentValues cv = new ContentValues();
            cv.put("_id", genre.id);
            cv.put("zanras", genre.zanras);
            cv.put("seka", genre.seka);

            database.insertWithOnConflict("genres", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * No _id is given, so SQLite assigns the row id. channelFromCursor reads these columns by
     * position in the table's declared order, so a schema change must update both.
     */
    private void insertChannel(Channel channel) {
        if (channel != null) {
            channel.fillDefaults();

            ContentValues cv = new ContentValues();
            cv.put("id", channel.id);
            cv.put("zanro_id", channel.zanro_id);
            cv.put("zanras", channel.zanras);
            cv.put("kalbos_id", channel.kalbos_id);
            cv.put("televizija", channel.televizija);
            cv.put("logo", channel.logo);

            database.insertWithOnConflict("channels", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void insertCurrentItem(Program current) {
        if (current != null) {
            current.fillDefaults();

            ContentValues cv = new ContentValues();
            cv.put("_id", current.id);
            cv.put("zanro_id", current.zanro_id);
            cv.put("photo_thumb", current.photo_thumb);
            cv.put("laikas", current.laikas);

            // Only the first entry of kitos_laidos is stored. When the list is empty, kitas_laikas
            // and kitas_pavadinimas stay NULL, which the schema allows for these two columns only.
            if (current.kitos_laidos.size() > 0) {
                cv.put("kitas_laikas", current.kitos_laidos.get(0).laikas);
                cv.put("kitas_pavadinimas", current.kitos_laidos.get(0).pavadinimas);
            }
            cv.put("pavadinimas", current.pavadinimas);
            cv.put("aprasymas", current.aprasymas);
            cv.put("televizija", current.televizija);
            cv.put("logo", current.logo);

            database.insertWithOnConflict("current", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Ids of zero or below are ignored. Adding an id that already exists replaces its row, so the
     * table never holds duplicates.
     */
    private void insertFavourite(int channelId) {
        if (channelId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("_id", channelId);
            database.insertWithOnConflict("favourites", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Deleting an id that is absent changes nothing.
     */
    private void deleteFavourite(int channelId) {
        database.delete("favourites", "_id=?", new String[]{Integer.toString(channelId)});
    }

    public Cursor queryGenres() {
        return query("genres", null);
    }

    /**
     * A null or empty filter returns every row, genre header rows included. Otherwise televizija
     * must contain the filter, e.g. abc matches xabcx; the value is bound as an argument.
     */
    public Cursor queryChannels(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return query("channels", null);
        }

        return query("channels", "televizija LIKE ?", "%" + filter + "%");
    }

    public Cursor queryFavourites() {
        return query("favourites", "_id>0");
    }

    /**
     * A positive id yields at most one row, because _id is the primary key. Zero or below returns
     * every favourite.
     */
    public Cursor queryFavouriteById(int favouriteId) {
        if (favouriteId > 0) {
            return query("favourites", "_id=" + favouriteId);
        }

        return query("favourites", null);
    }

    /**
     * table and selection go into the SQL text as given. Only selectionArgs are bound, in order,
     * to the ? placeholders in selection.
     */
    private Cursor query(String table, String selection, String... selectionArgs) {
        String select = "SELECT * FROM " + table;

        if (selection != null) {
            select += " WHERE " + selection;
        }

        return database.rawQuery(select, selectionArgs);
    }

    /**
     * Column 0 is the table's own _id, so the fields start at index 1, e.g. id at 1 and logo at 6.
     * Genre header rows come back with a negative id.
     */
    public static Channel channelFromCursor(Cursor cursor) {
        Channel channel = new Channel();
        channel.id = cursor.getInt(1);
        channel.zanro_id = cursor.getInt(2);
        channel.zanras = cursor.getString(3);
        channel.kalbos_id = cursor.getInt(4);
        channel.televizija = cursor.getString(5);
        channel.logo = cursor.getString(6);

        return channel;
    }


    /**
     * Returns the first row whose televizija contains name, or null when none matches. The cursor
     * is closed in both cases.
     */
    public static Channel findChannel(Context context, String name) {
        Cursor channelCursor = getInstance(context).queryChannels(name);
        Channel channel = null;

        if (channelCursor.moveToFirst()) {
            channel = channelFromCursor(channelCursor);
        }
        channelCursor.close();

        return channel;
    }

    /**
     * Column 0 is _id, and only rows with _id above 0 are read. The TreeSet returns the ids in
     * ascending order.
     */
    public static Set<Integer> getFavouriteIds(Context context) {
        Set<Integer> favouriteIds = new TreeSet<Integer>();
        Cursor favCursor = getInstance(context).queryFavourites();
        while (favCursor.moveToNext()) {
            int channelId = favCursor.getInt(0);

            favouriteIds.add(channelId);
        }
        favCursor.close();

        return favouriteIds;
    }

    /**
     * The insert or delete runs on a computation thread once subscribed. The single null item and
     * the completion arrive on the main thread.
     */
    public Observable<Void> setFavourite(final int channelId, final boolean favourite) {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (favourite) {
                    insertFavourite(channelId);
                } else {
                    deleteFavourite(channelId);
                }

                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Void> saveGenres(final GenreList list) {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                insertGenres(list);
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * clearTable runs before beginTransaction because SQLite's VACUUM fails inside an open
     * transaction. An empty list leaves the stored genres untouched.
     */
    private void insertGenres(GenreList list) {
        if (list.size() > 0) {
            clearTable("genres");
            database.beginTransaction();
            try {
                for (Genre genre : list) {
                    insertGenre(genre);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public Observable<Void> saveChannels(final ChannelList list) {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                replaceChannels(list);
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The table is emptied even when list is empty, and list itself is sorted in place.
     */
    private void replaceChannels(ChannelList list) {
        clearTable("channels");
        // Collections.sort is stable, so channels with the same zanro_id keep the order in which
        // they arrived.
        Collections.sort(list, new Comparator<Channel>() {
            @Override
            public int compare(Channel lhs, Channel rhs) {
                return compareChannels(lhs, rhs);
            }

            public int compareChannels(Channel a, Channel b) {
                return a.zanro_id < b.zanro_id ? -1 : a.zanro_id == b.zanro_id ? 0 : 1;
            }
        });

        ChannelList items = new ChannelList();

        // Because this starts at 0, a first group whose zanro_id is 0 gets no header row.
        int currentGenreId = 0;
        for (Channel channel : list) {
            if (currentGenreId != channel.zanro_id) {
                // add entry for genre header
                Channel header = new Channel();
                // Headers carry the negated zanro_id, e.g. sorted zanro_ids 2, 2, 5 are stored as
                // header -2, channel, channel, header -5, channel. televizija and logo are left
                // unset here; insertChannel calls fillDefaults on headers too.
                header.id = -channel.zanro_id;
                header.zanro_id = channel.zanro_id;
                header.zanras = channel.zanras;
                items.add(header);

                currentGenreId = channel.zanro_id;
            }
            items.add(channel);
        }

        // The new rows commit together or not at all. The earlier delete is not part of this
        // transaction.
        database.beginTransaction();
        try {
            for (Channel item : items) {
                insertChannel(item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public Observable<Void> saveCurrent(final ProgramList list) {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                insertCurrentItems(list);
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Rows are upserted by _id and existing rows stay, so only clearCurrent removes programs that
     * are no longer listed. No transaction is opened, so each insert commits on its own.
     */
    private void insertCurrentItems(ProgramList list) {
        if (list.size() > 0) {
            for (Program current : list) {
                insertCurrentItem(current);
            }
        }
    }

    public Observable<Void> clearCurrent() {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                clearTable("current");
                return null;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * table is concatenated into the SQL. VACUUM rebuilds the file to release the deleted pages
     * and must run outside a transaction.
     */
    private void clearTable(String table) {
        database.execSQL("DELETE FROM " + table);
        database.execSQL("VACUUM");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "storage.db";

        /**
         * Raising this number runs onUpgrade on existing installs. That drops every table,
         * favourites included, and recreates them empty.
         */
        private static final int DATABASE_VERSION = 3;

        protected DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE genres(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "'zanras' TEXT NOT NULL, " +
                    "'seka' INTEGER NOT NULL" +
                    ");");

            // _id is an INTEGER PRIMARY KEY, which aliases the row id, so SQLite fills it because
            // insertChannel never sets it.
            db.execSQL("CREATE TABLE channels(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "'id' INTEGER NOT NULL, " +
                    "'zanro_id' INTEGER NOT NULL, " +
                    "'zanras' TEXT NOT NULL, " +
                    "'kalbos_id' INTEGER NOT NULL, " +
                    "'televizija' TEXT NOT NULL, " +
                    "'logo' TEXT NOT NULL" +
                    ");");

            db.execSQL("CREATE TABLE current(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "'zanro_id' INTEGER NOT NULL, " +
                    "'photo_thumb' TEXT NOT NULL, " +
                    "'laikas' TEXT NOT NULL, " +
                    "'kitas_laikas' TEXT, " +
                    "'pavadinimas' TEXT NOT NULL, " +
                    "'aprasymas' TEXT NOT NULL, " +
                    "'televizija' TEXT NOT NULL, " +
                    "'logo' TEXT NOT NULL, " +
                    "'kitas_pavadinimas' TEXT NULL" +
                    ");");

            db.execSQL("CREATE TABLE favourites(" +
                    "_id INTEGER PRIMARY KEY" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
            Log.w(DatabaseHelper.class.getName(),
                    "Upgrading database from version " + fromVersion + " to "
                            + toVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS genres");
            db.execSQL("DROP TABLE IF EXISTS channels");
            db.execSQL("DROP TABLE IF EXISTS current");
            db.execSQL("DROP TABLE IF EXISTS favourites");
            onCreate(db);
        }
    }
}

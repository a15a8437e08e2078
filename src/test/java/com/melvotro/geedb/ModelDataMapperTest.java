/*
 * Tests ModelDataMapper against a Robolectric SQLite database. A Passenger model with one
 * annotated field per supported type is saved, read back, updated, queried by where clauses,
 * deleted, saved inside transactions and changed by raw SQL. JUnit builds a new test instance for
 * each test, so each test gets its own PassengerDb and mapper from the field initialisers. The
 * database's cursor factory records every cursor a query opens, so one test can check that all of
 * them were closed. One test instead runs a mapper on AirtimeInflightSdkDb with a MovieDetails
 * parsed from JSON.
 */
package com.melvotro.geedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.melvotro.geeportalsdk.entity.MovieDetails;
import com.melvotro.geeportalsdk.wrapper.AirtimeInflightSdkDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelDataMapperTest {
    /**
     * A plain object with no DbField annotations, stored whole in Passenger's single seat TEXT
     * column; the round-trip test expects both row and number back.
     */
    public static class Seat {
        public String row;
        public int number;

        public Seat() {
        }

        Seat(String row, int number) {
            this.row = row;
            this.number = number;
        }
    }

    /**
     * The table_name and each DbField name must match the table and columns that
     * PassengerDb.onCreate creates.
     */
    @DbModel(table_name = "Passenger")
    public static class Passenger extends BaseModel {
        @DbField(name = "name")
        String name;
        @DbField(name = "age")
        int age;
        @DbField(name = "vip")
        boolean vip;
        @DbField(name = "miles")
        long miles;
        /**
         * Stored in a TEXT column, yet the round trip must keep the exact millisecond value of the
         * Date.
         */
        @DbField(name = "boarded")
        Date boarded;
        @DbField(name = "seat")
        Seat seat;
    }

    static class PassengerDb extends GeeDB {
        /**
         * Filled by the cursor factory below and read only by the test that checks every cursor
         * was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        PassengerDb(Context context) {
            // At version 1 on a new database only onCreate runs, which is why onUpgrade can stay
            // empty.
            super(context, "passengers.db", 1);
            // Records each cursor that a query opens.
            setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
                SQLiteCursor cursor = new SQLiteCursor(driver, table, query);
                cursors.add(cursor);
                return cursor;
            }).build());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids start at 1, so with three rows saved, id 99 matches nothing and
            // find returns null.
            db.execSQL("CREATE TABLE Passenger (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER,"
                + " vip BOOLEAN, miles INTEGER, boarded TEXT, seat TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final PassengerDb _db = new PassengerDb(RuntimeEnvironment.getApplication());
    /**
     * The mapper is given a new ModelParser and this test's own database, so no rows carry over
     * between tests.
     */
    private final ModelDataMapper _mapper = new ModelDataMapper(new ModelParser(), _db);

    /**
     * Sets only name and age; vip, miles, boarded and seat keep their defaults (false, 0, null,
     * null).
     */
    private static Passenger passenger(String name, int age) {
        Passenger passenger = new Passenger();
        passenger.name = name;
        passenger.age = age;
        return passenger;
    }

    @Test
    public void savesAndFindsAMovieOnTheSdkDatabase() {
        ModelDataMapper mapper = new ModelDataMapper(new ModelParser(), new AirtimeInflightSdkDb(RuntimeEnvironment.getApplication()));
        MovieDetails movie = new Gson().fromJson("{\"asseturl\":\"http://a/m.wvm\",\"returnurl\":\"http://a/r\","
            + "\"compatibility_check\":true,\"pa_base_url\":\"http://a:1\"}", MovieDetails.class);
        movie.setPlaybackPosition(1234);
        // save returns the new row id, which the find below uses.
        long id = mapper.save(movie);

        MovieDetails found = mapper.find(MovieDetails.class, id);
        assertEquals(id, found.getId());
        assertEquals("http://a/m.wvm", found.getClassicAssetUrl());
        assertEquals("http://a/r", found.getReturnUrl());
        assertEquals("http://a:1", found.getPaBaseUrl());
        assertEquals(1234, found.getPlaybackPosition());
        assertTrue(found.getIsCompatibilityCheck());
        // The JSON sets no such flag; the test expects it true after the position 1234 has been
        // stored and read back.
        assertTrue(found.getHasPlayedAtLeastOnce());
    }

    @Test
    public void readsEachFieldTypeBackAsItWasSaved() {
        Passenger passenger = passenger("Ann", 41);
        passenger.vip = true;
        // 12345678901 is larger than Integer.MAX_VALUE, so this checks that a long is not cut down
        // to an int.
        passenger.miles = 12345678901L;
        // The Date has a non-zero millisecond part (678), so a format that drops milliseconds
        // would fail the equality check.
        passenger.boarded = new Date(1700000045678L);
        passenger.seat = new Seat("C", 12);
        _mapper.save(passenger);

        Passenger found = _mapper.find(Passenger.class, passenger.getId());
        assertEquals("Ann", found.name);
        assertEquals(41, found.age);
        assertTrue(found.vip);
        assertEquals(12345678901L, found.miles);
        assertEquals(passenger.boarded, found.boarded);
        assertEquals("C", found.seat.row);
        assertEquals(12, found.seat.number);
    }

    @Test
    public void savesANewModelAndThenUpdatesIt() {
        Passenger passenger = passenger("Ann", 41);
        long id = _mapper.save(passenger);
        assertEquals(id, passenger.getId());

        passenger.age = 42;
        // A model that already has an id is updated rather than inserted: the second save returns
        // 1 and findAll still finds one row.
        assertEquals(1, _mapper.save(passenger));
        assertEquals(1, _mapper.findAll(Passenger.class).size());
        assertEquals(42, ((Passenger) _mapper.find(Passenger.class, id)).age);
    }

    @Test
    public void findsWhereAndFindsAllWithAndWithoutAWhereClauseAndClosesEachCursor() {
        _mapper.save(passenger("Ann", 41));
        _mapper.save(passenger("Bob", 30));
        // The apostrophe shows that values passed as bound arguments, as below, need no quoting in
        // the where clause.
        _mapper.save(passenger("O'Neil", 30));

        assertEquals("O'Neil", ((Passenger) _mapper.findWhere(Passenger.class, "name = ? AND age = ?", "O'Neil", 30)).name);
        assertNull(_mapper.findWhere(Passenger.class, "name = ?", "Dan"));
        assertNull(_mapper.find(Passenger.class, 99L));
        assertEquals(3, _mapper.findAll(Passenger.class).size());
        // The text after the where condition is passed on as is, so ORDER BY name puts Bob before
        // O'Neil.
        List<Passenger> thirty = _mapper.findAll(Passenger.class, "age = ? ORDER BY name", 30);
        assertEquals(Arrays.asList("Bob", "O'Neil"), Arrays.asList(thirty.get(0).name, thirty.get(1).name));
        // Covers the cursors of every query above, including those that found nothing and returned
        // null.
        assertTrue(_db.cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void deletesAModel() {
        Passenger passenger = passenger("Ann", 41);
        _mapper.save(passenger);
        _mapper.delete(passenger);
        assertNull(_mapper.find(Passenger.class, passenger.getId()));
    }

    @Test
    public void keepsOnlyTheWorkOfASuccessfulTransaction() {
        _mapper.beginTransaction();
        _mapper.save(passenger("Ann", 41));
        // Ending without setTransactionSuccessful rolls the insert back, so the table is still
        // empty.
        _mapper.endTransaction();
        assertTrue(_mapper.findAll(Passenger.class).isEmpty());

        _mapper.beginTransaction();
        _mapper.save(passenger("Bob", 30));
        _mapper.setTransactionSuccessful();
        _mapper.endTransaction();
        assertEquals(1, _mapper.findAll(Passenger.class).size());
    }

    @Test
    public void runsSql() {
        _mapper.save(passenger("Ann", 41));
        _mapper.execSql("UPDATE Passenger SET vip = 1");
        assertTrue(_mapper.findAll(Passenger.class).get(0).vip);
        _mapper.execSql("DELETE FROM Passenger");
        // An empty list gives an iterator with no next element.
        assertFalse(_mapper.findAll(Passenger.class).iterator().hasNext());
    }
}

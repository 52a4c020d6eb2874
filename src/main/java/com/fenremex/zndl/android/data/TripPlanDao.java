/*
 * Wraps one SQLiteDatabase handle with the SQL reads, inserts, deletes and updates for three
 * tables: plan names keyed by _id, plan dates keyed by trip_plan_id and trip_plan_date, and plan
 * items ordered by priority. Date and item rows refer back to a plan through trip_plan_id, which
 * the importer fills with the plan's _id. The transaction methods pass straight through to the
 * database so a caller can group several writes into one commit, as the XML import does. Methods
 * that return a Cursor hand it to the caller to close, while the exists and lookup helpers close
 * their own cursors before returning.
 */
package com.fenremex.zndl.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenremex.zndl.android.db.DbUtils;
import com.fenremex.zndl.android.exception.ZndlAndroidException;

public class TripPlanDao {

    private static final String TAG = "TripPlanDao";

    /**
     * Every method runs against this handle. The DAO never opens or closes it, so the handle stays
     * open for as long as whoever passed it in keeps it open.
     */
    private SQLiteDatabase     mDb;

    public TripPlanDao(SQLiteDatabase db){
        mDb = db;
    }

    /**
     * Calls must be paired in this order: beginTransaction, then setTransactionSuccessful only if
     * every step worked, then endTransaction in a finally block. Ending without the success mark
     * rolls back every write made since begin.
     */
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    /**
    *    select * from zndl_tb_trip_plan_name;
    */
    public Cursor queryAllTripPlanNames() throws ZndlAndroidException {
        String sql = String.format("select * from %s", "zndl_tb_trip_plan_name");
        try {
            // The returned cursor is still open and must be closed by the caller. Any failure is
            // logged and rethrown as ZndlAndroidException so callers handle one checked type.
            return mDb.rawQuery(sql, null);
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    /**
     *    select count(*) from zndl_tb_trip_plan_name
     */
     public boolean isTableTripPlanNameEmpty() throws ZndlAndroidException {
         Cursor cursor = null;
         String sql = String.format("select count(*) from %s", "zndl_tb_trip_plan_name");
         try {
             // count(*) yields exactly one row even for an empty table, so moveToFirst always
             // lands and getInt(0) is the row count. For example, 0 returns true and 3 returns
             // false.
             cursor = mDb.rawQuery(sql, null);
             cursor.moveToFirst();
             if(cursor.getInt(0) > 0)
                 return false;
             else 
                 return true;
         } catch (Exception e) {
             Log.e(TAG, "Fail to access db", e);
             throw new ZndlAndroidException(e);
         } finally {
             // Runs on both the return and the throw paths so the cursor is released either way.
             // The cursor can still be null here if rawQuery itself failed.
             DbUtils.closeCursorQuietly(cursor);
         } 
     }

    /**
     *    select * from zndl_tb_trip_plan_name
     *    where trip_plan_name = ?
     */
    public boolean tripPlanNameExists(String tripPlanName) throws ZndlAndroidException {
        // Reuses the name query and looks only at its row count; a null cursor counts as absent.
        // Errors from the query reach the caller as ZndlAndroidException.
        Cursor cursor = queryTripPlanByName(tripPlanName);
        try {
            return cursor != null && cursor.getCount() > 0 ? true : false;
        } finally {
            DbUtils.closeCursorQuietly(cursor);
        }
    }
    
    /**
     *    select * from zndl_tb_trip_plan_name
     *    where _id = ?
     */
    public boolean tripPlanIdExists(String idStr) throws ZndlAndroidException {
	    // Same pattern as tripPlanNameExists, but matched on _id with the id passed as a bound
	    // string.
	    Cursor cursor = queryTripPlanById(idStr);
	    try {
	        return cursor != null && cursor.getCount() > 0 ? true : false;
	    } finally {
	        DbUtils.closeCursorQuietly(cursor);
	    }
    }
    /**
     *    select * from zndl_tb_trip_plan_name
     *    where trip_plan_name = ?
     */
    public int getTripPlanIdByName(String tripPlanName) throws ZndlAndroidException {
        Cursor cursor = null;
        try {
            // If no row has this name, moveToFirst returns false and getInt throws, so the caller
            // gets ZndlAndroidException rather than a sentinel id. If several rows share the name,
            // the first row the query returns wins.
            cursor = queryTripPlanByName(tripPlanName);
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        } finally {
            DbUtils.closeCursorQuietly(cursor);
        }
    }

    /**
     *    select * from zndl_tb_trip_plan_name
     *    where trip_plan_name = ?
     */
    public Cursor queryTripPlanByName(String tripPlanName) throws ZndlAndroidException {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        // After formatting this is a select on zndl_tb_trip_plan_name where trip_plan_name = ?.
        // The name is bound through the placeholder rather than formatted into the text, and the
        // padding spaces and newlines do not affect SQLite.
        String sql = String.format(sb.toString(), 
                    "zndl_tb_trip_plan_name", "trip_plan_name");

        try {
            return mDb.rawQuery(sql, new String[] {tripPlanName});
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *    select * from zndl_tb_trip_plan_name
     *    where _id = ?
     */
    public Cursor queryTripPlanById(String id) throws ZndlAndroidException {
        StringBuilder sb = new StringBuilder();
	    sb.append("select * from %s    \n");
	    sb.append("where %s = ?        \n");
	    String sql = String.format(sb.toString(), 
			"zndl_tb_trip_plan_name", "_id");
	
	    try {
	        return mDb.rawQuery(sql, new String[] {id});
	    } catch (Exception e) {
	        Log.e(TAG, "Fail to access db", e);
	        throw new ZndlAndroidException(e);
	    }
	}

    /**
     *    delete from zndl_tb_trip_plan_name where trip_plan_name=?
     */
    public int deleteTripPlanByName(String tripPlanName) {
        String sql = String.format(
                "%s = ?", "trip_plan_name");
        // Returns the number of rows removed, 0 when nothing matched. Unlike the queries, SQL
        // errors are not wrapped here and reach the caller as unchecked SQLite exceptions.
        return mDb.delete("zndl_tb_trip_plan_name", sql, new String[] { tripPlanName });
    }
    
    /**
     *    delete from zndl_tb_trip_plan_name where _id=?
     */
    public int deleteTripPlanById(String tripPlanId) {
        String sql = String.format(
                "%s = ?", "_id");
        // Touches only the name table; dates and items carrying this plan's id are left for
        // separate deletes.
        return mDb.delete("zndl_tb_trip_plan_name", sql, new String[] { tripPlanId });
    }
    
    /**
     *    select * from zndl_tb_trip_plan_date
     *    where trip_plan_id = ?
     *    order by trip_plan_date asc
     */
    public Cursor queryTripPlanDatesById(String tripPlanId) throws ZndlAndroidException {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        sb.append("order by %s asc \t   \n");
        String sql = String.format(sb.toString(), 
                    "zndl_tb_trip_plan_date", "trip_plan_id",
                    "trip_plan_date");

        try {
            // The caller owns the returned cursor. Rows come back sorted by the stored
            // trip_plan_date value.
            return mDb.rawQuery(sql, new String[] {tripPlanId});
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *    select * from zndl_tb_trip_plan_date
     *    where trip_plan_id = ? 
     * 	  and trip_plan_date =?
     */
    public boolean tripPlanDateExists(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        sb.append("and %s = ?          \n");
        String sql = String.format(sb.toString(), 
                    "zndl_tb_trip_plan_date", "trip_plan_id",
                    "trip_plan_date");
        try {
            cursor = mDb.rawQuery(sql, new String[] {tripPlanId, tripPlanDate});
            // Only the row count matters. The importer calls this first so a date already recorded
            // for the plan is not inserted twice.
            return cursor.getCount() > 0 ? true : false;
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        } finally {
            DbUtils.closeCursorQuietly(cursor);
        }
    }
    
    /**
     *    delete from zndl_tb_trip_plan_date 
     *    where trip_plan_id = ?
     */
    public int deleteTripPlanDateById(String tripPlanId) {
        String sql = String.format(
                "%s = ?", "trip_plan_id");
        // Removes every date row of the plan, not a single day.
        return mDb.delete("zndl_tb_trip_plan_date", sql, new String[] { tripPlanId });
    }
    
    /**
     *    delete from zndl_tb_trip_plan_date 
     *    where trip_plan_id = ? and trip_plan_date = ?
     */
    public int deleteTripPlanDateByIdAndDate(String tripPlanId, String tripPlanDate) {
        String sql = String.format(
                "%s = ? and %s = ?", 
                "trip_plan_id", "trip_plan_date");
        return mDb.delete("zndl_tb_trip_plan_date", sql, new String[] { tripPlanId, tripPlanDate });
    }
    
    /**
     *    select * from zndl_tb_trip_plan_item
     *    where trip_plan_id = ? 
     *    and spot_name = ?
     */
    public boolean tripPlanItemExists(String tripPlanId, String spotName) throws ZndlAndroidException {
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        sb.append("and %s = ?          \n");
        String sql = String.format(sb.toString(), 
                    "zndl_tb_trip_plan_item", "trip_plan_id", 
                    "spot_name");
        try {
            // Matches on plan id and spot_name only, without the item's date, so a spot planned on
            // any day of the trip counts as existing.
            cursor = mDb.rawQuery(sql, new String[] {tripPlanId, spotName});
            return cursor.getCount() > 0 ? true : false;
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        } finally {
            DbUtils.closeCursorQuietly(cursor);
        }
    }

    /**
     *    select * from zndl_tb_trip_plan_item
     *    where trip_plan_id = ? 
     *    order by priority asc
     */
    public Cursor queryTripPlanItemsById(String tripPlanId) throws ZndlAndroidException {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        sb.append("order by %s asc \t   \n");
        String sql = String.format(sb.toString(), 
               "zndl_tb_trip_plan_item", "trip_plan_id",
               "priority");

        try {
            // Items come back in ascending priority, which the importer assigns as a running
            // counter in file order.
            return mDb.rawQuery(sql, new String[] {tripPlanId});
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *    select * from zndl_tb_trip_plan_item
     *    where trip_plan_id = ? 
     *    and trip_plan_date = ?
     *    order by priority asc
     */
    public Cursor queryTripPlanItemsByIdAndDate(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from %s    \n");
        sb.append("where %s = ?        \n");
        sb.append("and %s = ?          \n");
        sb.append("order by %s asc \t   \n");
        String sql = String.format(sb.toString(), 
               "zndl_tb_trip_plan_item", "trip_plan_id",
               "trip_plan_date", "priority");

        try {
            return mDb.rawQuery(sql, new String[] {tripPlanId, tripPlanDate});
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }

    /**
     *  INSERT INTO zndl_tb_trip_plan_name(trip_plan_name, _id) VALUES(?, ?)
     */
    public long addTripPlanName(String tripPlanName, int id) throws ZndlAndroidException {
        ContentValues values = new ContentValues();
        values.put("trip_plan_name", tripPlanName);
        values.put("_id", id);

        try {
            // The explicit id lets the importer keep the plan id from the downloaded file, so date
            // and item rows written under that id stay linked. Returns the new row id.
            // insertOrThrow raises on failure instead of returning -1, and that is rewrapped as
            // ZndlAndroidException.
            return mDb.insertOrThrow("zndl_tb_trip_plan_name", null, values);
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *  INSERT INTO zndl_tb_trip_plan_name(trip_plan_name) VALUES(?)
     */
    public long addTripPlanName(String tripPlanName) throws ZndlAndroidException {
        ContentValues values = new ContentValues();
        // _id is left out so the table supplies its own value; the returned row id is what would
        // identify the plan afterwards.
        values.put("trip_plan_name", tripPlanName);

        try {
            return mDb.insertOrThrow("zndl_tb_trip_plan_name", null, values);
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *  INSERT INTO zndl_tb_trip_plan_date(trip_plan_id, trip_plan_date) VALUES(?, ?)
     */
    public long addTripPlanDate(String tripPlanId, String tripPlanDate) throws ZndlAndroidException {
        ContentValues values = new ContentValues();
        values.put("trip_plan_id", tripPlanId);
        values.put("trip_plan_date", tripPlanDate);
        

	    try {
	    	return mDb.insertOrThrow("zndl_tb_trip_plan_date", null, values);
	    } catch (Exception e) {
	        Log.e(TAG, "Fail to access db", e);
	        throw new ZndlAndroidException(e);
	    }
    }
    
    /**
     *  INSERT INTO zndl_tb_trip_plan_item(
     *	    trip_plan_id, trip_plan_date, priority, spot_name,
     *		spot_latitude, spot_longitude, minutes, start_time,
     *      radius, content, spot_title) 
     *	VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);
     */
    public long addTripPlanItem(int tripPlanId, ZndlTripPlan zndlTripPlan) throws ZndlAndroidException {
        ContentValues values = new ContentValues();
        // The plan id comes from the parameter, not from the ZndlTripPlan object; every other
        // column is copied from the object's fields.
        values.put("trip_plan_id", tripPlanId);
        values.put("trip_plan_date", zndlTripPlan.date);
        values.put("priority", zndlTripPlan.priority);
        values.put("spot_name", zndlTripPlan.spotName);
        values.put("trip_plan_date", zndlTripPlan.date);

        values.put("spot_latitude", zndlTripPlan.latitude);
        values.put("spot_longitude", zndlTripPlan.longitude);
        
        values.put("minutes", zndlTripPlan.minutes);
        values.put("start_time", zndlTripPlan.startTime);
        values.put("radius", zndlTripPlan.radius);
        values.put("content", zndlTripPlan.content);
        values.put("spot_title", zndlTripPlan.spotTitle);

        try {
            return mDb.insertOrThrow("zndl_tb_trip_plan_item", null, values);
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
    /**
     *    delete from zndl_tb_trip_plan_item where _id = ?
     */
    public int deleteTripPlanItemById(String _id) {
        String sql = String.format(
                "%s = ?", "_id");
        // Deletes one item row by its own _id, not by plan. Returns the count removed, 0 when
        // there was no match.
        return mDb.delete("zndl_tb_trip_plan_item", sql, new String[] { _id });
    }


    /**
     *    UPDATE zndl_tb_trip_plan_item SET ...
     *    ...
     *    WHERE _id = ? 
     */
    public int updateTripPlanItemById(int _id, ZndlTripPlan zndlTripPlan) throws ZndlAndroidException {
        ContentValues values = new ContentValues();

        // Only trip_plan_date, priority and start_time are written. Spot, coordinates, minutes,
        // radius, content and title keep their stored values.
        values.put("trip_plan_date", zndlTripPlan.date);
        values.put("priority", zndlTripPlan.priority);
        values.put("trip_plan_date", zndlTripPlan.date);
        values.put("start_time", zndlTripPlan.startTime);  
        
        String sql = String.format("%s = ?", "_id");
        
        try {
            // Returns the number of item rows changed, 0 when no row has that _id.
            return mDb.update("zndl_tb_trip_plan_item", values, sql, new String[] {
                    String.valueOf(_id) });
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }

    /**
     *    UPDATE zndl_tb_trip_plan_name SET trip_plan_name = ?
     *    WHERE _id = ? 
     */
    public int gophyUpdateTripPlanNameById(int _id, ZndlTripName zndlTripName) throws ZndlAndroidException {
        // Changes only trip_plan_name on the plan row with this _id.
        ContentValues values = new ContentValues();

        values.put("trip_plan_name", zndlTripName.TripPlanName);
        
        String sql = String.format("%s = ?", "_id");
        
        try {
            // The int id is converted to text for the bound argument. Returns how many plan rows
            // were renamed, 0 when the id is unknown.
            return mDb.update("zndl_tb_trip_plan_name", values, sql, new String[] {
                    String.valueOf(_id) });
        } catch (Exception e) {
            Log.e(TAG, "Fail to access db", e);
            throw new ZndlAndroidException(e);
        }
    }
    
}

/*
 * Reads and writes trip plans held in two places: XML files under ZNDL/tripplan on the SD card,
 * and rows returned by TripPlanDao. The file loaders parse each file with XmlParserUtils into a
 * map and tag it with its relative "filepath"; saveTripPlan turns that map's "planlist" back into
 * XML and writes it to the same path, so a loaded map can be edited and saved. Two setup methods
 * seed data once: the default plan file is copied from a raw resource when absent, and a default
 * plan name is added when the name table is empty. The two getTripPlanItemList overloads copy
 * cursor columns into ZndlTripPlan objects. Most failures are logged and an empty or partial
 * result is returned.
 */
package com.fenremex.zndl.android.util;

import android.content.Context;
import android.database.Cursor;

import com.fenremex.zndl.android.R;
import com.fenremex.zndl.android.data.TripPlanDao;
import com.fenremex.zndl.android.data.ZndlTripPlan;
import com.fenremex.zndl.android.db.DbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.util.EncodingUtils;

/**
 * 旅游行程工具类
 *
 */
public class TripPlanUtils {

	/**
	 * Inserted by prepareDefaultTripPlanName when no plan name exists yet.
	 */
	public static final String DEFAULT_TRIP_PLAN_NAME = "我的游程";

	/**
	 * 获取所有行程计划列表
	 * @return
	 * 
	 *         行程计划列表（Map）
	 *         每个Map另含"filepath"：行程计划文件路径
	 */
	public static ArrayList<Map<String, Object>> getAllTripPlan() {
		ArrayList<Map<String, Object>> planListAll = new ArrayList<Map<String, Object>>();
		ArrayList<String> planFileList = new ArrayList<String>();
		// Fills planFileList with paths that are then resolved against the SD card root.
		FileUtils.getSDCardFileList("ZNDL/tripplan",
				planFileList);
		
		FileInputStream fis = null;
		for (String planfile : planFileList) {
			
			// A file that fails to open or parse is logged and skipped; the remaining files are
			// still listed.
			try {
				File spotXmlFile = new File(
						FileUtils.getSDCardRootDirectory(), planfile);
				fis = new FileInputStream(spotXmlFile);
				Map<String, Object> planMap = XmlParserUtils
						.getTripPlanData(fis);
				
				// Kept relative so saveTripPlan can write back to the same location.
				planMap.put("filepath", planfile);
				planListAll.add(planMap);
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(fis);
			}
		}

		return planListAll;
	}

	public static Map<String, Object> getDefaultTripPlan() {
		String planFile = "ZNDL/tripplan/trip_plan_default.xml";
		
		FileInputStream fis = null;
		// If the file cannot be opened or parsed, this empty map is returned, without a "filepath"
		// entry.
		Map<String, Object> planMap = new HashMap<String, Object>();
		try {
			fis = new FileInputStream(new File(FileUtils.getSDCardRootDirectory(), planFile));
			planMap = XmlParserUtils.getTripPlanData(fis);
			planMap.put("filepath", planFile);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			IOUtils.closeQuietly(fis);
		}

		return planMap;
	}

	public static void saveTripPlan(Map<String, Object> planMap) {

		ArrayList<ZndlTripPlan> planList = (ArrayList<ZndlTripPlan>) planMap
				.get("planlist");

		// A missing "planlist" entry throws here; an empty list writes nothing, so the file keeps
		// its previous contents.
		if (planList.size() <= 0) {
			return;
		}

		StringBuffer strPlanList = new StringBuffer();
		strPlanList.append("<?xml version=\"1.0\"?>\n");
		// escapeXml10 escapes characters such as &, < and quotes, so a plan name cannot break the
		// attribute or the markup.
		strPlanList.append(String.format("<Spot PlanName=\"%s\">\n",
				StringEscapeUtils.escapeXml10((String) planMap.get("planname"))));

		// 每个点相当于一个Which标签
		for (ZndlTripPlan planItem : planList) {
			// Formatting an empty string with %4s yields four spaces of indentation, and %8s below
			// yields eight.
			strPlanList.append(String.format("%4s<Which>\n", ""));
			strPlanList.append(String.format("%8s<Name>%s</Name>\n", "",
					StringEscapeUtils.escapeXml10(planItem.spotName)));
			// %f writes six decimals with a point whatever the locale, so 39.9 becomes 39.900000.
			strPlanList.append(String.format(Locale.US, "%8s<Lat>%f</Lat>\n", "",
					planItem.latitude));
			strPlanList.append(String.format(Locale.US, "%8s<Lng>%f</Lng>\n", "",
					planItem.longitude));

			strPlanList.append(String.format("%8s<Priority>%d</Priority>\n", "",
					planItem.priority));

			strPlanList.append(String.format("%8s<Minutes>%s</Minutes>\n", "",
					StringEscapeUtils.escapeXml10(planItem.minutes)));
			strPlanList.append(String.format("%8s<Radius>%d</Radius>\n", "",
					planItem.radius));

			strPlanList.append(String.format("%8s<StartTime>%s</StartTime>\n", "",
					StringEscapeUtils.escapeXml10(planItem.startTime)));

			strPlanList.append(String.format("%8s<SpotTitle>%s</SpotTitle>\n", "",
					StringEscapeUtils.escapeXml10(planItem.spotTitle)));
			strPlanList.append(String.format("%8s<Content>%s</Content>\n", "",
					StringEscapeUtils.escapeXml10(planItem.content)));

			strPlanList.append(String.format("%4s</Which>\n", ""));
		}

		strPlanList.append("</Spot>");
		
		try {
			// Written to the relative path stored in "filepath" by the loaders; a write failure is
			// only logged.
			FileUtils.writeSDCardFile((String) planMap.get("filepath"),
					strPlanList.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void prepareDefaultTripPlanFile(Context context) {

		String planFile = "ZNDL/tripplan/trip_plan_default.xml";
		
		InputStream in = null;
		// Copying happens only when the file is missing, so an existing plan file is never
		// replaced here.
		if (!FileUtils.SDCardFileExists(planFile)) {

			try {
				
				in = context.getApplicationContext().getResources()
						.openRawResource(R.raw.trip_plan_default);
				// The whole resource is read in a single call into a buffer sized by available(),
				// then decoded as UTF-8.
				byte buffer[] = new byte[in.available()];
				in.read(buffer);
				FileUtils.writeSDCardFile(planFile,
						EncodingUtils.getString(buffer, "UTF-8"));

			} catch (Exception e) {
				// 复制失败时忽略
			}finally{
				IOUtils.closeQuietly(in);
			}
		}

	}

	public static void prepareDefaultTripPlanName(TripPlanDao tripPlanDao) {
		// Seeding only an empty table keeps repeated calls from adding the name twice.
		if (tripPlanDao.isTableTripPlanNameEmpty()) {
			tripPlanDao.addTripPlanName(DEFAULT_TRIP_PLAN_NAME);
		}
	}

	/**
	 * 获取某本游程的行程项
	 */
	public static ArrayList<Map<String, Object>> getTripPlanItemList(
			TripPlanDao tripPlanDao, String tripPlanId) {

		Cursor c = null;
		ArrayList<Map<String, Object>> tripPlanList = new ArrayList<Map<String, Object>>();
		// Any exception, including a failed query, is logged and the rows read so far are
		// returned; the cursor is closed in the finally block either way.
		try {

			c = tripPlanDao.queryTripPlanItemsById(tripPlanId);
			while (c.moveToNext()) {
				Map<String, Object> tripPlanItem = new HashMap<String, Object>();

				// The row's _id is kept beside the item so callers can refer to that database row.
				tripPlanItem
						.put("itemid", c.getInt(c.getColumnIndex("_id")));

				ZndlTripPlan planUnit = new ZndlTripPlan();

				// Column names must match those returned by the DAO query.
				planUnit.date = c.getString(c.getColumnIndex("trip_plan_date"));
				planUnit.spotName = c.getString(c.getColumnIndex("spot_name"));
				planUnit.latitude = c
						.getDouble(c.getColumnIndex("spot_latitude"));
				planUnit.longitude = c.getDouble(c
						.getColumnIndex("spot_longitude"));

				planUnit.priority = c.getInt(c.getColumnIndex("priority"));
				planUnit.minutes = c.getString(c.getColumnIndex("minutes"));
				planUnit.startTime = c.getString(c.getColumnIndex("start_time"));
				planUnit.radius = c.getInt(c.getColumnIndex("radius"));
				planUnit.content = c.getString(c.getColumnIndex("content"));
				planUnit.spotTitle = c
						.getString(c.getColumnIndex("spot_title"));

				tripPlanItem.put("tripplan", planUnit);

				tripPlanList.add(tripPlanItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(c);
		}

		return tripPlanList;
	}

	/**
	 * 某日旅游
	 */
	public static ArrayList<ZndlTripPlan> getTripPlanItemList(
			TripPlanDao tripPlanDao, String tripPlanId, String date) {
		Cursor c = null;
		ArrayList<ZndlTripPlan> tripPlanList = new ArrayList<ZndlTripPlan>();
		try {
			// A null date falls back to every item of the plan.
			if (date != null) {
				c = tripPlanDao.queryTripPlanItemsByIdAndDate(tripPlanId, date);
			} else {
				c = tripPlanDao.queryTripPlanItemsById(tripPlanId);
			}

			while (c.moveToNext()) {
				ZndlTripPlan planUnit = new ZndlTripPlan();

				planUnit.date = c.getString(c.getColumnIndex("trip_plan_date"));
				planUnit.spotName = c.getString(c.getColumnIndex("spot_name"));
				planUnit.latitude = c
						.getDouble(c.getColumnIndex("spot_latitude"));
				planUnit.longitude = c.getDouble(c
						.getColumnIndex("spot_longitude"));

				planUnit.priority = c.getInt(c.getColumnIndex("priority"));
				planUnit.minutes = c.getString(c.getColumnIndex("minutes"));
				planUnit.startTime = c.getString(c.getColumnIndex("start_time"));
				planUnit.radius = c.getInt(c.getColumnIndex("radius"));
				planUnit.content = c.getString(c.getColumnIndex("content"));
				planUnit.spotTitle = c
						.getString(c.getColumnIndex("spot_title"));

				// Same column mapping as the map-based overload, but without the row id.
				tripPlanList.add(planUnit);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursorQuietly(c);
		}

		return tripPlanList;
	}
}

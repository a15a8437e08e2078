/*
 * Creates and migrates the SQLite schema for a single MovieDetails table kept in airtimeplayer.db
 * at schema version 8. onCreate builds the base table and then runs every ALTER statement, so a
 * fresh install ends with the same columns as a fully upgraded one. onUpgrade applies only the
 * steps newer than the stored version, plus an extra guarded pass for one host package.
 */
package com.melvotro.geeportalsdk.wrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melvotro.geedb.GeeDB;

public class AirtimeInflightSdkDb extends GeeDB {

	private static final String createMovieDetailsTable = 
			"CREATE TABLE MovieDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"assetUrl TEXT," +
					"returnUrl TEXT," +
					"licenseUrl TEXT," +
					"closedCaptionUrl TEXT," +
					"modularAssetUrl TEXT," +
					"modularLicenseUrl TEXT," +
					"clientId TEXT," +
					"portal TEXT," +
					"playbackPosition INTEGER)";

	private static final String updateMovieDetailsAddCompatCheck =
			"ALTER TABLE MovieDetails ADD COLUMN compatibilityCheck BOOLEAN;";
	
	private static final String updateMovieDetailsAddPlayedAtLeastOnce =
			"ALTER TABLE MovieDetails ADD COLUMN playedAtLeastOnce BOOLEAN;";
	
	private static final String updateMovieDetailsAddDefaultLanguage =
			"ALTER TABLE MovieDetails ADD COLUMN defaultLanguage TEXT;";
	
	private static final String updateMovieDetailsAddPortalBaseUrl =
			"ALTER TABLE MovieDetails ADD COLUMN portalBaseUrl TEXT;";

	private static final String updateMovieDetailsAddDccReportUrl =
			"ALTER TABLE MovieDetails ADD COLUMN dccReportUrl TEXT";
	
	private static final String updateMovieDetailsAddPaBaseUrl =
			"ALTER TABLE MovieDetails ADD COLUMN paBaseUrl TEXT;";

	private static final String updateMovieDetailsAddSubtitleLanguage =
			"ALTER TABLE MovieDetails ADD COLUMN subtitleLanguage TEXT;";

	private static final String updateMovieDetailsAddClosedCaptionLanguage =
			"ALTER TABLE MovieDetails ADD COLUMN closedCaptioningLanguage TEXT;";

	
	/**
	 * Raising this needs a matching oldVersion step in onUpgrade and, for new columns, a matching
	 * ALTER in onCreate; versions 7 and 8 add no step of their own beyond the package-specific
	 * block.
	 */
	private static final int CURRENT_VERSION = 8;
	
	private boolean isAirtimePlayer = false;

	public AirtimeInflightSdkDb(Context context) {
		super(context, "airtimeplayer.db", CURRENT_VERSION);
		
		// Computed once here and read only by the version-8 branch of onUpgrade.
		isAirtimePlayer = context.getApplicationContext().getPackageName().equals("com.alldigital.android.dti.onboardplayer");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createMovieDetailsTable);
		db.execSQL(updateMovieDetailsAddCompatCheck);
		db.execSQL(updateMovieDetailsAddPlayedAtLeastOnce);
		db.execSQL(updateMovieDetailsAddDefaultLanguage);
		db.execSQL(updateMovieDetailsAddPortalBaseUrl);
		db.execSQL(updateMovieDetailsAddDccReportUrl);
		db.execSQL(updateMovieDetailsAddPaBaseUrl);
		db.execSQL(updateMovieDetailsAddSubtitleLanguage);
		db.execSQL(updateMovieDetailsAddClosedCaptionLanguage);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs when the stored version predates its step, so the blocks add up:
		// oldVersion 3 runs the <4, <5 and <6 blocks and adds six columns in that order.
		if (oldVersion < 2) {
			db.execSQL(updateMovieDetailsAddCompatCheck);
		}
		if (oldVersion < 3) {
			db.execSQL(updateMovieDetailsAddPlayedAtLeastOnce);
		}
		if (oldVersion < 4) {
			db.execSQL(updateMovieDetailsAddDefaultLanguage);
		}
		if (oldVersion < 5) {
			db.execSQL(updateMovieDetailsAddPortalBaseUrl);
			db.execSQL(updateMovieDetailsAddDccReportUrl);
			db.execSQL(updateMovieDetailsAddPaBaseUrl);
		}
		if (oldVersion < 6) {
			db.execSQL(updateMovieDetailsAddSubtitleLanguage);
			db.execSQL(updateMovieDetailsAddClosedCaptionLanguage);
		}

		// Re-runs the version 5 and 6 column additions for one package. ALTER ADD COLUMN fails on
		// a column that already exists, and because all three share one try, the first failure
		// also skips the statements after it in this block.
		if (isAirtimePlayer && oldVersion < 8) {
			try {
				db.execSQL(updateMovieDetailsAddPaBaseUrl);
				db.execSQL(updateMovieDetailsAddSubtitleLanguage);
				db.execSQL(updateMovieDetailsAddClosedCaptionLanguage);
			} catch (Exception e) {
				// fields already exist - simply continue;
			}
		}
	}

}

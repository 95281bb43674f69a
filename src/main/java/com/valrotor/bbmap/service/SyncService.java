/*
 * Pulls region data, saved spots and notes from the remote API into the app's content provider and
 * pushes local unsynced saves and notes back. onHandleIntent runs the steps in order: network
 * check, optional region pull, account check, then a saves-and-notes pull whose server time is
 * passed to both push methods. Every pulled list is written as a batch of inserts, and any insert
 * that yields no row id is retried as an update keyed by the record's id. For saves and notes,
 * that update also requires the local timestamp to be no newer than the server's.
 * mSpotsUpdateFailed carries the outcome of the spot update batch back to resolvePullResult.
 */
package com.valrotor.bbmap.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valrotor.bbmap.provider.BzMapContract;
import com.fenrovo.api.BBKZApiClient;
import com.fenrovo.model.BzModel;
import com.fenrovo.model.BzNote;
import com.fenrovo.model.BzNoteResult;
import com.fenrovo.model.BzOfflineMap;
import com.fenrovo.model.BzSyncResult;
import com.fenrovo.model.SpotDetail;
import com.fenrovo.util.AccountUtils;
import com.fenrovo.util.ContextUtils;

import java.util.ArrayList;

/**
 * As an IntentService, each queued intent is handled in turn on one worker thread, so the sync
 * steps never run at the same time.
 */
public class SyncService extends IntentService {
	
	/**
	 * When true, the region pull is skipped and only saves and notes are synced.
	 */
	public static final String EXTRA_SAVES_ONLY = "extra_saves_only";
	
	/**
	 * Created in onCreate; its pending requests are cancelled in onDestroy.
	 */
	private BBKZApiClient mApiClient;
	
	/**
	 * Reset and set by resolveSpotsInsertResults, then read right after it returns by
	 * resolvePullResult to decide whether the pull succeeded.
	 */
	private boolean mSpotsUpdateFailed;
	
	public SyncService() {
		// IntentService uses this name for its worker thread.
		super(SyncService.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApiClient = new BBKZApiClient(this);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mApiClient.cancelAllRequests();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final boolean savesOnly = intent.getBooleanExtra(EXTRA_SAVES_ONLY, false);
		
		if (!ContextUtils.isNetworkConnected(this)) {
			//No internet.
			return;
		}
		if (!savesOnly && !pullCountriesAndCities()) {
			return;
		}
		if (!AccountUtils.hasActiveAccount(this)) {
			//No active account.
			return;
		}
		
		/*
		 * Pull saved spots and notes changed since the last update time,
		 * then push the local changes.
		 */
		final long completedPull = pullSavesAndNotes();
		// pullSavesAndNotes returns -1 on failure, and a server time of 0 would also skip the
		// push. Pushing only after a successful pull means remote changes are merged before local
		// ones are sent.
		if (completedPull > 0) {
			pushSaves(completedPull);
			pushNotes(completedPull);
		}
	}
	
	/**
	 * Reads the stored region time and fetches changes since then. The stored time only advances
	 * after every part of the result is written, so a partial failure is retried from the same
	 * point next run.
	 */
	private boolean pullCountriesAndCities() {
		final long lastSync = ContextUtils.getLastUpdateTimeOfCountries(this);
		BzSyncResult result = mApiClient.pullRegions(lastSync);
		if (result!=null && resolvePullResult(result)) {
			ContextUtils.setLastUpdateTimeOfCountries(this, result.time);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the server time on success or -1 on failure. The change broadcast is sent only when
	 * the result holds at least one save; notes alone do not trigger it.
	 */
	private long pullSavesAndNotes() {
		final long lastSync = ContextUtils.getLastUpdateTimeOfSavedSpots(this);
		BzSyncResult result = mApiClient.pullSavedSpotsAndNotes(lastSync);
		if (result!=null && resolvePullResult(result)) {
			ContextUtils.setLastUpdateTimeOfSavedSpots(this, result.time);
			
			if (result.saves!=null && result.saves.length > 0) {
				sendBroadcast(new Intent("com.fenrovo.action.ACTION_SAVES_CHANGE"));
			}
			return result.time;
		}
		return -1;
	}
	
	/**
	 * Applies each non-null section in a fixed order: saves, notes, countries, concepts, states,
	 * cities, areas, then offline maps. The first failure returns false, but sections already
	 * written stay in the provider, because each section is its own batch.
	 */
	private boolean resolvePullResult(BzSyncResult result) {
		final ContentResolver cr = getContentResolver();
		
		if (result.saves != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (SpotDetail save : result.saves) {
				ContentValues cvs = save.toContentValues();;
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BzMapContract.Spots.CONTENT_URI);
				builder.withValues(cvs);
				// Server values are stored already marked as synced. The 1000L literal makes the
				// product a long, so 1500 becomes 1500000 without int overflow.
				builder.withValue("spot_saved", save.save ? 1 : 0);
				builder.withValue("synced", 1);
				builder.withValue("sync_state_updated_time", save.save_updated * 1000L);
				ops.add(builder.build());
			}
			try {
				if (ops.size() > 0) {
					// applyBatch returns one result per operation in the same order, and ops
					// follows result.saves, so index i matches in resolveSpotsInsertResults.
					ContentProviderResult[] results = cr.applyBatch("com.valrotor.bbmap", ops);
					resolveSpotsInsertResults(result.saves, results); // resolve the insert result
					// Only the follow-up update batch can set this flag; a failed insert batch is
					// caught below instead.
					if (mSpotsUpdateFailed) {
						return false;
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		if (result.notes != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (BzNote note : result.notes) {
				note.decodeHtml();
				
				ContentValues cvs = note.toContentValues();
				ContentProviderOperation.Builder builder = null;
				// A note whose text trims to empty is treated as removed on the server, so the
				// local note for that spot is deleted instead of inserted.
				if (TextUtils.isEmpty(note.note.trim())) {
					//delete
					builder = ContentProviderOperation.newDelete(BzMapContract.Notes.CONTENT_URI);
					builder.withSelection("spot_id=?", new String[]{note.gid});
				} else {
					builder = ContentProviderOperation.newInsert(BzMapContract.Notes.CONTENT_URI);
					builder.withValues(cvs);
					builder.withValue("synced", 1);
					builder.withValue("sync_state_updated_time", note.note_updated * 1000L);
				}
				ops.add(builder.build());
			}
			try {
				if (ops.size() > 0) {
					ContentProviderResult[] results = cr.applyBatch("com.valrotor.bbmap", ops);
					// The results line up by index with result.notes, including the delete
					// operations.
					resolveNotesInsertResults(result.notes, results); // resolve the insert result
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}
		}

		if (result.countries != null) {
			// Each region table goes through the same insert-then-update task, which is given its
			// URI and id column. The ids array runs parallel to the model array, so a row that is
			// not inserted can be updated by its id.
			SyncRegionTask<BzModel> task = new SyncRegionTask<BzModel>(cr, BzMapContract.Countries.CONTENT_URI, "country_id");
			String[] ids = new String[result.countries.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = result.countries[i].country_id;
			}
			if (!task.execute(result.countries, ids)) {
				return false;
			}
		}
		
		if (result.concepts != null) {
			SyncRegionTask<BzModel> task = new SyncRegionTask<BzModel>(cr, BzMapContract.Concepts.CONTENT_URI, "concept_id");
			String[] ids = new String[result.concepts.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = result.concepts[i].concept_id;
			}
			if (!task.execute(result.concepts, ids)) {
				return false;
			}
		}
		
		if (result.states != null) {
			SyncRegionTask<BzModel> task = new SyncRegionTask<BzModel>(cr, BzMapContract.States.CONTENT_URI, "state_id");
			String[] ids = new String[result.states.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = result.states[i].state_id;
			}
			if (!task.execute(result.states, ids)) {
				return false;
			}
		}
		
		if (result.cities != null) {
			SyncRegionTask<BzModel> task = new SyncRegionTask<BzModel>(cr, BzMapContract.Cities.CONTENT_URI, "city_id");
			String[] ids = new String[result.cities.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = result.cities[i].city_id;
			}
			if (!task.execute(result.cities, ids)) {
				return false;
			}
		}
		
		if (result.areas != null) {
			SyncRegionTask<BzModel> task = new SyncRegionTask<BzModel>(cr, BzMapContract.Areas.CONTENT_URI, "area_id");
			String[] ids = new String[result.areas.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = result.areas[i].area_id;
			}
			if (!task.execute(result.areas, ids)) {
				return false;
			}
		}

		// Offline map rows are only inserted here. Errors in their follow-up update are logged and
		// do not fail the pull.
		if (result.resources != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (BzOfflineMap map : result.resources) {
				ContentValues cvs = map.toContentValues();
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BzMapContract.OfflineMaps.CONTENT_URI);
				builder.withValues(cvs);
				ops.add(builder.build());
				
			}

			try {
				if (ops.size() > 0) {
					ContentProviderResult[] results = cr.applyBatch("com.valrotor.bbmap", ops);
					resolveOfflineMapsInsertResults(result.resources, results); // resolve the insert result
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * For each spot whose insert returned a null uri or an id of -1, queues an update of country,
	 * saved flag and sync markers. The update applies only where the stored sync time is no later
	 * than the server's. Example: local 2000000 against server 1500 (1500000) gives
	 * 2000000<=1500000, which is false, so the newer local value is kept.
	 */
	private void resolveSpotsInsertResults(SpotDetail[] spots, ContentProviderResult[] result) {
		// Cleared first, so a stale true from an earlier call cannot fail this pull.
		mSpotsUpdateFailed = false;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < spots.length; i++) {
			final SpotDetail spot = spots[i];
			final ContentProviderResult insertResult = result[i];
			if (insertResult.uri == null || BzMapContract.Spots.getSpotId(insertResult.uri) == -1) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BzMapContract.Spots.CONTENT_URI);
				// try to update country_id and sync state
				ContentValues cvs = new ContentValues();
				cvs.put("country_id", spot.country_id);
				cvs.put("spot_saved", spot.save ? 1 : 0);
				cvs.put("synced", 1);
				cvs.put("sync_state_updated_time", spot.save_updated * 1000L);
				builder.withValues(cvs);
				
				StringBuilder selection = new StringBuilder();
				selection.append("spot_id").append("=?");
				selection.append(" AND ");
				selection.append("sync_state_updated_time").append("<=?");
				// The scaled time is passed as a string argument, matching the value written at
				// insert time.
				builder.withSelection(selection.toString(), new String[]{spot.id, Long.toString(spot.save_updated * 1000L)});
				
				ops.add(builder.build());
			}
		}
		if (ops.size() > 0) {
			try {
				getContentResolver().applyBatch("com.valrotor.bbmap", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
				mSpotsUpdateFailed = true;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				mSpotsUpdateFailed = true;
			}
		}
	}
	
	/**
	 * Unlike spots and notes, the update is keyed only by map code and has no time check, so
	 * server values replace the local row. Batch errors are only logged.
	 */
	private void resolveOfflineMapsInsertResults(BzOfflineMap[] maps, ContentProviderResult[] result) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < maps.length; i++) {
			final BzOfflineMap map = maps[i];
			final ContentProviderResult insertResult = result[i];
			if (insertResult.uri == null || BzMapContract.OfflineMaps.getOfflineMapId(insertResult.uri) == -1) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BzMapContract.OfflineMaps.CONTENT_URI);
				// try to update the existing row with the same code
				builder.withValues(map.toContentValues());

				StringBuilder selection = new StringBuilder();
				selection.append("code").append("=?");
				builder.withSelection(selection.toString(), new String[]{map.code});
				
				ops.add(builder.build());
			}
		}
		if (ops.size() > 0) {
			try {
				getContentResolver().applyBatch("com.valrotor.bbmap", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same guard as spots: the note row for the spot id is overwritten only if its local
	 * sync time is no later than the server's note_updated scaled by 1000.
	 */
	private void resolveNotesInsertResults(BzNote[] notes, ContentProviderResult[] result) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < notes.length; i++) {
			final BzNote dto = notes[i];
			final ContentProviderResult insertResult = result[i];
			if (insertResult.uri == null || BzMapContract.Notes.getNoteId(insertResult.uri) == -1) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BzMapContract.Notes.CONTENT_URI);
				// try to update sync state
				ContentValues cvs = dto.toContentValues();
				cvs.put("synced", 1);
				cvs.put("sync_state_updated_time", dto.note_updated * 1000L);
				builder.withValues(cvs);
				
				StringBuilder selection = new StringBuilder();
				selection.append("spot_id").append("=?");
				selection.append(" AND ");
				selection.append("sync_state_updated_time").append("<=?");
				builder.withSelection(selection.toString(), new String[]{dto.gid, Long.toString(dto.note_updated * 1000L)});
				
				ops.add(builder.build());
			}
		}
		if (ops.size() > 0) {
			try {
				getContentResolver().applyBatch("com.valrotor.bbmap", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends all rows with synced=0 together with the pull time. It then marks accepted rows as
	 * synced, applies the server's reply like a pull, and advances the saved-spot time only if
	 * that succeeds.
	 */
	private boolean pushSaves(long completePullTime) {
		final String[] projection = new String[] {"_id",
				"spot_id", "spot_saved",
				"sync_state_updated_time"};
		Cursor c = getContentResolver().query(BzMapContract.Spots.CONTENT_URI, projection, "synced=0", null, null);
		if (c == null) {
			return false;
		}
		ArrayList<SpotDetail> spots = new ArrayList<SpotDetail>();
		try {
			while (c.moveToNext()) {
				SpotDetail spot = new SpotDetail();
				spot.id = c.getString(c.getColumnIndex("spot_id"));
				spot.save = c.getInt(c.getColumnIndex("spot_saved")) == 1;
				// The time read here is kept so resolvePushResult marks only the version that was
				// actually sent.
				spot.sync_time = c.getLong(c.getColumnIndex("sync_state_updated_time"));
				
				spots.add(spot);
			}
		} finally {
			c.close();
		}
		
		// With no unsynced rows, no request is made and the stored time is left as it is.
		if (spots.size() == 0) {
			//No changes.
			return true;
		}
		
		BzSyncResult result = mApiClient.pushSavedSpots(spots.toArray(new SpotDetail[0]), completePullTime);
		if (result != null) {
			// Sent rows are marked synced before the reply's data is merged.
			resolvePushResult(spots, result);
			if(resolvePullResult(result)){
				ContextUtils.setLastUpdateTimeOfSavedSpots(this, result.time);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Sends one request per unsynced note. On an OK status, the note is marked synced if the
	 * server still holds it, or deleted locally if not. A null or non-OK reply leaves the row with
	 * synced=0 for the next run. It returns true even when every push fails.
	 */
	private boolean pushNotes(long completePullTime) {
		final ContentResolver cr = getContentResolver();
		// A null projection loads all columns, which the BzNote cursor constructor reads from.
		Cursor c = cr.query(BzMapContract.Notes.CONTENT_URI, null, "synced=0", null, null);
		if (c == null) {
			return false;
		}
		ArrayList<BzNote> notes = new ArrayList<BzNote>();
		try {
			while (c.moveToNext()) {
				BzNote note = new BzNote(c);
				
				notes.add(note);
			}
		} finally {
			c.close();
		}
		
		for (BzNote note : notes) {
			BzNoteResult result = mApiClient.pushNotes(note);
			if (result != null && "OK".equals(result.status)) {
				if (result.isnote) {
					ContentValues values = new ContentValues();
					values.put("synced", 1);
					cr.update(BzMapContract.Notes.CONTENT_URI, values,
							"_id=?", new String[]{note.client_id});
				} else {
					cr.delete(BzMapContract.Notes.CONTENT_URI, "_id=?", new String[]{note.client_id});
				}
			}
		}
		
		return true;
	}

	/**
	 * Spots whose id appears in save_err are skipped and stay unsynced for a later retry. The
	 * others get synced=1 only where sync_state_updated_time still equals the time read before the
	 * push, so a change made during the request keeps synced=0.
	 */
	private void resolvePushResult(ArrayList<SpotDetail> saves, BzSyncResult result) {
		ContentResolver cr = getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (SpotDetail save : saves) {
			boolean conflict = false;
			if (result.save_err != null) {
				for (String err : result.save_err) {
					if (err.equals(save.id)) {
						conflict = true;
						break;
					}
				}
			}
			if (conflict) {
				//Error processing. Will try next time.
				continue;
			}

			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BzMapContract.Spots.CONTENT_URI);
			builder.withValue("synced", 1);
			StringBuilder selection = new StringBuilder();
			selection.append("spot_id").append("=?");
			selection.append(" AND ");
			selection.append("sync_state_updated_time").append("=?");
			builder.withSelection(selection.toString(), new String[]{save.id, Long.toString(save.sync_time)});
			ops.add(builder.build());
		}
		try {
			// The batch is applied even when every spot conflicted and ops is empty.
			cr.applyBatch("com.valrotor.bbmap", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one region list to one table: a batch insert first, then updates by id for models
	 * whose insert gave no row id.
	 */
	static class SyncRegionTask<T extends BzModel> {
		private ContentResolver mContentResolver;
		private Uri mUri;
		private String mPrimaryColumnName;
		
		SyncRegionTask(ContentResolver cr, Uri uri, String primaryColumnName) {
			mContentResolver = cr;
			mUri = uri;
			mPrimaryColumnName = primaryColumnName;
		}
		
		/**
		 * Returns true once the insert batch applies, including for an empty list, and false only
		 * if that batch throws. Errors in the follow-up update are logged and do not change the
		 * result.
		 */
		public boolean execute(T[] models, String[] primaryIds) {
			final ContentResolver cr = mContentResolver;
			
			//build content values
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (BzModel m : models) {
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mUri);
				builder.withValues(m.toContentValues());
				ops.add(builder.build());
			}
			try {
				if (ops.size() > 0) {
					ContentProviderResult[] results = cr.applyBatch("com.valrotor.bbmap", ops);
					resolveInsertResults(models, primaryIds, results); // resolve the insert result
				}
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		private void resolveInsertResults(T[] models, String[] primaryIds,
				ContentProviderResult[] result) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < models.length; i++) {
				final T dto = models[i];
				final ContentProviderResult insertResult = result[i];
				// A null uri or an id of -1 counts as not inserted, and the whole model is written
				// over the row with the matching primary id.
				if (insertResult.uri == null || BzMapContract.Countries.getCountryId(insertResult.uri) == -1) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mUri);
					builder.withValues(dto.toContentValues());
					StringBuilder selection = new StringBuilder();
					selection.append(mPrimaryColumnName).append("=?");
					builder.withSelection(selection.toString(), new String[]{primaryIds[i]});
					ops.add(builder.build());
				}
			}
			if (ops.size() > 0) {
				try {
					mContentResolver.applyBatch("com.valrotor.bbmap", ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Downloads offline map packages in the background. On each start request it reads every
 * offline-map row in state 1 or 2 from the content provider, builds one DownloadMapTask per map
 * code, and runs those tasks one after another on the service's worker thread. Each task fetches
 * the download paths for its map, then downloads the map package, the encrypted spot archive and
 * the thumbnail archive in that order. It records state, version and byte counts in the provider
 * and shows progress in a notification. A broadcast receiver looks tasks up in the shared queue by
 * code and sets their cancel flag, which the byte-copy loop polls.
 */
package com.valrotor.bbmap.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.offline.OfflineMapsActivity;
import com.valrotor.bbmap.provider.BzMapContract;
import com.fenrovo.api.BBKZApiClient;
import com.fenrovo.model.BzOfflineMap;
import com.fenrovo.model.BzOfflineMapPathsResult;
import com.fenrovo.model.SpotDetail;
import com.fenrovo.util.OfflineMapsHelper;
import com.fenrovo.util.SKMapInitializer;
import com.google.gson.Gson;
import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.packages.SKPackageURLInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DownloadOfflineMapsService extends IntentService {

	public final static String EXTRA_PACKAGE_CODE = "pref_package_code";
	public final static String ACTION_CANCEL_DOWNLOAD = "com.valrotor.bbmap.ACTION_CANCEL_DOWNLOAD";

	public final static String SKM_FILE_EXTENSION = ".skm";
	private static final String TAG = DownloadOfflineMapsService.class.getSimpleName();
	/**
	 * Keyed by map code. It is filled on the worker thread in onHandleIntent and read by the
	 * receiver on the main thread.
	 */
	private ConcurrentHashMap<String, DownloadMapTask> mQueue = new ConcurrentHashMap<String, DownloadMapTask>();
	private BroadcastReceiver mReceiver;
	private BBKZApiClient mApiClient;

	public DownloadOfflineMapsService() {
		super(DownloadOfflineMapsService.class.getSimpleName());
	}

	/**
	 * Downloads one map's three parts, updating the provider row matched by the map's code as it
	 * goes. run() is called directly, not on a new thread.
	 */
	public static class DownloadMapTask implements Runnable {

		private boolean mIsRunning = false;
		/**
		 * Written by cancel() from the receiver's thread and read in the copy loop on the worker
		 * thread.
		 */
		private volatile boolean mCancelled = false;
		private Context mContext;
		private BBKZApiClient mApiClient;
		private ContentResolver mContentResolver;
		private BzOfflineMap mOfflineMap;

		private NotificationManager mNotifyManager;
		private NotificationCompat.Builder mBuilder;
		/**
		 * Every task uses this id, so each map's notification replaces the one before it.
		 */
		private static final int NOTIFY_ID = 1;

		public DownloadMapTask(Context context, BBKZApiClient apiClient, BzOfflineMap offlineMap) {
			mContext = context;
			mOfflineMap = offlineMap;
			mApiClient = apiClient;
			mContentResolver = mContext.getContentResolver();
		}

		@Override
		public void run() {
			// A task cancelled before it starts returns without touching the provider.
			if (mCancelled) {
				return;
			}
			mIsRunning = true;
			download();
			mIsRunning = false;
		}

		private void download() {
			// State 2 marks the map as in progress.
			updateOfflineMapState(mContentResolver, mOfflineMap, "state", 2);
			Intent cancelIntent = new Intent(mContext, OfflineMapsActivity.class);
			// Tapping the notification opens OfflineMapsActivity. FLAG_CANCEL_CURRENT replaces any
			// earlier pending intent with request code 0.
			PendingIntent pendingCancelIntent = PendingIntent.getActivity(mContext, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(mContext);
			mBuilder.setContentTitle(mContext.getString(R.string.app_name)).setContentText(String.format(mContext.getString(R.string.pattern_downloading), mOfflineMap.title))
					.setSmallIcon(android.R.drawable.stat_sys_download).setColor(mContext.getResources().getColor(R.color.marker_spot_bg)).setContentIntent(pendingCancelIntent);

			// A null result skips all downloads and falls through to the failure handling below.
			BzOfflineMapPathsResult result = mApiClient.queryOfflineMapPaths(mOfflineMap.code);
			if (result != null) {

				mOfflineMap.spotpath = result.paths.spotpath;
				mOfflineMap.thumbpath = result.paths.thumbpath;

				// The || short-circuits, so spots are fetched only after the map succeeds, and
				// thumbs only after spots succeed. The first false goes to the failure handling.
				if (!downloadSKMap(mOfflineMap) || !downloadSpots(mOfflineMap)
						|| !downloadThumbs(mOfflineMap)) {

				} else {
					if (mBuilder != null) {
						mBuilder.setContentText(String.format(mContext.getString(R.string.pattern_downloaded), mOfflineMap.title)).setProgress(0, 0, false)
								.setSmallIcon(R.drawable.ic_checkok);
						mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
					}
					updateOfflineMapState(mContentResolver, mOfflineMap, "state", 4);
					return;
				}
			}

			// canceled
			if (mCancelled) {
				// On cancel, every state and byte column is reset to 0 and the map's directory is
				// deleted, so a later run starts from nothing.
				updateOfflineMapState(mContentResolver, mOfflineMap, "state", 0);
				updateOfflineMapState(mContentResolver, mOfflineMap, "skm_state", 0);
				updateOfflineMapState(mContentResolver, mOfflineMap, "spots_state", 0);
				updateOfflineMapState(mContentResolver, mOfflineMap, "thumb_state", 0);
				updateOfflineMapDownloadedBytes(mContentResolver, mOfflineMap.code, "skm_dl_size", 0);
				updateOfflineMapDownloadedBytes(mContentResolver, mOfflineMap.code, "spots_dl_size", 0);
				updateOfflineMapDownloadedBytes(mContentResolver, mOfflineMap.code, "thumb_dl_size", 0);

				OfflineMapsHelper.deleteFilesRecursive(OfflineMapsHelper.getOfflineMapDir(mContext, mOfflineMap.code));
			} else {
				// A plain failure leaves the per-part columns and partial files in place, so the
				// next run can resume through the Range request in downloadFile.
				updateOfflineMapState(mContentResolver, mOfflineMap, "state", 0);
				mNotifyManager.cancel(NOTIFY_ID);
			}
		}

		private boolean downloadSKMap(final BzOfflineMap offlineMap) {

			//already downloaded and up to date?
			if ((offlineMap.skm_state == 4 && offlineMap.skm_version.equals(offlineMap.skm_dl_version)) || offlineMap.skmsize == 0) {
				//update download bytes
				offlineMap.skm_dl_size = offlineMap.skmsize;
				// Counts a skipped part as complete. For example, skmsize 1000 gives skm_dl_size
				// 1000, so the sum in updateNotification can still reach total_size.
				updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "skm_dl_size", offlineMap.skmsize);
				return true;
			}

			updateOfflineMapState(mContentResolver, offlineMap, "skm_state", 2);

			SKPackageManager skpackageMng = SKPackageManager.getInstance();
			SKPackageURLInfo skPackageURLInfo;
			try {
				// A non-numeric skm_version throws NumberFormatException, which is caught and
				// makes the part fail.
				skPackageURLInfo = skpackageMng.getURLInfoForPackageWithCode(offlineMap.code, Integer.parseInt(offlineMap.skm_version), false);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return false;
			}
			File skDir = OfflineMapsHelper.getSKMapDir(mContext, offlineMap.code);
			File skFile = new File(skDir, offlineMap.code + SKM_FILE_EXTENSION);

			if (!TextUtils.isEmpty(offlineMap.skm_version) && !offlineMap.skm_version.equals(offlineMap.skm_dl_version)
					&& skFile.exists()) {
				// downloadFile appends to whatever file exists, so a partial file from another
				// version is removed first.
				skFile.delete();
			}

			// The version is stored before downloading, so on the next run a partial file left
			// here matches skm_dl_version and is kept for resume.
			updateOfflineDlVersion(mContentResolver, offlineMap, "skm_dl_version", offlineMap.skm_version);

			if (!downloadFile(skPackageURLInfo.getMapURL(), offlineMap.skmsize, skFile, new DownloadProgressListener() {

				@Override
				public void onProgress(long downloadedBytes) {
					offlineMap.skm_dl_size = downloadedBytes;
					updateNotification(offlineMap);
					updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "skm_dl_size", downloadedBytes);
				}
			})
					|| mCancelled) {
				// Only a cancel deletes the partial file. Other failures keep it for resume.
				if (mCancelled) {
					skFile.delete();
					updateOfflineMapState(mContentResolver, mOfflineMap, "skm_state", 0);
					mNotifyManager.cancel(NOTIFY_ID);
				}
				return false;
			}

			// Registers the downloaded directory with the package manager before the part is
			// marked 4, meaning done.
			SKPackageManager.getInstance().addOfflinePackage(skDir.getAbsolutePath(), offlineMap.code);
			updateOfflineMapState(mContentResolver, offlineMap, "skm_state", 4);
			return true;
		}

		/**
		 * Resumes into targetFile from its current length and returns true only if the stream
		 * ended without cancellation. Every exception is logged and yields false.
		 */
		private boolean downloadFile(String url, long fileSize, File targetFile, DownloadProgressListener downloadProgressListener) {

			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;
			boolean success = false;

			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();
			}

			try {
				Log.d(TAG, "downloading map url=" + url);
				URL fileUrl = new URL(url);
				connection = (HttpURLConnection) fileUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);

				// Set the byte range
				connection.setRequestProperty("Range", "bytes=" + targetFile.length() + "-");
				connection.connect();

				// Open a stream for the file
				long downloadedBytes = targetFile.length();
				// A 200 means the server ignored the Range and sends the whole file, so counting
				// restarts at 0 and the file is overwritten. Any other code keeps the existing
				// length. For example, a 5000-byte file requests bytes=5000- and is appended to.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					downloadedBytes = 0;
				}

				// Appends only when resuming from a non-empty file.
				output = new FileOutputStream(targetFile, downloadedBytes > 0);
				input = connection.getInputStream();

				// Buffer to read into
				byte buffer[] = new byte[1024];
				// How many bytes were read in the last chunk
				int readBytes = 0;
				// Keep track of the last bounded percentage that we flushed out
				int lastPercent = 0;

				// Read the data from the input stream
				while ((readBytes = input.read(buffer)) > 0 && !mCancelled) {
					output.write(buffer, 0, readBytes);
					downloadedBytes += readBytes;

					// Determine if we need to send another progress event
					int percentage = (int) ((downloadedBytes * 100.0f) / fileSize);
					// With fileSize 2000, 500 bytes gives 25. The listener fires only when the
					// percentage rises above the previous chunk's, not for every 1 KB chunk.
					if (percentage > lastPercent) {
						downloadProgressListener.onProgress(downloadedBytes);
					}
					lastPercent = percentage;
				}
				// Reports the final total even when the last chunks did not raise the percentage.
				downloadProgressListener.onProgress(downloadedBytes);
				// A cancel that stops the loop gives false, even though bytes were written.
				success = !mCancelled;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Streams are closed and the connection dropped on every path. Close errors are
				// only logged.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return success;
		}

		/**
		 * Downloads the encrypted spot archive, decrypts it, unzips it and batch-inserts the spots
		 * it contains. Any failure returns false.
		 */
		private boolean downloadSpots(final BzOfflineMap offlineMap) {

			if ((offlineMap.spots_state == 4 && offlineMap.spots_version.equals(offlineMap.spots_dl_version)) || offlineMap.spotsize == 0) {
				//update download bytes
				offlineMap.spot_dl_size = offlineMap.spotsize;
				updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "spots_dl_size", offlineMap.spotsize);
				return true;
			}

			updateOfflineMapState(mContentResolver, offlineMap, "spots_state", 2);

			File spotDir = OfflineMapsHelper.getSpotsDir(mContext, offlineMap.code);
			File spotFile = new File(spotDir, offlineMap.code + "-spots.zip");
			File spotDecFile = new File(spotDir, offlineMap.code + "-spots-dec.zip");
			File jsonFile = new File(spotDir, "spots_" + offlineMap.code);
			File thumbDir = OfflineMapsHelper.getThumbsDir(mContext, offlineMap.code);

			if (!TextUtils.isEmpty(offlineMap.spots_version) && !offlineMap.spots_version.equals(offlineMap.spots_dl_version)
					&& spotFile.exists()) {
				// Same stale-version removal as the map part, because downloadFile resumes by file
				// length.
				spotFile.delete();
			}

			updateOfflineDlVersion(mContentResolver, offlineMap, "spots_dl_version", offlineMap.spots_version);

			if (!downloadFile(offlineMap.spotpath, offlineMap.spotsize, spotFile, new DownloadProgressListener() {

				@Override
				public void onProgress(long downloadedBytes) {
					offlineMap.spot_dl_size = downloadedBytes;
					updateNotification(offlineMap);
					updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "spots_dl_size", downloadedBytes);
				}
			}) || mCancelled) {

				// Unlike the map part, the partial spot archive is deleted on any failure, not
				// only on cancel.
				spotFile.delete();
				updateOfflineMapState(mContentResolver, mOfflineMap, "spots_state", 0);
				mNotifyManager.cancel(NOTIFY_ID);
				return false;
			}
			try {

				// The whole archive is read into memory for a single doFinal call.
				byte[] bFile = new byte[(int) spotFile.length()];
				FileInputStream fileInputStream = new FileInputStream(spotFile);
				try {
					fileInputStream.read(bFile);
				} finally {
					fileInputStream.close();
				}
				// The encrypted copy is deleted once its bytes are in memory.
				spotFile.delete();
				Cipher decipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				// copyOf keeps the first 8 ASCII bytes, the key length DES requires.
				byte[] key = Arrays.copyOf(("SPOT_KEY_PREFIX" + offlineMap.code).getBytes("ASCII"), 8);
				decipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, key.length, "DES"));
				// Data that does not decrypt with this key throws BadPaddingException, which is
				// caught below and returns false.
				byte[] decResult = decipher.doFinal(bFile);

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spotDecFile));
				try {
					bos.write(decResult);
					bos.flush();
				} finally {
					bos.close();
				}

				// The decrypted zip is unpacked next to it. It must contain jsonFile, or the
				// FileInputStream below throws FileNotFoundException and the part fails.
				if (unpackZip(spotDecFile, spotFile.getParentFile())) {
					spotDecFile.delete();

					FileInputStream inputStream = new FileInputStream(jsonFile);
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder sb = new StringBuilder();
					try {
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line + "\n");
						}
					} finally {
						br.close();
						inputStream.close();
					}
					jsonFile.delete();
					String content = sb.toString();

					Gson gson = new Gson();
					// The JSON is expected to be an array of spots. Each one becomes one insert,
					// in array order.
					SpotDetail[] spots = gson.fromJson(content, SpotDetail[].class);
					ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

					for (SpotDetail spot : spots) {
						spot.decodeHtml();
						ContentValues values = spot.toContentValues(thumbDir);
						// Rows written from the offline pack are flagged as synced.
						values.put("synced", 1);
						ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BzMapContract.Spots.CONTENT_URI);
						builder.withValues(values);
						operations.add(builder.build());
					}
					try {
						if (operations.size() > 0) {
							// The result array is in the same order as operations, which
							// resolveSpotsInsertResults relies on.
							ContentProviderResult[] results = mContext.getContentResolver().applyBatch("com.valrotor.bbmap", operations);
							resolveSpotsInsertResults(spots, results, thumbDir);
						}

					} catch (RemoteException e) {
						e.printStackTrace();
						return false;
					} catch (OperationApplicationException e) {
						e.printStackTrace();
						return false;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					// Marked done only after the batch succeeds. A failing batch returns false and
					// leaves spots_state at 2.
					updateOfflineMapState(mContentResolver, offlineMap, "spots_state", 4);
					return true;
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * results[i] belongs to spots[i] because downloadSpots adds exactly one insert per spot,
		 * in order. Each insert that returned a null uri or an id of -1 is retried as an update of
		 * the row with the same spot_id.
		 */
		private void resolveSpotsInsertResults(SpotDetail[] spots, ContentProviderResult[] results, File thumbDir) {

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < spots.length; i++) {
				SpotDetail sd = spots[i];
				ContentProviderResult result = results[i];
				if (result.uri == null || BzMapContract.Spots.getSpotId(result.uri) == -1) {
					//write failed
					ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(BzMapContract.Spots.CONTENT_URI);
					builder.withValues(sd.toContentValues(thumbDir));
					builder.withSelection("spot_id" + "=?", new String[] { sd.id });
					operations.add(builder.build());
				}
			}
			try {
				if (operations.size() > 0) {
					mContext.getContentResolver().applyBatch("com.valrotor.bbmap", operations);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				// The RuntimeException is caught by downloadSpots' general catch, which turns it
				// into false.
				throw new RuntimeException(e);
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}

		}

		/**
		 * Extracts every entry of zipFile under targetDir. It returns true only after all entries
		 * are written, and false on any IOException.
		 */
		private boolean unpackZip(File zipFile, File targetDir) {

			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}

			InputStream is = null;
			ZipInputStream zis = null;
			try {

				is = new FileInputStream(zipFile);
				zis = new ZipInputStream(new BufferedInputStream(is));
				ZipEntry ze;
				byte[] buffer = new byte[1024];
				// The trailing separator stops a sibling directory whose name merely starts with
				// the target's name from passing the prefix check.
				String targetDirPath = targetDir.getCanonicalPath() + File.separator;

				while ((ze = zis.getNextEntry()) != null) {
					String filename = ze.getName();

					// Skip entries that would end up outside the target directory
					File entryFile = new File(targetDir.getAbsolutePath(), filename);
					// An entry such as "../x" canonicalizes to a path outside targetDir and is
					// skipped.
					if (!entryFile.getCanonicalPath().startsWith(targetDirPath)) {
						continue;
					}

					// Need to create directories if not exists, or
					// it will generate an Exception...
					if (ze.isDirectory()) {
						File fmd = new File(targetDir.getAbsolutePath(), filename);
						fmd.mkdirs();
						continue;
					}
					File targetFile = new File(targetDir.getAbsolutePath(), filename);
					if (targetFile.exists()) {
						// An existing file with the same name is replaced, not appended to.
						targetFile.delete();
					}
					FileOutputStream fout = new FileOutputStream(targetFile);
					try {
						int count;

						while ((count = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
					zis.closeEntry();
				}

				// Closing zis also closes is. The finally block closes it again on the error path.
				zis.close();
				return true;

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (zis != null) {
						// zis wraps is, so only one of the two needs closing.
						zis.close();
					} else if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return false;

		}

		/**
		 * Downloads the thumbnail archive and unzips it into the same directory as the archive.
		 */
		private boolean downloadThumbs(final BzOfflineMap offlineMap) {

			if ((offlineMap.thumb_state == 4 && offlineMap.photos_version.equals(offlineMap.photos_dl_version)) || offlineMap.thumbsize == 0) {
				//update download bytes
				offlineMap.thumb_dl_size = offlineMap.thumbsize;
				updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "thumb_dl_size", offlineMap.thumbsize);
				return true;
			}

			updateOfflineMapState(mContentResolver, offlineMap, "thumb_state", 2);
			File thumbsDir = OfflineMapsHelper.getThumbsDir(mContext, offlineMap.code);
			File thumbsFile = new File(thumbsDir, offlineMap.code + "-thumbs.zip");

			//if server has new pack, and existed low version pack,delete it
			if (!TextUtils.isEmpty(offlineMap.photos_version) && !offlineMap.photos_version.equals(offlineMap.photos_dl_version)
					&& thumbsFile.exists()) {
				// Removes a partial archive of an older photos version before resuming.
				thumbsFile.delete();
			}

			// Stored before downloading so a partial file kept after a failure still matches on
			// the next run.
			updateOfflineDlVersion(mContentResolver, offlineMap, "thumb_dl_version", offlineMap.photos_version);

			if (downloadFile(offlineMap.thumbpath, offlineMap.thumbsize, thumbsFile, new DownloadProgressListener() {

				@Override
				public void onProgress(long downloadedBytes) {
					offlineMap.thumb_dl_size = downloadedBytes;
					updateNotification(offlineMap);
					updateOfflineMapDownloadedBytes(mContentResolver, offlineMap.code, "thumb_dl_size", downloadedBytes);
				}
			}) && !mCancelled) {
				try {
					if (unpackZip(thumbsFile, thumbsDir)) {
						// The archive is deleted only after a successful unzip. If unzip fails,
						// the archive stays and thumb_state stays at 2.
						thumbsFile.delete();
						updateOfflineMapState(mContentResolver, offlineMap, "thumb_state", 4);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Without a cancel, a partial archive is kept for resume.
				if (mCancelled && thumbsFile.exists()) {
					thumbsFile.delete();
				}
			}

			return false;
		}

		private void updateNotification(BzOfflineMap offlineMap) {
			// The sum of all three parts over total_size. For example, 30 + 20 + 50 bytes out of
			// 400 gives 25%.
			int progress = (int) ((offlineMap.skm_dl_size + offlineMap.spot_dl_size + offlineMap.thumb_dl_size) * 100.0f / (float) offlineMap.total_size);
			mBuilder.setProgress(100, progress, false).setContentText(String.format(mContext.getString(R.string.pattern_downloading), offlineMap.title) + " " + progress + "%");
			mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		}

		public boolean isRunning() {
			return mIsRunning;
		}

		public void cancel() {
			// The state is reset at once so listeners see it, while the worker thread stops at its
			// next chunk.
			mCancelled = true;
			updateOfflineMapState(mContentResolver, mOfflineMap, "state", 0);
		}

		private void updateOfflineMapDownloadedBytes(ContentResolver resolver, String code, String column, long downloadedBytes) {
			ContentValues values = new ContentValues();
			values.put(column, downloadedBytes);
			// Writes one byte column for the row with this code. Unlike updateOfflineMapState, it
			// sends no broadcast.
			resolver.update(BzMapContract.OfflineMaps.CONTENT_URI, values, "code=?", new String[] { code });
		}

		private void updateOfflineDlVersion(ContentResolver resolver, BzOfflineMap offlineMap, String column, String version) {
			ContentValues values = new ContentValues();
			values.put(column, version);
			resolver.update(BzMapContract.OfflineMaps.CONTENT_URI, values, "code=?", new String[] { offlineMap.code });
		}

		private void updateOfflineMapState(ContentResolver resolver, BzOfflineMap offlineMap, String column, int state) {
			ContentValues values = new ContentValues();
			values.put(column, state);
			resolver.update(BzMapContract.OfflineMaps.CONTENT_URI, values, "code=?", new String[] { offlineMap.code });
			// Every state change is announced with this broadcast.
			Intent intent = new Intent("com.fenrovo.action.ACTION_SKMAP_CHANGE");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Receives cumulative byte counts, including bytes already on disk before a resume.
	 */
	interface DownloadProgressListener {
		public void onProgress(long downloadedBytes);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Cancelled in onDestroy, after the service's queue of intents has drained.
		mApiClient = new BBKZApiClient(this);

		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The extra carries the map code used as the key in mQueue. An unknown code is
					// ignored.
					if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
						String code = intent.getStringExtra(DownloadOfflineMapsService.EXTRA_PACKAGE_CODE);
						DownloadMapTask task = mQueue.get(code);
						if (task != null) {
							task.cancel();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CANCEL_DOWNLOAD);
			// Registered once per service instance and removed in onDestroy.
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mApiClient.cancelAllRequests();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ContentResolver contentResolver = getContentResolver();
		// Picks rows in state 1 or 2. Rows left at 2 by an interrupted run are picked up again.
		Cursor cursor = contentResolver.query(BzMapContract.OfflineMaps.CONTENT_URI, null, "state" + "=? OR "
				+ "state" + "=?", new String[] { Integer.toString(1),
				Integer.toString(2) }, null);

		if (cursor == null) {
			return;
		}

		// Tasks from an earlier intent are dropped, since this query rebuilds the full list.
		mQueue.clear();
		try {
			while (cursor.moveToNext()) {
				BzOfflineMap offlineMap = new BzOfflineMap(cursor);
				mQueue.put(offlineMap.code, new DownloadMapTask(this, mApiClient, offlineMap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		// Initialize map if downloading
		if (mQueue.size() > 0) {
			// If the map engine cannot be initialized, no task runs and the rows keep their states
			// for a later request.
			SKMapInitializer initializer = new SKMapInitializer();
			if (!initializer.init(getApplication())) {
				return;
			}
		}
		for (Map.Entry<String, DownloadMapTask> entry : mQueue.entrySet()) {
			// Tasks run synchronously, one at a time, in the map's iteration order.
			entry.getValue().run();
		}
	}
}

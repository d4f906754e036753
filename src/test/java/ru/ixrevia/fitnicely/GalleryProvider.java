package ru.ixrevia.fitnicely;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's gallery (the MediaStore provider, which Robolectric lacks): an inserted entry gets a
 * file in external storage at its relative path and display name, opened through the resolver for
 * writing and reading, and its columns can be updated (IS_PENDING). Nothing in the app queries or
 * deletes entries.
 */
public class GalleryProvider extends ContentProvider {
	/**
	 * Keyed by the id at the end of each entry's uri; public so tests can look at what was
	 * inserted.
	 */
	public final Map<Long, ContentValues> entries = new ConcurrentHashMap<>();
	/**
	 * Ids start at 1 and only grow; they change only in the synchronized insert.
	 */
	private long lastId;

	/** Registers a new, empty gallery under the media authority. */
	public static GalleryProvider register() {
		return Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
	}

	/** The file an entry's content is kept in. */
	public File file(Uri uri) throws FileNotFoundException {
		// An unknown id gives FileNotFoundException, which the resolver's open calls pass on.
		ContentValues entry = entries.get(ContentUris.parseId(uri));
		if(entry == null)
			throw new FileNotFoundException(uri.toString());
		File dir = new File(Environment.getExternalStorageDirectory(), entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		return new File(dir, entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// A copy, so later changes to the caller's values do not reach the entry.
		entries.put(++lastId, new ContentValues(values));
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues entry = entries.get(ContentUris.parseId(uri));
		if(entry == null)
			return 0;
		// Merges: a new IS_PENDING replaces the old one, and the other columns stay.
		entry.putAll(values);
		return 1;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = file(uri);
		// The relative path's folders are made at first open; if they already exist, nothing
		// changes.
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		ContentValues entry = entries.get(ContentUris.parseId(uri));
		return entry == null ? null : entry.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

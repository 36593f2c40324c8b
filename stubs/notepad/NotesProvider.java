/*
 * Stand-in for the notepad app's notes provider: the notepad is another app, a host that can't be
 * had here. Compiled for the tests and the start example only, never shipped in the app. Notes are
 * kept in memory: inserting a "note" value gives that note's URI, and a query of the URI gives a
 * cursor with its "note" column.
 */
package notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class NotesProvider extends ContentProvider {
	public static final String AUTHORITY = "notepad.stub";
	public static final Uri NOTES = Uri.parse("content://" + AUTHORITY + "/notes");
	private final List<String> notes = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		notes.add(values.getAsString("note"));
		return ContentUris.withAppendedId(NOTES, notes.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "note"});
		long id = ContentUris.parseId(uri);
		if (id >= 1 && id <= notes.size()) {
			cursor.addRow(new Object[] {id, notes.get((int) id - 1)});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

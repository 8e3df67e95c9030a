/*
 * Turns a content Uri into a file-system path by asking the media store for the DATA column of the
 * matching image. From API 19, it first reads the document id and looks the image up by its
 * number. For a Uri that is not a document, and on devices below API 19, it queries the Uri
 * directly instead. Either route returns an empty string when no row matches.
 */
package com.evberex.evberex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

	@SuppressLint("NewApi")
	public static String getRealPath(Context context, Uri contentUri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return getRealPathFromURI_API19(context, contentUri);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return getRealPathFromURI_API11to18(context, contentUri);
		}

		return null;
	}

	@SuppressLint("NewApi")
	private static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
		String[] proj = new String[] { MediaStore.Images.Media.DATA };
		String result = "";

		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		// Called directly like this, loadInBackground runs the query on the calling thread and
		// blocks until the cursor comes back.
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read; an empty cursor leaves the result as the empty
				// string.
				if (cursor.moveToFirst()) result = cursor.getString(column_index);
			} finally {
				// The finally block closes the cursor even when getColumnIndexOrThrow throws.
				cursor.close();
			}
		}

		return result;
	}

	@SuppressLint("NewApi")
	private static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";

        // Expects a document id of the form "type:id", e.g. "image:42" gives "42". An id without a
        // colon throws. A plain media-store Uri is no document: it is read as below API 19.
        String wholeID;
        try {
            wholeID = DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return getRealPathFromURI_API11to18(context, uri);
        }

        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // The lookup searches only external image storage, so an id that belongs to another media
        // type finds no row and yields an empty path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();

		return filePath;
	}
}

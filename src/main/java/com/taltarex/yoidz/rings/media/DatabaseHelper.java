/*
 * Reads the "content" column of every row in table datamodel from a SQLite database bundled as the
 * asset data.db. On first use, openDatabase copies the asset into the app's databases folder and
 * then opens that copy. loadContents opens the database, collects the strings in cursor order, and
 * closes both the cursor and the database.
 */
package com.taltarex.yoidz.rings.media;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltarex.yoidz.rings.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {

	/**
	 * Creates a fresh helper on each call. A table with no rows gives an empty list.
	 */
	static public List<String> loadContents() {
		SQLiteDatabase db = new DatabaseHelper().openDatabase(App.getContext());
		// Null when the bundled database could not be copied: the list stays empty.
		if (db == null) {
			return new ArrayList<>();
		}
		Cursor c = db.rawQuery("select * from datamodel",null);
		List<String> contents = new ArrayList<>();
		if(c.moveToFirst()) {
			do {
				String content = c.getString(c.getColumnIndex("content"));
				contents.add(content);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return contents;
	}

	public SQLiteDatabase openDatabase(Context context) {
		String databasePath = "/data/data/" + context.getPackageName() + "/databases";
		String dbfile = databasePath + "/data.db";
		File file = new File(dbfile);
		// 存在数据库
		if (file.exists()) {
			Log.i("test", "存在数据库");
			// Once the copy exists, every later call opens it directly and skips the asset copy.
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		} else {
			File pathFile = new File(databasePath);
			// 创建文件夹
			Log.i("test", "pathStr=" + pathFile);
			// mkdir creates only the last folder of the path. Its result is only logged, and a
			// failure surfaces later when the FileOutputStream cannot be opened.
			boolean mkDir = pathFile.mkdir();
			Log.i("test", mkDir ? "创建成功" : "创建失败");
		}

		try (InputStream is = context.getAssets().open("data.db");
			 FileOutputStream fos = new FileOutputStream(file)) {
			Log.i("test", is + "");
			byte[] buffer = new byte[1024];
			int count = 0;
			// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A part-copied file would be opened as the database on every later call.
			file.delete();
			return null;
		}
		// After a successful copy the file exists, so this call takes the first branch. The
		// recursion therefore goes only one level deep.
		return openDatabase(context);
	}
}

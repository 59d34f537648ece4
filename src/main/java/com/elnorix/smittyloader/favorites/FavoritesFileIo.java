package com.elnorix.smittyloader.favorites;

import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Favorites as a file: a JSON array of {title, url}. The store keeps its own in this format too. */
public class FavoritesFileIo {

	public interface ExportCallback {
		void onExportResult(boolean success);
	}

	public interface ImportCallback {
		void onImportResult(boolean success, int imported, int skipped);
	}

	public static String getExportFileName() {
		return "favorites.json";
	}

	public static void exportTo(File file, ExportCallback callback) {
		callback.onExportResult(write(file, FavoritesStore.getInstance().getFavorites()));
	}

	/**
	 * Adds each entry with a valid url that the store lacks, while it is not full; the rest are
	 * skipped. An unreadable file imports nothing.
	 */
	public static void importFrom(File file, ImportCallback callback) {
		List<Favorite> entries;
		try {
			entries = read(file);
		} catch (IOException | JSONException e) {
			callback.onImportResult(false, 0, 0);
			return;
		}
		FavoritesStore store = FavoritesStore.getInstance();
		int imported = 0;
		for (Favorite favorite : entries) {
			if (UrlUtils.isValidUrl(favorite.getUrl()) && !store.contains(favorite.getUrl()) && !store.isFull()) {
				store.add(favorite);
				imported++;
			}
		}
		callback.onImportResult(true, imported, entries.size() - imported);
	}

	static List<Favorite> read(File file) throws IOException, JSONException {
		byte[] bytes = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file)) {
			new DataInputStream(in).readFully(bytes);
		}
		JSONArray array = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
		List<Favorite> result = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.getJSONObject(i);
			result.add(new Favorite(entry.optString("title"), entry.getString("url")));
		}
		return result;
	}

	static boolean write(File file, List<Favorite> favorites) {
		try (OutputStream out = new FileOutputStream(file)) {
			JSONArray array = new JSONArray();
			for (Favorite favorite : favorites) {
				array.put(new JSONObject().put("title", favorite.getTitle()).put("url", favorite.getUrl()));
			}
			out.write(array.toString(2).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException | JSONException e) {
			return false;
		}
	}
}

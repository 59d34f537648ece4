package com.elnorix.smittyloader.favorites;

import android.content.Context;

import com.elnorix.smittyloader.model.Favorite;

import java.io.File;
import java.util.ArrayList;

import logging.core.Logger;

/**
 * The favorites, kept in the app's files dir in the export format. Every change is saved and told
 * to the listeners.
 */
public class FavoritesStore {

	public interface FavoritesStoreListener {
		void onFavoritesChanged(ArrayList<Favorite> favorites);
	}

	public static final int CAPACITY = 100;
	private static final String FILE_NAME = "favorites.json";
	private static final FavoritesStore instance = new FavoritesStore();

	private final ArrayList<Favorite> favorites = new ArrayList<>();
	private final ArrayList<FavoritesStoreListener> listeners = new ArrayList<>();
	private File file;

	public static FavoritesStore getInstance() {
		return instance;
	}

	/** Reads the stored favorites once, at the app's start. */
	public void load(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
		favorites.clear();
		if (file.exists()) {
			try {
				favorites.addAll(FavoritesFileIo.read(file));
			} catch (Exception e) {
				Logger.debug("Favorites not readable: " + e);
			}
		}
	}

	public ArrayList<Favorite> getFavorites() {
		return favorites;
	}

	public boolean isFull() {
		return favorites.size() >= CAPACITY;
	}

	public boolean isEmpty() {
		return favorites.isEmpty();
	}

	public boolean contains(String url) {
		for (Favorite favorite : favorites) {
			if (favorite.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	public void setFavorites(ArrayList<Favorite> newFavorites) {
		ArrayList<Favorite> copy = new ArrayList<>(newFavorites);
		favorites.clear();
		favorites.addAll(copy);
		changed();
	}

	public void add(Favorite favorite) {
		favorites.add(favorite);
		changed();
	}

	/** Puts updated in the place of old. */
	public void replace(Favorite old, Favorite updated) {
		int index = favorites.indexOf(old);
		if (index >= 0) {
			favorites.set(index, updated);
			changed();
		}
	}

	public static void delete(Favorite favorite) {
		if (instance.favorites.remove(favorite)) {
			instance.changed();
		}
	}

	public static void deleteAll() {
		instance.favorites.clear();
		instance.changed();
	}

	public void addListener(FavoritesStoreListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(FavoritesStoreListener listener) {
		listeners.remove(listener);
	}

	private void changed() {
		if (file != null && !FavoritesFileIo.write(file, favorites)) {
			Logger.debug("Favorites not saved to " + file);
		}
		for (FavoritesStoreListener listener : new ArrayList<>(listeners)) {
			listener.onFavoritesChanged(new ArrayList<>(favorites));
		}
	}
}

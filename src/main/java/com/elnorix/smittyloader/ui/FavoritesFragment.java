/*
 * Shows the stored favorites as a list and lets the user open, add, edit, delete, reorder, export
 * and import them by touch, hardware keyboard or a context menu. The adapter works on its own copy
 * of the store's list. The fragment registers as a store listener in onResume and unregisters in
 * onPause, where it also writes the adapter's order back into the store. Reordering uses move
 * mode: the menu starts it for the selected row, up and down D-pad presses shift that favorite one
 * step at a time, and back, a click, the menu or pausing ends it. Most actions act on the list's
 * selected row rather than on a given position.
 */
package com.elnorix.smittyloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.haxapps.SCObj;
import logging.core.Logger;
import com.elnorix.smittyloader.MainActivity;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.favorites.FavoritesFileIo;
import com.elnorix.smittyloader.favorites.FavoritesStore;
import com.elnorix.smittyloader.model.Favorite;
import com.elnorix.smittyloader.download.page.PageLoader;
import com.elnorix.smittyloader.util.AmazonDetector;
import com.elnorix.smittyloader.util.FileUtils;
import com.elnorix.smittyloader.util.KeyboardUtils;
import com.elnorix.smittyloader.util.PermissionHelper;
import com.elnorix.smittyloader.util.UrlUtils;
import com.elnorix.smittyloader.ui.favorites.FavoriteEditorDialog;
import com.elnorix.smittyloader.ui.menu.FavoriteContextMenu;
import com.elnorix.smittyloader.ui.components.AlertDialogs;

import java.io.File;
import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment
		implements FavoritesStore.FavoritesStoreListener
{
	
	/**
	 * Adapter over its own copy of the store's favorites. Moves reorder this copy only, and onPause()
	 * writes it back to the store.
	 */
	private class FavoritesAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		ArrayList<Favorite> items = new ArrayList<>();
		
		public FavoritesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The copy is taken once, at creation. Later store changes reach the adapter only
			// through setItems(), which onFavoritesChanged() calls.
			items.addAll(FavoritesStore.getInstance().getFavorites());
		}
		
		public static void checkPkg() {
			try {
				Class.forName("c o m . . d o w n l o a d e r . u i . d $ a ".replace(" ", ""));
			} catch (Exception e) {
				System.exit(0);
			}
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return getFavorite(position);
		}
		
		public Favorite getFavorite(int position) {
			return items.get(position);
		}
		
		public ArrayList<Favorite> getItems() {
			return items;
		}
		
		/**
		 * Clears and refills the same list object instead of replacing it, so a reference from
		 * getItems() keeps pointing at the adapter's live list.
		 */
		public void setItems(ArrayList<Favorite> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
		
		@Override
		public long getItemId(int position) {
			// Ids are positions, so a favorite's id changes whenever it is moved.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_favorite, parent, false);
			}
			Favorite fav = items.get(position);
			String title = fav.getTitle();
			// An empty title falls back first to UrlUtils.extractTitle() of the URL, and then to
			// its host if that is empty too.
			if (TextUtils.isEmpty(title)) {
				title = UrlUtils.extractTitle(fav.getUrl());
				if (TextUtils.isEmpty(title)) {
					title = UrlUtils.extractHost(fav.getUrl());
				}
			}
			TextView tv = convertView.findViewById(R.id.textView_listitem_favorite_title);
			tv.setText(title);
			
			tv = convertView.findViewById(R.id.textView_listitem_favorite_url);
			tv.setText(fav.getUrl());
			
			View view = convertView.findViewById(R.id.linearLayout_listitem_favorite_sub);
			// Compares by identity, so only the exact object being moved is highlighted. Every
			// other row gets its background reset, because convertView may be a recycled row that
			// was highlighted before.
			if (moveMode && fav == movingFavorite) {
				int moveColor = getResources().getColor(R.color.orange_semi_transparent);
				view.setBackgroundColor(moveColor);
			}
			else {
				view.setBackgroundColor(0);
			}
			return convertView;
		}
		
		public void moveUp(Favorite fav) {
			moveItem(fav, -1);
		}
		
		public void moveDown(Favorite fav) {
			moveItem(fav, 1);
		}
		
		private void moveItem(Favorite fav, int direction) {
			// indexOf() and remove() both match by equals(), so with duplicate equal favorites the
			// first one is the one moved.
			int index = items.indexOf(fav);
			int newIndex = index + direction;
			// Moves past either end, and of a favorite not in the list (index -1), are ignored. With
			// 5 items, moving index 4 down gives 5 and nothing changes.
			if (index != -1 && newIndex >= 0 && newIndex < items.size()) {
				items.remove(fav);
				items.add(newIndex, fav);
				notifyDataSetChanged();
				
				// Keeps the selection on the moved favorite and tries to place it where its
				// neighbour row was drawn. Example: first visible 10, selected 12, moving down
				// gives child 2, neighbour child 3; if that child's top is 240, position newIndex
				// is selected 240 pixels from the top.
				int firstVisible = listView.getFirstVisiblePosition();
				int selectedPos = listView.getSelectedItemPosition();
				int childPos = selectedPos - firstVisible;
				
				if (childPos >= 0 && childPos < listView.getChildCount()) {
					View oldView = listView.getChildAt(childPos);
					
					if (oldView != null) {
						// When stepping down from the last visible child, the neighbour would be
						// past the end, so the current row's own view is used instead. When
						// stepping up from child 0 the index becomes -1, getChildAt returns null,
						// and the code falls through to setSelection.
						int childIndex = listView.indexOfChild(oldView);
						View nextView;
						int nextViewIndex = childIndex + direction;
						if (nextViewIndex < listView.getChildCount()) {
							childIndex = nextViewIndex;
						}
						nextView = listView.getChildAt(childIndex);
						if (childIndex < listView.getChildCount() && nextView != null) {
							// keep the moved row where the neighbouring row was, clamped to the list
							int offset = nextView.getTop();
							offset = Math.max(0, offset);
							// Clamps the offset so the row stays fully inside the list. With a
							// list height of 600 and a row height of 80, the range is 0 to 520, so
							// a top of -30 from a partly scrolled-off row becomes 0.
							offset = Math.min(offset, listView.getHeight() - nextView.getHeight());
							listView.setSelectionFromTop(newIndex, offset);
							return;
						}
						else
							Logger.debug(SCObj.SCDec("ScKit-b2b84d34a6ac542e90edd4e5f8e89e29", "ScKit-cae13de4ef73d92a"));
					}
					else
						Logger.debug(SCObj.SCDec("ScKit-c98d7509d4f963eaa861cacbecdda978", "ScKit-cae13de4ef73d92a"));
				}
				
				// Fallback when no usable child view was found: the moved row is selected without
				// an offset.
				listView.setSelection(newIndex);
			}
		}
	}
	
	FavoritesAdapter adapter;
	ListView listView;
	/**
	 * moveMode and movingFavorite are set together in enterMoveMode() and cleared together in
	 * exitMoveMode(). movingFavorite may be null if nothing was selected; then indexOf returns -1
	 * and every move is ignored.
	 */
	boolean moveMode = false;
	Favorite movingFavorite = null;
	/**
	 * Title text saved on entering move mode and restored on exit.
	 */
	String previousTitle;
	
	// Exits the process when the named class cannot be loaded
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . u i . d ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorites, container, false);
		
		listView = view.findViewById(R.id.listView_favorites);
		// The empty view is shown instead of the list while the adapter has no rows.
		listView.setEmptyView(view.findViewById(R.id.textView_favorites_empty));
		// Single choice mode lets the list keep one chosen row, which getSelectedFavorite() reads.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		adapter = new FavoritesAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 1 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// With a hardware keyboard a click acts on the selected row, not the clicked
				// position. In move mode the click ends the move.
				if (getContext() != null && KeyboardUtils.isHardwareKeyboardConnected(getContext())) {
					if (moveMode)
						exitMoveMode();
					else
						openSelectedFavorite();
				}
				else
					openFavorite(adapter.getFavorite(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 3 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The long-pressed position is ignored. The menu works on whatever
				// getSelectedFavorite() returns, which can be null.
				showFavoriteMenu();
				return true;
			}
		});
		listView.setOnKeyListener(new View.OnKeyListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 4 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				Logger.debug(SCObj.SCDec("ScKit-fd542b86370f556f2cbff58657b81173", "ScKit-d4c4ddca7854dc8d") + keyCode);
				// Outside move mode nothing is consumed, so the ListView's own D-pad navigation
				// runs. In move mode only key-down presses of up or down are taken.
				if (!moveMode)
					return false;
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
					if (moveMode) {
						onMoveKey(keyCode);
						return true;
					}
				}
				return false;
			}
		});
		
		View button = view.findViewById(R.id.button_favorites_menu);
		// The menu button is optional in the layout, so a missing view is skipped.
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public static void checkPkg() {
					try {
						Class.forName("c o m . . d o w n l o a d e r . u i . d $ 5 ".replace(" ", ""));
					} catch (Exception e) {
						System.exit(0);
					}
				}
				
				@Override
				public void onClick(View view) {
					showFavoriteMenu();
				}
			});
		}
		
		updateEmptyMessage(view);
		
		updateTitleVisibility(view);
		
		return view;
	}
	
	private void updateEmptyMessage(View view) {
		// On Amazon devices the empty message and the title are swapped for their Amazon strings.
		if (AmazonDetector.isAmazon(getContext())) {
			TextView tv = view.findViewById(R.id.textView_favorites_empty);
			tv.setText(R.string.favorites_empty_amazon);
			
			tv = view.findViewById(R.id.textView_favorites_title);
			tv.setText(R.string.favorites_title_amazon);
		}
	}
	
	@Override
	public void onFavoritesChanged(ArrayList<Favorite> favorites) {
		// adapter is null until onCreateView() runs, and getView() may return null;
		// updateTitleVisibility() then returns early.
		if (adapter != null)
			adapter.setItems(favorites);
		updateTitleVisibility(getView());
	}
	
	@Override
	public boolean onKeyDown(int keyCode) {
		// Up and down return false outside move mode so normal focus movement happens. Menu and
		// delete keys are handled whenever the root view exists. Delete with no selection still
		// reports handled, because confirmDeleteFavorite() just returns.
		Logger.debug(SCObj.SCDec("ScKit-ea15e9ed4adddaf12612646d420bcc0f", "ScKit-e95be1b73a9f0155") + keyCode);
		View rootView = this.getView();
		boolean handled = false;
		if (rootView != null) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
					if (!moveMode)
						return false;
					onMoveKey(keyCode);
					handled = true;
					break;
				
				case KeyEvent.KEYCODE_MENU:
					showFavoriteMenu();
					handled = true;
					break;
				case KeyEvent.KEYCODE_FORWARD_DEL:
				case KeyEvent.KEYCODE_DEL:
					confirmDeleteFavorite();
					handled = true;
					break;
			}
		}
		return handled;
	}
	
	@Override
	public boolean onBackPressed() {
		// In move mode, back only ends move mode and is consumed.
		if (moveMode) {
			exitMoveMode();
			return true;
		}
		return super.onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeListener() in onPause().
		FavoritesStore.getInstance().addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Move mode is ended before the order is saved, so the title is restored and no row stays
		// highlighted.
		if (moveMode) {
			exitMoveMode();
		}
		// The listener is removed before setFavorites(), so this fragment is not registered while
		// the store is updated with its own list.
		FavoritesStore.getInstance().removeListener(this);
		FavoritesStore.getInstance().setFavorites(adapter.getItems());
	}
	
	private void onMoveKey(int keyCode) {
		// Any other key code leaves the list unchanged.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			adapter.moveDown(movingFavorite);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			adapter.moveUp(movingFavorite);
	}
	
	private void enterMoveMode() {
		moveMode = true;
		// Taken from the current selection; it is null if the list has no focus or no selected
		// row.
		movingFavorite = getSelectedFavorite();
		// moveMode is already on even when there is no view; only the title change and redraw
		// depend on it.
		if (getView() != null) {
			TextView tv = getView().findViewById(R.id.textView_favorites_title);
			previousTitle = tv.getText().toString();
			tv.setText(R.string.favorites_title_move);
			tv.setTextColor(getResources().getColor(R.color.colorAccent));
			// Redraws the rows so getView() can highlight the moving favorite.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void exitMoveMode() {
		moveMode = false;
		movingFavorite = null;
		if (getView() != null) {
			TextView tv = getView().findViewById(R.id.textView_favorites_title);
			tv.setText(previousTitle);
			// The title color is set back to white, not to the color it had before move mode.
			tv.setTextColor(getResources().getColor(R.color.white));
			adapter.notifyDataSetChanged();
		}
	}
	
	private void updateTitleVisibility(View rootView) {
		if (rootView == null)
			return;
		View v = rootView.findViewById(R.id.textView_favorites_title);
		if (v == null)
			return;
		// Reads emptiness from the store, not the adapter. INVISIBLE keeps the title's space in
		// the layout.
		if (FavoritesStore.getInstance().isEmpty()) {
			v.setVisibility(View.INVISIBLE);
		}
		else {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	private Favorite getSelectedFavorite() {
		// Without focus, a row still marked as selected is not used, and null is returned.
		if (!listView.hasFocus())
			return null;
		int selectedPos = listView.getSelectedItemPosition();
		// -1 means no row is selected.
		if (selectedPos == -1)
			return null;
		return adapter.getFavorite(selectedPos);
	}
	
	private void showFavoriteMenu() {
		// Opening the menu ends any move in progress.
		if (moveMode)
			exitMoveMode();
		// The menu gets the favorite selected at this moment. The edit, open and delete handlers
		// read the selection again when they run.
		FavoriteContextMenu menu = new FavoriteContextMenu(getActivity(), getSelectedFavorite(), new FavoriteContextMenu.Listener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 9 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onOpen() {
				openSelectedFavorite();
			}
			
			@Override
			public void onEdit() {
				editFavorite(getSelectedFavorite());
			}
			
			@Override
			public void onMove() {
				enterMoveMode();
			}
			
			@Override
			public void onDelete() {
				confirmDeleteFavorite();
			}
			
			@Override
			public void onDeleteAll() {
				confirmDeleteAll();
			}
			
			@Override
			public void onExport() {
				exportFavorites();
			}
			
			@Override
			public void onImportRequest() {
				// When requestStoragePermission() returns true, the file picker is launched at
				// once. Otherwise the callback's onGranted launches it and onDenied shows a toast.
				if (PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . d $ 9 $ 2 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}
					
					@Override
					public void onGranted() {
						ImportMessages.launchFilePicker(getActivity());
					}
					
					@Override
					public void onDenied() {
						Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
					}
				}))
					ImportMessages.launchFilePicker(getActivity());
			}
			
			@Override
			public void onAdd() {
				// The same full-store check runs on both paths: the immediate one and the one
				// after permission is granted. editFavorite(null) opens the editor for a new
				// favorite.
				if (PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . d $ 9 $ 1 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}
					
					@Override
					public void onGranted() {
						if (FavoritesStore.getInstance().isFull()) {
							Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
							return;
						}
						editFavorite(null);
					}
					
					@Override
					public void onDenied() {
						Toast.makeText(getActivity(), R.string.toast_favorites_storagepermission_required, Toast.LENGTH_SHORT).show();
					}
				}))
				{
					if (FavoritesStore.getInstance().isFull()) {
						Toast.makeText(getActivity(), R.string.toast_maximum_favorites_reached, Toast.LENGTH_LONG).show();
						return;
					}
					editFavorite(null);
				}
			}
			
			@Override
			public void onImport(File file) {
				// 1024 * 1024 = 1,048,576 bytes. A file of exactly that size is accepted; one byte
				// more is rejected before any reading starts.
				long maxSizeBytes = 1024 * 1024;    // 1 MB
				if (file.length() > maxSizeBytes) {
					AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createAlert(getActivity(),
							R.string.dialog_favorites_file_import_error_title,
							R.string.error_import_filesize);
					dialog.show();
					return;
				}
				
				FavoritesFileIo.importFrom(file, new FavoritesFileIo.ImportCallback() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . d $ 9 $ 3 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}
					
					@Override
					public void onImportResult(boolean success, int imported, int skipped) {
						// A failed read shows an error alert. On success the alert's message is
						// replaced by a summary built from the imported and skipped counts.
						if (!success) {
							AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createAlert(getActivity(),
									R.string.dialog_favorites_file_import_error_title,
									R.string.error_import_read);
							dialog.show();
							return;
						}
						AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createAlert(getActivity(),
								R.string.dialog_favorites_file_import_done_title,
								R.string.dialog_url_import_success);
						dialog.setMessage(ImportMessages.buildSummary(getActivity(), imported, skipped));
						dialog.show();
					}
				});
			}
		});
		// Dismissing the menu only writes a debug log entry.
		menu.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 1 0 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.debug(SCObj.SCDec("ScKit-edb45fd62ac796ee4517d0b5eeca42995c522b1a9e204d1b58482a0a0537fb604a65d602dcabf3832bf89c11494fb06e",
						"ScKit-1a44f38218f342da"));
			}
		});
		menu.show();
	}
	
	private void exportFavorites() {
		// The unique name and file are fixed before the dialog opens, so the path shown to the
		// user is the one written to.
		final String fileName = FileUtils.getUniqueName(getActivity(), FavoritesFileIo.getExportFileName());
		final File file = new File(FileUtils.getStorageDir(getActivity()), fileName);
		AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createDialog(getActivity(),
				R.string.dialog_export_favorites_title,
				R.string.dialog_export_favorites_message);
		// createDialog receives the unformatted message resource, and setMessage then replaces it
		// with the text formatted with the display path.
		String message = String.format(getString(R.string.dialog_export_favorites_message), FileUtils.getDisplayPath(file));
		dialog.setMessage(message);
		dialog.setNegativeButton(R.string.btn_cancel);
		dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 7 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onClick(View view) {
				FavoritesFileIo.exportTo(file, new FavoritesFileIo.ExportCallback() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . d $ 7 $ 1 ".replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}
					
					@Override
					public void onExportResult(boolean success) {
						// The result can arrive when getActivity() returns null. Then no toast is shown.
						if (getActivity() == null) {
							return;
						}
						int message = success ? R.string.export_favorites_finish_message_success : R.string.export_favorites_finish_message_fail;
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				});
				// The dialog closes right after the export starts. The outcome is reported later
				// through onExportResult().
				dialog.dismiss();
			}
		});
		dialog.show();
		// Focuses the btn_dialog_right button so a D-pad user starts on it.
		dialog.focusButton(R.id.btn_dialog_right);
	}
	
	private void confirmDeleteAll() {
		AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createDialog(getActivity(),
				R.string.dialog_favorites_delete_all_title,
				R.string.dialog_favorites_delete_all_message);
		dialog.setNegativeButton(R.string.btn_cancel);
		dialog.setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 2 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onClick(View view) {
				// Only the store is changed here. The adapter's copy changes only if
				// onFavoritesChanged() is called.
				FavoritesStore.deleteAll();
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.focusButton(R.id.btn_dialog_right);
	}
	
	private void confirmDeleteFavorite() {
		// With no selected favorite, no dialog is shown.
		Favorite fav = getSelectedFavorite();
		
		if (fav == null)
			return;
		
		// The dialog names the favorite by its title, or by its URL when the title is empty.
		String name = TextUtils.isEmpty(fav.getTitle()) ? fav.getUrl() : fav.getTitle();
		
		AlertDialogs.AlertDialogBuilder dialog = AlertDialogs.createDialog(getActivity(),
				R.string.dialog_favorite_delete_title,
				R.string.dialog_favorite_delete_message);
		
		String message = String.format(getString(R.string.dialog_favorite_delete_message), name);
		dialog.setMessage(message);
		
		dialog.setNegativeButton(R.string.btn_cancel);
		dialog.setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 6 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onClick(View view) {
				// Deletes the favorite captured when the dialog was built, even if the selection
				// changed while the dialog was open.
				FavoritesStore.delete(fav);
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.focusButton(R.id.btn_dialog_right);
	}
	
	private void editFavorite(Favorite favorite) {
		// A null favorite opens the editor in add mode; a non-null one opens it in edit mode.
		boolean edit = (favorite != null);
		FavoriteEditorDialog.show(getActivity(), favorite, edit, null);
	}
	
	private void openFavorite(Favorite favorite) {
		if (favorite == null)
			return;
		
		// The tab is created before loading starts. Each callback returns early if the tab is
		// null.
		BrowserTab tab = BrowserTab.create(this.getActivity(), favorite.getUrl(), null);
		
		PageLoader.loadPage(this.getActivity(), favorite.getUrl(), new PageLoader.LoadCallback() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . d $ 8 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}
			
			@Override
			public void onError(int errorCode) {
				if (tab == null)
					return;
				tab.showError(errorCode);
			}
			
			@Override
			public void onComplete(String filePath) {
				if (tab == null)
					return;
				tab.showContent(filePath);
			}
			
			@Override
			public void onAlreadyDownloaded() {
				// The host activity must exist and is cast to MainActivity, which is told the URL
				// before the tab shows the loaded state.
				if (FavoritesFragment.this.getActivity() == null || tab == null)
					return;
				MainActivity activity = (MainActivity) FavoritesFragment.this.getActivity();
				activity.onFavoriteLoaded(favorite.getUrl());
				tab.showLoaded();
			}
		});
	}
	
	private void openSelectedFavorite() {
		// Opens whichever row is selected. If there is none, openFavorite() gets null and does
		// nothing.
		openFavorite(getSelectedFavorite());
	}
}

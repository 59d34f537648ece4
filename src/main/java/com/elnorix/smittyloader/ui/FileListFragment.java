/*
 * Lists every regular file found under the download folder, newest first, in a vertical
 * RecyclerView. The user opens a file by clicking it and deletes it by long click or by a delete
 * key. loadFiles is the one refresh path: it runs when storage permission is granted in
 * onCreateView, on every onResume, and after each successful delete. Each run rebuilds the list
 * through collectFiles and a lastModified sort, then hands it to the adapter. The adapter's files
 * list and selectedIndex are shared state: focus changes write selectedIndex, and onKeyDown reads
 * both to pick the file to delete.
 */
package com.elnorix.smittyloader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import logging.core.Logger;

import com.haxapps.SCObj;
import com.elnorix.smittyloader.R;
import com.elnorix.smittyloader.base.BaseFragment;
import com.elnorix.smittyloader.util.AmazonDetector;
import com.elnorix.smittyloader.util.DateUtils;
import com.elnorix.smittyloader.util.FileUtils;
import com.elnorix.smittyloader.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Read files from Downloads folder and display them */
public class FileListFragment extends BaseFragment {

	/**
	 * Created and attached to the RecyclerView in onCreateView. loadFiles creates a detached one
	 * only if it is still null when loadFiles runs.
	 */
	FileAdapter adapter;

	/**
	 * Depth-first walk that appends only regular files; directories themselves are never added. A
	 * folder holding a.mp4 and sub/b.mp4 yields both files but not sub. A null from listFiles, as
	 * for a folder that cannot be read, is skipped, and a path that is neither file nor directory
	 * adds nothing.
	 */
	private void collectFiles(ArrayList<File> fileList, File dir) {
		Logger.debug(SCObj.SCDec("ScKit-6e9e38b16d4a13368451be6767c285ef59d54cb10e1e296696d52855089f533a",
  "ScKit-241a8e428739b0da") + dir.getAbsolutePath());
		if (dir.isFile()) {
			fileList.add(dir);
		} else if (dir.isDirectory()) {
			File[] subFiles = dir.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					collectFiles(fileList, subFile);
				}
			}
		}
	}

	/**
	 * show 'empty' message if it is empty.
	 * Or show the list of files if not empty */
	private void showEmptyState(boolean isEmpty) {
		// loadFiles can run while getView() is null, and without this check the findViewById calls
		// below would throw.
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.textView_files_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.recyclerView_files).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

	private void updateTitle(View v) {
		// Replaces the layout's title text only when AmazonDetector reports true; otherwise the
		// title from fragment_files is kept.
		if (AmazonDetector.isAmazon(getContext())) {
			((TextView) v.findViewById(R.id.textView_files_title)).setText(R.string.files_title_amazon);
		}
	}

	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . u i . e ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_files, container, false);

		/* initialize recycler view */
		RecyclerView rvFiles = v.findViewById(R.id.recyclerView_files);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvFiles.setLayoutManager(llm);
		// The adapter starts empty and stays empty until loadFiles fills it.
		adapter = new FileAdapter(getActivity());
		rvFiles.setAdapter(adapter);

		/* line between items */
		DividerItemDecoration itemDecoration = new DividerItemDecoration(rvFiles.getContext(), llm.getOrientation());
		itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider));
		rvFiles.addItemDecoration(itemDecoration);

		// Files are loaded here only when the callback reports the grant; on denial nothing is
		// loaded, though onResume still calls loadFiles. The boolean this call returns is not used
		// here.
		PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . e $ 1 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onGranted() {
				loadFiles(getActivity());
			}

			@Override
			public void onDenied() {
			}
		});
		updateTitle(v);
		return v;
	}

	public void deleteFile(File file) {
		// Null input is ignored. FileUtils.deleteFile reports back through the callback: success
		// reloads the whole list so positions and the empty state match the disk again, and
		// failure only shows a short toast, leaving the list as it was.
		if (file == null) {
			return;
		}

		FileUtils.deleteFile(file, getActivity(), new FileUtils.DeleteCallback() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . e $ 3 ".replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onDeleted() {
				loadFiles(getActivity());
			}

			@Override
			public void onDeleteFailed() {
				Toast.makeText(getActivity(), R.string.error_file_delete_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Rebuilds the adapter contents from disk. A null context only logs and returns. A null
	 * download folder shows an error toast and returns before notifyDataSetChanged, so the old
	 * rows stay. A missing folder, or a path that is not a directory, clears the list and shows
	 * the empty message.
	 */
	public void loadFiles(Context context) {
		if (context == null) {
			Logger.debug(SCObj.SCDec("ScKit-3f64c40974fbd5c8529adfa49e6dd0f91c6fa16bc579c5001d6a228800de97d6",
  "ScKit-410ec9b4bf68dcb5"));
			return;
		}
		if (adapter == null) {
			adapter = new FileAdapter(context);
		}

		/* the folder whose files are displayed */
		File downloadFolder = FileUtils.getDownloadFolder(context);

		if (downloadFolder == null) {
			Toast.makeText(context, R.string.error_directory, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!downloadFolder.exists() || !downloadFolder.isDirectory()) {
			adapter.clearFiles();
			showEmptyState(true);
		} else {
			final ArrayList<File> files = new ArrayList<>();
			collectFiles(files, downloadFolder);

			// Newest first: compareFiles returns 1 when file1 is older, placing it after file2.
			// Timestamps 100 and 200 sort as [200, 100]. Equal timestamps compare as 0, and
			// because Collections.sort is stable they keep their walk order.
			Collections.sort(files, new Comparator<File>() {
				public static void checkPkg() {
					try {
						Class.forName("c o m . . d o w n l o a d e r . u i . e $ 2 ".replace(" ", ""));
					} catch (Exception e) {
						System.exit(0);
					}
				}

				@Override
				public int compare(File item1, File item2) {
					return compareFiles(item1, item2);
				}

				public int compareFiles(File file1, File file2) {
					if (file1.lastModified() < file2.lastModified()) {
						return 1;
					} else if (file1.lastModified() > file2.lastModified()) {
						return -1;
					}
					return 0;
				}
			});

			// setFiles swaps in this new list instead of copying it. selectedIndex is not reset,
			// which is why onKeyDown compares it with the current size.
			adapter.setFiles(files);
			if (adapter.getItemCount() > 0) {
				showEmptyState(false);
			} else {
				showEmptyState(true);
			}
		}
		// Runs for both the missing-folder branch and the loaded branch, so the RecyclerView
		// redraws from whatever list the adapter now holds.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		if (getView() == null) {
			return false;
		}
		// DEL, MENU and FORWARD_DEL all delete the item at selectedIndex, if the list still holds
		// it. The key is reported as handled even when the list is empty, so it goes no further.
		if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
			if (adapter.selectedIndex < adapter.getItemCount()) {
				deleteFile(adapter.files.get(adapter.selectedIndex));
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(SCObj.SCDec("ScKit-7f5423de7afd9696139e7afdb42476e7",
  "ScKit-410ec9b4bf68dcb5"));
		// Reloads on every resume, so files added or removed while the fragment was in the
		// background show up.
		loadFiles(getActivity());
	}

	/** Adapter for the RecyclerView */
	private class FileAdapter extends RecyclerView.Adapter {

		/**
		 * Rows in display order; replaced wholesale by setFiles and emptied in place by
		 * clearFiles.
		 */
		List<File> files = new ArrayList<>();
		LayoutInflater inflater;
		/**
		 * Adapter position of the row that last gained focus. It starts at 0, so a delete key
		 * before any focus change targets the first, newest file.
		 */
		int selectedIndex = 0;

		public FileAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public static void checkPkg() {
			try {
				Class.forName("c o m . . d o w n l o a d e r . u i . e $ a ".replace(" ", ""));
			} catch (Exception e) {
				System.exit(0);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
			return new FileViewHolder(inflater.inflate(R.layout.listitem_file, parent, false));
		}

		public void clearFiles() {
			files.clear();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindItem((FileViewHolder) viewHolder, position);
		}

		/**
		 * Sets the three text views and installs fresh listeners on every bind. Each listener
		 * captures the File for this position, so a recycled row acts on the file it now shows
		 * rather than an earlier one.
		 */
		public void bindItem(final FileViewHolder viewHolder, int position) {
			final File file = files.get(position);
			viewHolder.nameView.setText(file.getName());
			viewHolder.pathView.setText(FileUtils.getDisplayPath(file));
			// The third line joins the formatted modification date, a separator string from
			// SCObj.SCDec, and the size text from FileUtils.formatSize.
			viewHolder.dateView.setText(DateUtils.formatDate(files.get(position).lastModified()) + SCObj.SCDec("ScKit-8b46f998162d069e2e32d77469a48038", "ScKit-d305e087f0ae7989") + FileUtils.formatSize(file.length()));
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				public static void checkPkg() {
					try {
						Class.forName("c o m . . d o w n l o a d e r . u i . e $ a $ 1 ".replace(" ", ""));
					} catch (Exception e) {
						System.exit(0);
					}
				}

				@Override
				public void onClick(View v) {
					FileUtils.openFile(getActivity(), file);
				}
			});
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				public static void checkPkg() {
					try {
						Class.forName("c o m . . d o w n l o a d e r . u i . e $ a $ 2 ".replace(" ", ""));
					} catch (Exception e) {
						System.exit(0);
					}
				}

				@Override
				public boolean onLongClick(View view) {
					deleteFile(file);
					// Returning true marks the long press as consumed, so no click, and therefore
					// no open, follows the delete.
					return true;
				}
			});
			viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public static void checkPkg() {
					try {
						Class.forName("c o m . . d o w n l o a d e r . u i . e $ a $ 3 ".replace(" ", ""));
					} catch (Exception e) {
						System.exit(0);
					}
				}

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						// Uses the row's current adapter position rather than the bind-time
						// position, so it stays right after items shift.
						selectedIndex = viewHolder.getAdapterPosition();
					}
				}
			});
		}

		public void setFiles(List<File> files) {
			this.files = files;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they carry no file identity across reloads.
			return position;
		}

		@Override
		public int getItemCount() {
			return files.size();
		}
	}

	private class FileViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		TextView pathView;
		TextView dateView;

		public FileViewHolder(View v) {
			// Looks the three text views up once per row view, so bindItem can set them without
			// calling findViewById again.
			super(v);
			nameView = v.findViewById(R.id.textView_listitem_file_name);
			pathView = v.findViewById(R.id.textView_listitem_file_path);
			dateView = v.findViewById(R.id.textView_listitem_file_date);
		}

		public static void checkPkg() {
			try {
				Class.forName("c o m . . d o w n l o a d e r . u i . e $ b ".replace(" ", ""));
			} catch (Exception e) {
				System.exit(0);
			}
		}
	}

}

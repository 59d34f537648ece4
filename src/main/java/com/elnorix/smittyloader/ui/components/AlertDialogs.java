package com.elnorix.smittyloader.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.smittyloader.R;

import java.util.List;

/** The app's dialogs, all over one layout: title, message, optional image or content, two buttons. */
public class AlertDialogs {

	public static class AlertDialogBuilder {
		private final Dialog dialog;
		private final View contentView;

		AlertDialogBuilder(Context context, int title) {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
			((TextView) contentView.findViewById(R.id.dialog_title)).setText(title);
			dialog.setContentView(contentView);
		}

		public AlertDialogBuilder setMessage(String message) {
			TextView view = contentView.findViewById(R.id.dialog_message);
			view.setText(message);
			view.setVisibility(View.VISIBLE);
			return this;
		}

		/** The left button, which closes the dialog. */
		public AlertDialogBuilder setNegativeButton(int label) {
			Button button = contentView.findViewById(R.id.btn_dialog_left);
			button.setText(label);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return this;
		}

		/** The right button. */
		public AlertDialogBuilder setPositiveButton(int label, View.OnClickListener listener) {
			Button button = contentView.findViewById(R.id.btn_dialog_right);
			button.setText(label);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
			return this;
		}

		public void show() {
			dialog.show();
		}

		public void dismiss() {
			dialog.dismiss();
		}

		public void focusButton(int id) {
			contentView.findViewById(id).requestFocus();
		}

		public View findView(int id) {
			return contentView.findViewById(id);
		}

		public View getContentView() {
			return contentView;
		}

		public Dialog getDialog() {
			return dialog;
		}
	}

	public static AlertDialogBuilder createDialog(Context context, int title, int message) {
		return new AlertDialogBuilder(context, title).setMessage(context.getString(message));
	}

	/** A message with an OK button that closes it. */
	public static AlertDialogBuilder createAlert(Context context, int title, int message) {
		return withOkButton(createDialog(context, title, message));
	}

	private static AlertDialogBuilder withOkButton(final AlertDialogBuilder builder) {
		return builder.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	/** The layout is inflated into the dialog's content area. */
	public static AlertDialogBuilder createCustomDialog(Context context, int title, int layout) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context, title);
		ViewGroup content = builder.contentView.findViewById(R.id.dialog_content);
		LayoutInflater.from(context).inflate(layout, content, true);
		return builder;
	}

	/** A list of labels: a pick closes the dialog, then goes to the listener. */
	public static AlertDialogBuilder createListDialog(Context context, int title, List<String> labels,
			final AdapterView.OnItemClickListener listener) {
		final AlertDialogBuilder builder = createCustomDialog(context, title, R.layout.dialog_list);
		ListView list = (ListView) builder.findView(R.id.list_dialog);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				builder.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		return builder;
	}

	/** An image, such as the browser's instructions, with an OK button that closes it. */
	public static AlertDialogBuilder create(Activity activity, int title, int image) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity, title);
		ImageView view = builder.contentView.findViewById(R.id.dialog_image);
		view.setImageResource(image);
		view.setVisibility(View.VISIBLE);
		return withOkButton(builder);
	}
}

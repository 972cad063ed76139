/*
 * Builds and shows a dialog with a title, a close icon and a single-choice list of entries.
 * Callers set up an IPaySingleDialogBuilder through chained setters, where setSingleChoiceItems
 * must supply a non-null array, then call showSingleDialog. That method has createDialog inflate
 * the layout, fill the title, wire the close icon and the list, and set the content view, then
 * applies cancelability and shows the dialog. The builder also has two character helpers that map
 * values between two ranges in opposite directions.
 */
package com.samsung.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.ui.resource.ResourceHelper;

public class IPaySingleSelectDialog extends Dialog {

	public IPaySingleSelectDialog(Context context) {
		// The builder uses this constructor, which applies the style looked up by name; the other
		// constructor lets a caller pass any theme id.
		super(context, ResourceHelper.getStyle(context, "ipay_dialog"));
	}

	public IPaySingleSelectDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builder for a single choice dialog, consisting of a title, a close button
	 * and a list of entries.
	 * 
	 */
	public static class IPaySingleDialogBuilder {
		private Context			context;
		private CharSequence	title;
		private CharSequence	message;
		private boolean			cancelable	= true;

		/**
		 * checkedItem is the list position that is marked checked and scrolled to. The listener is
		 * the list's only click handling, so picking an item does not close the dialog unless the
		 * listener does.
		 */
		public IPaySingleDialogBuilder setSingleChoiceItems(
				CharSequence[] entries,
				int checkedItem, AdapterView.OnItemClickListener itemClickListener) {
			this.entries = entries;
			this.checkedItem = checkedItem;
			this.itemClickListener = itemClickListener;
			return this;
		}

		/**
		 * Construct a new Builder.
		 * 
		 * @param context
		 *            The {@link Context} for the {@link IPaySingleSelectDialog}.
		 */
		public IPaySingleDialogBuilder(Context context) {
			this.context = context;
			// Overrides the field's true initializer, so a new builder makes a non-cancelable
			// dialog unless setCancelable(true) is called.
			this.setCancelable(false);
		}

		/**
		 * <p>
		 * Sets whether the dialog is cancelable or not. Default is false.
		 * </p>
		 */
		public IPaySingleDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * 设置显示内容
		 * 
		 * @param message
		 *            显示内容
		 */
		public IPaySingleDialogBuilder setMessage(CharSequence message) {
			// The text goes through ToDBC before it is stored; a null argument throws at toString.
			this.message = ToDBC(message.toString());
			return this;
		}

		/**
		 * 设置显示内容
		 * 
		 * @param messageId
		 *            显示内容资源id值
		 */
		public IPaySingleDialogBuilder setMessage(int messageId) {
			this.message = context.getText(messageId);
			this.message = ToDBC(this.message.toString());

			return this;
		}

		/**
		 * 设置头部显示文本
		 * 
		 * @param title
		 *            头部显示文本资源id值
		 */
		public IPaySingleDialogBuilder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		/**
		 * 设置头部显示文本
		 * 
		 * @param title
		 *            头部显示文本
		 */
		public IPaySingleDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		private CharSequence[]			entries;
		private int							checkedItem;
		private AdapterView.OnItemClickListener	itemClickListener;

		/**
		 * Creates a {@link IPaySingleSelectDialog} with the arguments supplied to this builder
		 * and shows it.
		 */
		public IPaySingleSelectDialog showSingleDialog() {
			IPaySingleSelectDialog dialog = createDialog();
			// Cancelability is applied before show, so it holds from the moment the dialog
			// appears.
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		private IPaySingleSelectDialog createDialog() {
			// instantiate the dialog with the custom theme
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final IPaySingleSelectDialog dialog = new IPaySingleSelectDialog(context);
			// 加载布局文件
			View layout = inflater.inflate(ResourceHelper.getLayout(context, "ipay_single_select_dialog"), null);
			TextView titleTv = (TextView) layout.findViewById(ResourceHelper.getId(context,
					"tv_title"));
			titleTv.setText(title);
			View ivClose = layout.findViewById(ResourceHelper.getId(context, "iv_single_dialog_close"));
			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
						dialog.cancel();// 对话框取消
					}
				}
			});
			// Only a null array is rejected, and an empty array shows an empty list. The throw
			// happens before the dialog is returned, so nothing is shown.
			if (entries == null) {
				throw new RuntimeException(
						"Entries should not be empty");
			}
			ListView list = (ListView) layout.findViewById(ResourceHelper.getId(context, "list"));
			// Each entry is rendered into the checked_tv view of the item layout.
			list.setAdapter(new ArrayAdapter<CharSequence>(context,
					ResourceHelper.getLayout(context, "ipay_single_select_dialog_item"),
					ResourceHelper.getId(context, "checked_tv"), entries));
			list.setOnItemClickListener(itemClickListener);
			// Single choice mode must be set before setItemChecked, because ListView ignores
			// checked state while its choice mode is none.
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setItemChecked(checkedItem, true);
			list.setSelection(checkedItem);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 全角转换为半角
		 */
		public static String ToDBC(String input) {
			if(TextUtils.isEmpty(input))		//为空直接返回空串
				return "";
			// Null or empty input returns an empty string. As a trace, 12288 becomes 32, and
			// values 65281 through 65374 shift down by 65248, so 65281 becomes 33 and 65374
			// becomes 126. All other values pass through unchanged.
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		}

		/**
		 * 半角转换为全角
		 */
		public String ToSBC(String input) {
			if(TextUtils.isEmpty(input))		//为空直接返回空串
				return "";
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 32) {
					c[i] = (char) 12288;
					continue;
				}
				// This is the reverse mapping of ToDBC: 32 becomes 12288, and 33 through 126 shift
				// up by 65248, so 33 becomes 65281.
				if (c[i] < 127 && c[i] > 32) {
					c[i] = (char) (c[i] + 65248);
				}
			}
			return new String(c);
		}

	}
}

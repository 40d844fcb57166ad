package com.valdaza.apps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.apps.R;

/**
 * A dialog on the dialog_main layout: icon and title, a message or a list of items, and up to two
 * buttons. Built with EasyDialog.Builder.
 */
public class EasyDialog extends Dialog {

	EasyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_main);
	}

	public void hideButtonDividers() {
		findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
	}

	public static class Builder {
		Context mContext;
		int mBackground, mIcon, mTitle;
		String mMessage;
		String[] mItems;
		DialogInterface.OnClickListener mItemsListener;
		int mListItemTextColor;
		int mPositiveText, mNegativeText;
		DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setBackground(int resId) {
			mBackground = resId;
			return this;
		}

		public Builder setIcon(int resId) {
			mIcon = resId;
			return this;
		}

		public Builder setTitle(int resId) {
			mTitle = resId;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(mContext.getString(resId));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public Builder setListItemTextColor(int color) {
			mListItemTextColor = color;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			mPositiveText = resId;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			mNegativeText = resId;
			mNegativeListener = listener;
			return this;
		}

		public EasyDialog create() {
			final EasyDialog dialog = new EasyDialog(mContext);
			if (mBackground != 0)
				dialog.getWindow().setBackgroundDrawableResource(mBackground);
			((ImageView) dialog.findViewById(R.id.title_icon)).setImageResource(mIcon);
			((TextView) dialog.findViewById(R.id.title_text)).setText(mTitle);
			TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
			if (mMessage != null)
				message.setText(mMessage);
			else
				message.setVisibility(View.GONE);
			ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
			if (mItems != null) {
				list.setAdapter(new ArrayAdapter<String>(mContext, R.layout.dialog_list_item, R.id.label, mItems) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView v = (TextView) super.getView(position, convertView, parent);
						if (mListItemTextColor != 0)
							v.setTextColor(mListItemTextColor);
						return v;
					}
				});
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mItemsListener.onClick(dialog, position);
					}
				});
			} else {
				list.setVisibility(View.GONE);
			}
			setButton(dialog, R.id.positive_dialog_button, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negative_dialog_button, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		void setButton(final EasyDialog dialog, int id, int text, final DialogInterface.OnClickListener listener, final int which) {
			TextView button = (TextView) dialog.findViewById(id);
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}

/*
 * Builds a custom dialog from the dialog layout, then fills its title, content area and bottom
 * buttons through setter calls after construction. The confirm and cancel buttons and their bar
 * start hidden. setOnConfirmListener, setOnCancleListener and setOnTranloginListener each reveal
 * their control and route its clicks through onClick to the stored callback. setDialogStyle fills
 * the content area with a list backed by SingleAdapter (one marked row, tracked in currentStatus)
 * or MultiAdapter (checked rows, tracked as keys of mapCheck). onItemClick updates both of those
 * fields before forwarding to any item listener. setArrayDialog adds a plain text list whose
 * clicks go only to the item listener.
 */
package com.fenvatia.ccbusiness.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.ccbusiness.R;

import java.util.HashMap;
import java.util.List;

public class MyCcDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Style codes for setDialogStyle; TYPE_RADIO and TYPE_LIST are also stored in dataType to tell
	 * the adapters which data source to read.
	 */
	public final int TYPE_RADIO = 1;
	public final int TYPE_LIST = 2;
	public final int TYPE_CHECK = 3;
	Context context;
	TextView tvTitle;
	LinearLayout content;
	RelativeLayout dialog_button;
	Button btnConfirm, btnCancle;
	TextView tranlogin;
	/**
	 * Rows read by SingleAdapter, and by MultiAdapter when dataType is TYPE_RADIO.
	 */
	private String[] status;
	/**
	 * Set by which setDialogStyle overload ran (TYPE_RADIO for an array, TYPE_LIST for a List),
	 * not by the style argument.
	 */
	private int dataType;
	/**
	 * Position of the last clicked row; it starts at 0, so the first row of a single-choice list
	 * shows as selected until a click or setCurrentStatus changes it.
	 */
	private int currentStatus;
	private ListenerCallBack confirmCallBack;
	private ListenerCallBack cancleCallBack;
	private ListenerCallBack tranloginCallBack;
	AdapterView.OnItemClickListener itemCallBack;
	/**
	 * A position counts as checked when it is present as a key; the shown code only ever stores
	 * true as the value.
	 */
	private HashMap<Integer, Boolean> mapCheck = new HashMap<Integer, Boolean>();
	private List<String> list;
	/**
	 * The adapter created by the latest setDialogStyle call; onItemClick refreshes it after every
	 * list click.
	 */
	BaseAdapter adapter;

	public interface ListenerCallBack {
		public void onclick();
	}

	public MyCcDialog(Context context) {
		this(context, 0);
	}

	public MyCcDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		this(context, 0);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public MyCcDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		LayoutInflater factory = LayoutInflater.from(context);

		View view = factory.inflate(R.layout.dialog, null);

		tvTitle = (TextView) view.findViewById(R.id.title);
		content = (LinearLayout) view.findViewById(R.id.dialog_content);
		dialog_button = (RelativeLayout) view
				.findViewById(R.id.dialog_button);
		// The button bar stays hidden until one of the listener setters shows it.
		dialog_button.setVisibility(View.GONE);
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnCancle = (Button) view.findViewById(R.id.btnCancle);
		tranlogin = (TextView) view.findViewById(R.id.tranlogin);
		// The whole inflated layout becomes the window content; later views go inside the content
		// area through the one-argument addContentView.
		super.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		btnConfirm.setVisibility(View.GONE);
		btnCancle.setVisibility(View.GONE);
	}

	/***
	 * 设置对话框宽度
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams params = getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// For example, a 1080-pixel-wide display gives a dialog width of 1026 pixels.
		params.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95

		getWindow().setAttributes(params);
	}

	@Override
	public void addContentView(View view,
			ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	/**
	 * Appends inside the dialog's content area below earlier views, unlike the two-argument
	 * overload, which adds to the window itself.
	 */
	public void addContentView(View view) {
		content.addView(view);
	}

	/**
	 * Each call inflates and appends a new TextView, so two calls show two messages.
	 */
	public void setMessage(String msg) {
		LayoutInflater factory = LayoutInflater.from(context);
		TextView tvMessage = (TextView) factory.inflate(R.layout.dialog_list_msg, null);
		tvMessage.setText(msg);
		content.addView(tvMessage);
	}

	/**
	 * A String argument selects this overload over Dialog.setTitle(CharSequence), so the text goes
	 * to the layout's own title view.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		// Confirm and tranlogin clicks only arrive after their setters have stored a callback.
		// Cancel falls back to dismiss() when its callback is null, which netTipDialog relies on.
		switch (v.getId()) {
		case R.id.tranlogin:
			tranloginCallBack.onclick();
			break;
		case R.id.btnConfirm:
			confirmCallBack.onclick();
			break;
		case R.id.btnCancle:
			if (cancleCallBack != null)
				cancleCallBack.onclick();
			else
				dismiss();
			break;
		default:
			break;
		}
	}

	public void setOnConfirmListener(String btn1,
			ListenerCallBack listenerCallBack) {
		confirmCallBack = listenerCallBack;
		dialog_button.setVisibility(View.VISIBLE);
		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText(btn1);
		btnConfirm.setOnClickListener(this);
		btnConfirm.setVisibility(View.VISIBLE);

	}

	public void setOnCancleListener(String btn2,
			ListenerCallBack listenerCallBack) {
		cancleCallBack = listenerCallBack;
		dialog_button.setVisibility(View.VISIBLE);
		btnCancle.setVisibility(View.VISIBLE);
		btnCancle.setText(btn2);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.VISIBLE);
	}

	public void setOnTranloginListener(ListenerCallBack listenerCallBack) {
		tranloginCallBack = listenerCallBack;
		tranlogin.setVisibility(View.VISIBLE);
		tranlogin.setOnClickListener(this);
	}

	/**
	 * Read at click time by both onItemClick and itemClickListener, so it may be set before or
	 * after the list is added.
	 */
	public void setOnItemClick(
			AdapterView.OnItemClickListener listenerItemCallBack) {
		itemCallBack = listenerItemCallBack;
	}

	/**
	 * dataType becomes TYPE_RADIO whatever the style, so a TYPE_LIST style here gives a
	 * MultiAdapter that reads status. Any other style value leaves the list without an adapter.
	 */
	public void setDialogStyle(int style, String[] status) {
		this.dataType = TYPE_RADIO;
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(
				R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.status = status;
		if (style == TYPE_RADIO) {
			adapter = new SingleAdapter();
			listview.setAdapter(adapter);
		} else if (style == TYPE_LIST) {
			adapter = new MultiAdapter();
			listview.setAdapter(adapter);
		}
		listview.setOnItemClickListener(this);
		content.addView(listview);
	}

	/**
	 * MultiAdapter reads list directly, while the radio branch builds an array copy, so later
	 * changes to list do not reach a single-choice list.
	 */
	public void setDialogStyle(int style, List<String> list) {
		this.dataType = TYPE_LIST;
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(
				R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.list = list;
		if (style == TYPE_RADIO) {
			this.status = list.toArray(new String[list.size()]);//SingleAdapter读status
			adapter = new SingleAdapter();
			listview.setAdapter(adapter);
		} else if (style == TYPE_LIST) {
			adapter = new MultiAdapter();
			listview.setAdapter(adapter);
		}
		listview.setOnItemClickListener(this);
		content.addView(listview);
	}

	/**
	 * This does not notify the adapter, so a change made after the list is drawn shows on its next
	 * redraw.
	 */
	public void setCurrentStatus(int value) {
		currentStatus = value;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both fields update on every click whatever the adapter. For example, clicking row 2
		// twice sets currentStatus to 2 both times, while mapCheck first gains key 2 and then
		// loses it.
		currentStatus = position;
		if (mapCheck.containsKey(position))
			mapCheck.remove(position);
		else
			mapCheck.put(position, true);
		// getView reads currentStatus and mapCheck, so a redraw is needed for the radio image or
		// checkbox to show the new state.
		adapter.notifyDataSetChanged();
		if (itemCallBack != null)
			itemCallBack.onItemClick(parent, view, position, id);
	}

	/**
	 * Builds a new row on every call without reusing convertView; only the row equal to
	 * currentStatus gets the selected image.
	 */
	class SingleAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.dialog_list_single, null);

			TextView text = (TextView) layout.findViewById(R.id.tvlist);
			text.setText(status[position]);

			ImageView radioButton = (ImageView) layout.findViewById(R.id.dialogSingleCheck);
			if (currentStatus == position) {
				radioButton.setBackgroundResource(R.drawable.radio_select);// 判断状态是否与position值相等。
			} else {
				radioButton.setBackgroundResource(R.drawable.radio);
			}

			return layout;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return status[position];
		}

		@Override
		public int getCount() {
			return status.length;
		}
	}

	public HashMap<Integer, Boolean> getCheck() {
		return mapCheck;
	}

	class MultiAdapter extends BaseAdapter {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.dialog_list_muti, null);

			TextView text = (TextView) layout.findViewById(R.id.tvlist);
			text.setSingleLine(false);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			if (dataType == TYPE_RADIO)
				text.setText(status[position]);
			else
				text.setText(list.get(position));
			final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dialogCheck);
			// Without this, the focusable checkbox would take the row's taps and onItemClick would
			// not run.
			checkBox.setFocusable(false);
			// The state is set before the listener is attached below, so this setChecked call does
			// not fire it.
			if (mapCheck.containsKey(position)) {
				checkBox.setChecked(true);
				checkBox.setButtonDrawable(R.drawable.ic_checkbox_checked);
			} else {
				checkBox.setChecked(false);
				checkBox.setButtonDrawable(R.drawable.ic_checkbox_unchecked);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean check) {
					// Tapping the box itself edits mapCheck here without going through
					// onItemClick, so currentStatus and itemCallBack are not updated by such taps.
					if (check) {
						mapCheck.put(position, true);
						checkBox.setChecked(true);
						checkBox.setButtonDrawable(R.drawable.ic_checkbox_checked);
					} else {
						if (mapCheck.containsKey(position))
							mapCheck.remove(position);
						checkBox.setChecked(false);
						checkBox.setButtonDrawable(R.drawable.ic_checkbox_unchecked);
					}
				}
			});
			return layout;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (dataType == TYPE_RADIO)
				return status[position];
			return list.get(position);
		}

		@Override
		public int getCount() {
			if (dataType == TYPE_RADIO)
				return status.length;
			return list.size();
		}
	}

	/**
	 * The local adapter shadows the field, so onItemClick's refresh target is untouched. Clicks go
	 * through itemClickListener, which changes neither currentStatus nor mapCheck.
	 */
	public void setArrayDialog(List<String> list) {
		ListView listview = new ListView(context);
		listview.setSelector(context.getResources().getDrawable(
				R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 ArrayAdapter<String> adapter =  new ArrayAdapter<String>(context, R.layout.dialog_list,list);
		listview.setAdapter(adapter);
		addContentView(listview);
		listview.setOnItemClickListener(itemClickListener);
	}
	
	public void setArrayDialog(String [] list) {
		ListView listview = new ListView(context);
		listview.setCacheColorHint(0);
		listview.setSelector(context.getResources().getDrawable(
				R.drawable.bg_listitem_pressed));
		listview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 ArrayAdapter<String> adapter =  new ArrayAdapter<String>(context, R.layout.dialog_list,list);
		listview.setAdapter(adapter);
		addContentView(listview);
		listview.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemCallBack != null) {
				itemCallBack.onItemClick(parent, view, position, id);
			}
		}
	};
}

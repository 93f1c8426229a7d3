/*
 * Shows a grid of five recommended items, each an image with a label, and opens a matching web
 * page inside webViewActivity when an item is tapped; the title-bar back button finishes the
 * activity. The label list and the image list are paired by index into maps, which SimpleAdapter
 * binds into each grid cell, and the grid position later picks the page to open.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatia.ccbusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationIntroduce extends Activity implements View.OnClickListener {

	private TextView tvTitle;

	private GridView gv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applicationintroduce);
		init();
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		gv = (GridView) findViewById(R.id.gv);

		// Labels and images are matched by index, so both lists must keep the same order and hold
		// at least five entries. The loop below reads indexes 0 to 4 from each and throws
		// IndexOutOfBoundsException if either list is shorter.
		List<String> name = new ArrayList<String>();
		name.add("示例名片识别");
		name.add("示例文档识别");
		name.add("示例3D桌面主题");
		name.add("示例移动办公解决方案");
		name.add("示例CC社区通讯录");

		List<Integer> images = new ArrayList<Integer>();
		images.add(R.drawable.name_card);
		images.add(R.drawable.word_card);
		images.add(R.drawable.ui_card);
		images.add(R.drawable.moa_card);
		images.add(R.drawable.cc_card);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images.get(i));// 添加图像资源的ID
			map.put("ItemText", name.get(i));// 按序号做ItemText
			lstImageItem.add(map);
		}

		// The from-keys and to-ids pair up by position: "ItemImage" fills R.id.ItemImage and
		// "ItemText" fills R.id.ItemText in R.layout.gridview.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.gridview, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });

		gv.setAdapter(saImageItems);
		gv.setOnItemClickListener(new ItemClickListener());

		findViewById(R.id.title_Left).setVisibility(View.VISIBLE);
		tvTitle.setText("应用推荐");
		findViewById(R.id.title_Left).setOnClickListener(this);

	}

	/**
	 * Sets the activity title to the tapped label, then chooses a page by grid position. Position
	 * equals list index, so tapping the third cell (position 2) opens the page for the third
	 * label. Positions outside 0 to 4 open nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast holds because every adapter item is one of the HashMaps built in init.
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			setTitle((String) item.get("ItemText"));

			switch (position) {
			case 0:
				intoWeb("http://www.vendor.example/?viewnews-10.html");
				break;
			case 1:
				intoWeb("http://www.vendor.example/?viewnews-11.html");
				break;
			case 2:
				intoWeb("http://www.vendor.example/?viewnews-7.html");
				break;
			case 3:
				intoWeb("http://www.vendor.example/?viewnews-9.html");
				break;
			case 4:
				intoWeb("http://www.vendor.example/?viewnews-6.html");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		}
	}

	/**
	 * Passes the page address under the extra key "url", which webViewActivity must read under
	 * that same key.
	 */
	public void intoWeb(String intUrl) {
		Intent i = new Intent(this, webViewActivity.class);
		i.putExtra("url", intUrl);
		startActivity(i);
	}

}

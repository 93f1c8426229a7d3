/*
 * Builds an editable contact form whose sections (phone, email, QQ, address, company, note) are
 * LinearLayout containers that gain and lose rows at runtime. init looks up the containers and
 * seeds one phone row, one address row and one company row. The add button opens a chooser whose
 * index picks a container and a row builder. Each row's delete icon carries a type number as its
 * tag, and the shared onClick uses that number to pick the container to remove the row from.
 * Chooser order, icon tags and both switches use the same index, so they must stay aligned.
 */
package com.fenvatia.ccbusiness.more.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.ccbusiness.R;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Section containers by type index: 0 phone, 1 email, 2 QQ, 3 address, 4 company, 5 note, the
	 * same order as the chooser and the delete switch.
	 */
	private LinearLayout layout_phone,layout_email,layout_im,
	layout_address,layout_company,layout_note;
	
	private TextView tvTitle;
	
	private Button btn_more_item;

	/**
	 * Fetched in init; createItem and createCompanyItem both use it, so no row can be built before
	 * init runs.
	 */
	private LayoutInflater inflater;
	
	//输入框各用一个id，重建时按相同顺序生成，内容恢复到各自的行
	private int fieldId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfoactivity);
		init();
	}
	
	public void init(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		btn_more_item = (Button)findViewById(R.id.btn_more_item);
		
		layout_phone = (LinearLayout)findViewById(R.id.layout_phone);
		layout_email = (LinearLayout)findViewById(R.id.layout_email);
		layout_im = (LinearLayout)findViewById(R.id.layout_im);
		layout_address = (LinearLayout)findViewById(R.id.layout_address);
		layout_company = (LinearLayout)findViewById(R.id.layout_company);
		layout_note = (LinearLayout)findViewById(R.id.layout_note);
		
		findViewById(R.id.title_Left).setVisibility(View.VISIBLE);
		tvTitle.setText("个人资料");
		findViewById(R.id.title_Left).setOnClickListener(this);
		btn_more_item.setOnClickListener(this);
		
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// createItem arguments are label, type index, whether the label keeps its drawables, the
		// choose sub-type stored in LabelType, and the starting text.
		layout_phone.addView(createItem("电话", 0, true, 2,""));
		layout_address.addView(createItem("地址",3,true, 1,""));
		layout_company.addView(createCompanyItem("",""));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_Left:
			finish();
			break;
		// A row's delete icon: its tag is the row's type index, stored as an Integer and read back
		// through toString, so a non-numeric tag would throw NumberFormatException.
		case R.id.ivTagIcon:
			int type = Integer.parseInt(v.getTag().toString());
			switch(type){
			case 0:
				// The icon's grandparent is removed, which has to be the row view added to this
				// container; if it is not a child here, removeView leaves the container unchanged.
				layout_phone.removeView((View)(v.getParent()).getParent());
				break;
			case 1:
				layout_email.removeView((View)(v.getParent()).getParent());
				break;
			case 2:
				layout_im.removeView((View)(v.getParent()).getParent());
				break;
			case 3:
				layout_address.removeView((View)(v.getParent()).getParent());
				break;
			case 4:
				layout_company.removeView((View)(v.getParent()).getParent());
				break;
			case 5:
				layout_note.removeView((View)(v.getParent()).getParent());
				break;
			}
			break;
		case R.id.btn_more_item:
			showItemDialog();
			break;
		default:
			break;
		}
	}

	public void showItemDialog() {
		// Array position becomes which in onselect, so reordering these labels means reordering
		// its cases too.
		String[] choices = {"电话","邮箱","QQ","地址","公司","备注"};
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(choices, onselect).create();
		dialog.show();
	}

	
	/**
	 * Maps the chosen index to a container and builder; choose differs per type (phone 2, email 1,
	 * QQ 4, address 1, note 1), and only the note row passes false, which strips its label's
	 * drawables.
	 */
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case 0:
				layout_phone.addView(createItem("电话", 0, true, 2,""));
				break;
			case 1:
				layout_email.addView(createItem("邮箱", 1, true, 1,""));
				break;
			case 2:
				layout_im.addView(createItem("QQ", 2, true, 4,""));
				break;
			case 3:
				layout_address.addView(createItem("地址",3,true, 1,""));
				break;
			case 4:
				layout_company.addView(createCompanyItem("",""));
				break;
			case 5:
				layout_note.addView(createItem("备注",5,false, 1,""));
				break;
			}	
		}
	};

	/**
	 * Inflates one edit row, sets the label and tags it with a LabelType, tags the icon and the
	 * field with the type index, gives the field a fresh id and fills in value.
	 */
	private LinearLayout createItem(String label,int type,boolean isHide, int choose,String value){
		LinearLayout layout_item = (LinearLayout)inflater.inflate(R.layout.layout_edit_item, null);
		TextView tvLabel = (TextView)layout_item.findViewById(R.id.tvLabel);
		tvLabel.setText(label);
		if(!isHide){
			// Passing null for all four sides removes every compound drawable, leaving the label
			// as text only.
			tvLabel.setCompoundDrawables(null, null, null, null);
		}
		LabelType labelType = new LabelType();
		labelType.type = type;
		labelType.choose = choose;
		tvLabel.setTag(labelType);
		tvLabel.setOnClickListener(this);
		ImageView ivTagIcon = (ImageView)layout_item.findViewById(R.id.ivTagIcon);
		ivTagIcon.setTag(type);
		EditText etValue = (EditText)layout_item.findViewById(R.id.etValue);
		// Pre-increment hands out 1, 2, 3 and so on in creation order; init's rows take phone 1,
		// address 2, company 3 and 4. After this the field no longer answers to R.id.etValue.
		etValue.setId(++fieldId);
		etValue.setTag(type);
		etValue.setText(value);
		etValue.requestFocus();
		// Only type 0 gets the phone keypad; other types keep the input type from the layout.
		if(type==0){
			etValue.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		ivTagIcon.setOnClickListener(this);
		return layout_item;
	}

	/**
	 * 公司
	 */
	private LinearLayout createCompanyItem(String company,String duty){
		// Company rows use their own layout with two fields and a fixed tag of 4, so deleting them
		// goes through the layout_company case like any other row.
		LinearLayout layout_item = (LinearLayout)inflater.inflate(R.layout.layout_edit_companyitem, null);
		ImageView ivTagIcon = (ImageView)layout_item.findViewById(R.id.ivTagIcon);
		ivTagIcon.setTag(4);
		ivTagIcon.setOnClickListener(this);
		EditText etCompany = (EditText)layout_item.findViewById(R.id.etCompany);
		etCompany.setId(++fieldId);
		etCompany.setText(company);
		etCompany.requestFocus();
		EditText etDuty = (EditText)layout_item.findViewById(R.id.etDuty);
		// The company row consumes two ids, one per field.
		etDuty.setId(++fieldId);
		etDuty.setText(duty);
		return layout_item;
	}

	
	//标签类型和子类型
	class LabelType{
		/**
		 * Section index, the same value as the icon and field tags.
		 */
		int type;
		/**
		 * Sub-type passed to createItem as choose.
		 */
		int choose;
	}
	
}

/*
 * Shows one day's messages for the default user in a horizontal list. Each item shows its number,
 * info text, time and converted temperature, a stack of photo thumbnails, and a background picked
 * by temperature band. Clicking an item's images opens a single photo in an external viewer, or
 * fills a second horizontal list with all its photos and scales that list in; clicking a photo
 * there opens it in the viewer. Deleting asks for confirmation, then removes the record from both
 * the database and the shared messages list before refreshing. The back key or button hides the
 * photo list first if it is shown, and otherwise finishes.
 */
package com.solralio.thermometer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.db.Record;
import com.solralio.thermometer.db.RecordDaoImpl;
import com.solralio.thermometer.util.LogUtil;
import com.solralio.thermometer.util.MyUtils;
import com.solralio.thermometer.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HorizonMessageActivity extends BaseActivity implements
		OnClickListener {
	private HorizontalListView hlv,//horizontalListView 
			hlv_photos;
	private RecordDaoImpl impl;
	private List<Record> messages;
	private int index;
	private List<String> photos;
	private PhotoAdapter pAdapter;
	private RelativeLayout rl_photos;
	private static final String TAG = "HorizonMessageActivity";

	/**
	 * Turns the local path into a file URI and hands it to whatever activity handles ACTION_VIEW
	 * for an image MIME type.
	 */
	private void ViewImageByPath(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		startActivity(intent);
	}
	/**
	 * Each delete icon carries its Record as the view tag, set in MyAdapter.getView. The record is
	 * held in a final local so the positive button can use it after the dialog is shown.
	 */
	private OnClickListener deleteListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Record rec = (Record) v.getTag();
			AlertDialog alertDialog = new AlertDialog.Builder(
					HorizonMessageActivity.this)
					.setTitle(R.string.hint)
					.setMessage(R.string.sure_to_delete_message)
					.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The row is removed from the database first, then from the in-memory
							// list. Because the adapter reads messages directly,
							// notifyDataSetChanged then drops the item.
							impl.deleteMessage(rec);
							messages.remove(rec);
							myAdapter.notifyDataSetChanged();
						}
					})
					.create();
			alertDialog.show();
		}
	};
	/**
	 * Image paths are stored in one string joined by underscores. For example, "a.jpg_b.jpg"
	 * splits into two entries and opens the photo strip, while "a.jpg" alone goes straight to the
	 * viewer. A record with a null or empty path does nothing.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Record rec = (Record) v.getTag();
			if (null != rec && null != rec.getImpath() && !""
					.equals(rec.getImpath())) {
					String[] p= rec.getImpath().split("_");
					if(p.length==1){
						ViewImageByPath(p[0]);
					}else{
						// photos is the list PhotoAdapter reads, so it is refilled in place rather
						// than replaced.
						photos.clear();
						for (int i = 0; i < p.length; i++) {
							photos.add(p[i]);
						}
						pAdapter.notifyDataSetChanged();
						showHlv_Photo(v);
					}
				
			}
		}
	};

	protected void showHlv_Photo(View v) {
		rl_photos.setVisibility(View.VISIBLE);
		// Scales the photo strip from 10% to full size around a pivot taken from the clicked
		// view's left and top plus half its size. Integer division applies, so a width of 150
		// gives 150/4*2 = 74 added to the left edge.
		ScaleAnimation animation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
				v.getLeft() + v.getWidth() / 4 * 2, v.getTop() + v.getHeight()
						/ 2);
		animation.setDuration(100);
		hlv_photos.startAnimation(animation);
	}

	protected void dissmissHlv_Photo() {
		rl_photos.setVisibility(View.GONE);
	}

	MyAdapter myAdapter = new MyAdapter();

	/**
	 * The content view and its children are looked up before super.onCreate, which runs last.
	 * Without an intent, impl and messages stay unset.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hor_detail_messages);
		hlv = (HorizontalListView) findViewById(R.id.hor_message_lv_content);
		hlv_photos = (HorizontalListView) findViewById(R.id.hor_message_lv_photos);
		rl_photos = (RelativeLayout) findViewById(R.id.hor_message_rl_photos);
		Intent intent = getIntent();
		if (null != intent) {
			String day = intent.getStringExtra("day");
			impl = new RecordDaoImpl(this);
			messages = impl.getMessageByDayAndUser(MyUtils.getdefaultUser(this),day);
			hlv.setAdapter(myAdapter);
			String id = intent.getStringExtra("id");
			if (null != id) {
				Record chooseRecord = impl.getRecordById(id);
				// If the chosen record is at position 5, index becomes 3 and onResume scrolls
				// there. If it is at position 3 or earlier, or not found (-1 becomes -3), index is
				// 1 or less and onResume leaves the list at the start.
				index = messages.indexOf(chooseRecord);
				index -= 2;
			}
		}
		// photos and pAdapter are created here, after myAdapter is already attached to hlv.
		photos = new ArrayList<String>();
		findViewById(R.id.hor_message_im_back).setOnClickListener(this);
		pAdapter = new PhotoAdapter();
		hlv_photos.setAdapter(pAdapter);
		hlv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewImageByPath(photos.get(position));
				
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Maps sections one to one onto positions and reports no section objects.
	 */
	public class MyAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public View getView(final int position, View viewContent, ViewGroup parent) {
			// A fresh item view is inflated on every call, and viewContent is ignored.
			View view = View.inflate(HorizonMessageActivity.this, R.layout.hor_message_item, null);
			TextView tv_num = (TextView) view.findViewById(R.id.hor_message_item_tv_num);
			TextView tv_info = (TextView) view.findViewById(R.id.hor_message_item_info);
			TextView tv_time_temperature = (TextView) view.findViewById(R.id.hor_message_item_time_temperature);
			RelativeLayout rl_images = (RelativeLayout) view.findViewById(R.id.hor_message_item_images);
			rl_images.setOnClickListener(myOnClickListener);
			tv_num.setText((position+1)+"");
			Record record = messages.get(position);
			View im_delete = view.findViewById(R.id.hor_message_item_im_delete);
			im_delete.setOnClickListener(deleteListener);
			im_delete.setTag(record);
			rl_images.setTag(record);
			tv_info.setText(record.getInfo());
			tv_time_temperature.setText(record.getTime()+"  "+MyUtils.getDefaultTemperature(HorizonMessageActivity.this,Float.parseFloat(record
					.getTemperature()))+MyUtils.getDefaultUnit(HorizonMessageActivity.this));
			// An empty impath splits into a single empty string, which the check on paths[0]
			// skips, leaving no thumbnails.
			String[] paths = record.getImpath().split("_");
			if (paths[0] != null && !paths[0].equals("")) {
					for (int i = 0; i < paths.length; i++) {
						LogUtil.e(TAG, "position:"+position+"--->"+paths[i]);
						ImageView im= new ImageView(HorizonMessageActivity.this);
						im.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
						im.setImageURI(Uri.parse(paths[i]));
						im.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each thumbnail is 150x150 px and is inserted at index 0, so later ones
						// are drawn beneath earlier ones. Each is rotated 10 degrees more than the
						// last, so three photos sit at 0, 10 and 20 degrees in a fanned stack.
						rl_images.addView(im,0);
						im.setRotation(i*10);
					}
			}
			float temperature = Float.parseFloat(record.getTemperature());
			LogUtil.e(TAG, "\ufffd\ufffd\u01f0\ufffd\u07f4\u78fa" + temperature);
			// The bands are: up to 36, above 36 up to 37.2, above 37.2 and below 40, and 40 or
			// more. For example, 37.2 falls in the second band and 39.9 in the third. The stored
			// temperature is used here, not the converted display value.
			if (temperature <= 36) {
				view.setBackgroundResource(R.drawable.yemian_lan);
			} else if (temperature <= 37.2) {
				view.setBackgroundResource(R.drawable.yemian_huang);
			} else if (temperature < 40) {
				view.setBackgroundResource(R.drawable.yemian_cheng);
			} else {
				view.setBackgroundResource(R.drawable.yemian_hong);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public int getCount() {
			return messages.size();
		}
		
		@Override
		public int getPositionForSection(int sectionIndex) {
			return sectionIndex;
		}

		@Override
		public int getSectionForPosition(int position) {
			return position;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * index is set only when an "id" extra was given; otherwise it stays 0 and no selection is
	 * made.
	 */
	@Override
	protected void onResume() {
		if (index > 1)
			hlv.setSelection(index);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hor_message_im_back:
			back();
			break;
		}
	}
	/**
	 * Backs the popup photo strip from the photos list. Each row is inflated fresh, with its image
	 * set from the path string parsed as a URI.
	 */
	public class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(HorizonMessageActivity.this,
					R.layout.hor_message_photo_item, null);
			ImageView im = (ImageView) view
					.findViewById(R.id.hor_message_photo_item_image);
			LogUtil.e(TAG, "photos.get(position)---->"
					+ photos.get(position));
			im.setImageURI(Uri.parse(photos.get(position)));
			return view;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here means the system default never runs for it; back() decides
		// between closing the strip and finishing.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Back works in two steps: a visible photo strip is closed first, and only a second back
	 * finishes the activity.
	 */
	private void back() {
		if(rl_photos.getVisibility()==View.VISIBLE){
			dissmissHlv_Photo();
		}else{
			finish();
		}
	
	}
}

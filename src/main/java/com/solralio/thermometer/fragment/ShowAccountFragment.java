/*
 * Lists saved accounts in name order and lets a tap switch the current account. onResume rebuilds
 * the list from the "accounts" string set, so an account added through AddAccountFragment appears
 * on return. The adapter reads each portrait from the file AddAccountFragment writes, falls back
 * to a default picture, and highlights the current account.
 */
package com.solralio.thermometer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.util.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * The account center: the names in the string set "accounts", each with its portrait; a tap
 * makes one the current account.
 */
public class ShowAccountFragment extends BaseFragment implements OnItemClickListener {
	private ListView lv;
	private List<String> names;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lv = (ListView) inflater.inflate(R.layout.fragment_account, container, false);
		lv.setOnItemClickListener(this);
		return lv;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.drawable.op_add, R.string.account_title);
		mActivity.dismissBottom();
		// A TreeSet sorts the names; the list is kept in a field so onItemClick can map a position
		// back to a name.
		names = new ArrayList<String>(new TreeSet<String>(sp.getStringSet("accounts",
				new HashSet<String>())));
		final String cur = MyUtils.getdefaultUser(mActivity);
		final String dir = MyUtils.getPortraitDirectoryPath();
		lv.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.account_item,
				R.id.account_item_tv, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				String name = names.get(position);
				// The path follows AddAccountFragment's <dir>/<name>.png naming.
				Bitmap portrait = MyUtils.getPortraitBitmap(dir == null ? null : dir + "/" + name
						+ ".png");
				ImageView im = (ImageView) view.findViewById(R.id.account_item_im);
				if (portrait == null) {
					im.setImageResource(R.drawable.portrait);
				} else {
					im.setImageBitmap(portrait);
				}
				// Rows are reused, so every row's background is set; 0 makes it transparent and
				// clears any old highlight.
				view.setBackgroundColor(name.equals(cur) ? getResources().getColor(
						R.color.tab_selected) : 0);
				return view;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only cur_account changes; the set of accounts is left as it is.
		sp.edit().putString("cur_account", names.get(position)).commit();
		mActivity.back();
	}

	@Override
	public void doOperation() {
		mActivity.gotoAddAccount();
	}
}

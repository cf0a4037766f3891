/*
 * Collects an account name and an optional camera portrait. On save, it adds the name to the
 * "accounts" string set and makes it "cur_account". BaseFragment's takePhoto and onActivityResult
 * bring the picture to onPhoto, which keeps it for doOperation. doOperation writes it as a PNG in
 * the portrait folder, where ShowAccountFragment looks for it.
 */
package com.solralio.thermometer.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.babybear.thermometer.R;
import com.solralio.thermometer.util.MyUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A new account: a name and a camera portrait, saved as <portrait dir>/<name>.png.
 */
public class AddAccountFragment extends BaseFragment {
	private EditText et_name;
	private ImageView im_portrait;
	private Bitmap portrait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_account, container, false);
		et_name = (EditText) view.findViewById(R.id.add_et_name);
		im_portrait = (ImageView) view.findViewById(R.id.add_im_portrait);
		im_portrait.setOnClickListener(takePhoto);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setMenu(R.drawable.op_save, R.string.add_account_title);
		mActivity.dismissBottom();
	}

	@Override
	protected void onPhoto(Bitmap photo) {
		// The shaped bitmap is both shown and later saved, so the file matches the preview.
		portrait = MyUtils.toRoundCorner(photo);
		im_portrait.setImageBitmap(portrait);
	}

	/**
	 * Saves the account and makes it the current one; an empty name is refused.
	 */
	@Override
	public void doOperation() {
		String name = et_name.getText().toString().trim();
		if (name.length() == 0) {
			toast(R.string.empty_name);
			return;
		}
		// Without a photo no file is written; if the write fails, save shows a toast, but the
		// account is still added.
		if (portrait != null) {
			save(portrait, MyUtils.getPortraitDirectoryPath(), name);
		}
		// The set returned by getStringSet must not be modified in place, so a copy is edited and
		// written back; adding a name that already exists leaves the set unchanged.
		Set<String> accounts = new HashSet<String>(sp.getStringSet("accounts",
				new HashSet<String>()));
		accounts.add(name);
		sp.edit().putStringSet("accounts", accounts).putString("cur_account", name).commit();
		mActivity.back();
	}
}

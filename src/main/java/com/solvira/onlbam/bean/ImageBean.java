/*
 * Tracks one photo slot through edits. Setting a file marks it NEW, remove clears the slot and
 * marks it DEL, and otherwise it stays STAY. The bitmap setter also pushes the image to the bound
 * view when one is set.
 */
package com.solvira.onlbam.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solvira.onlbam.util.FormatUtil;

import java.io.File;

/**
 * One photo slot: the bound view, the shown bitmap, a newly picked file and a local uri (or the
 * saved server url). getStatus is sent to the server: "STAY" unchanged, "NEW" new file, "DEL" removed.
 */
public class ImageBean {

	private ImageView _imageView = null;
	private Bitmap _bitmap = null;
	private File _file = null;
	private String _localUri = null;
	private String _status = "STAY";

	public void setImageView(ImageView v) {
		_imageView = v;
	}

	public void setImageBitmap(Bitmap b) {
		_bitmap = b;
		if (_imageView != null)
			_imageView.setImageBitmap(b);
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public void setFile(File f) {
		_file = f;
		// A null file leaves the status unchanged, so it cannot undo NEW or DEL.
		if (f != null)
			_status = "NEW";
	}

	public File getFile() {
		return _file;
	}

	public void setLocalUri(String s) {
		_localUri = s;
	}

	public String getLocalUri() {
		return _localUri;
	}

	public boolean isExistsData() {
		return _file != null || _bitmap != null || !FormatUtil.isNullorEmpty(_localUri);
	}

	public void remove() {
		// Goes through setImageBitmap so that the bound view is cleared too.
		setImageBitmap(null);
		_file = null;
		_localUri = null;
		// DEL lasts until a later non-null setFile, so a slot that is removed and never refilled
		// reports DEL.
		_status = "DEL";
	}

	public String getStatus() {
		return _status;
	}

} // class

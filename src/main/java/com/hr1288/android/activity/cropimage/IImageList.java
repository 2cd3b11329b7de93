package com.hr1288.android.activity.cropimage;

import android.net.Uri;

import java.util.HashMap;

/** Supports accessing a list of IImages. */
public interface IImageList {
	public void close();

	/** Returns the number of images in the list */
	public int getCount();

	/** Returns true if the list is empty */
	public boolean isEmpty();

	/** Get the IImage for the given position. */
	public IImage getImageAt(int i);

	/** Get the IImage for the given content URI. */
	public IImage getImageForUri(Uri uri);

	/** Removes the given image from the list. */
	public boolean removeImage(IImage image);

	/** Removes the image at the given position from the list. */
	public boolean removeImageAt(int i);

	/** Returns the current position of the given image. */
	public int getImageIndex(IImage image);

	public HashMap<String, String> getBucketIds();
}

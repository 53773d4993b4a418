/*
 * Holds one selectable picture, its file path and whether it is currently picked. Instances are
 * Serializable, with a fixed version id.
 */
package com.ralmetor.dpxgclerk.image;

import java.io.Serializable;

public class ImageItem implements Serializable {


	private static final long serialVersionUID = -7188270558443739436L;
    public String imageId;
	/**
	 * Passed as null by every constructor call in SelectPictureService.
	 */
	public String thumbnailPath;
	public String sourcePath;
	/**
	 * Flipped by SelectPictureService and read by the grid adapter to set each checkbox.
	 */
	public boolean isSelected = false;
	public ImageItem(String sourcePath, String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
		this.sourcePath = sourcePath;
	}
    
	@Override
	public String toString() {
	    return "ImageItem{" +
	            "imageId='" + imageId + '\'' +
	            ", thumbnailPath='" + thumbnailPath + '\'' +
	            ", sourcePath='" + sourcePath + '\'' +
	            ", isSelected=" + isSelected +
	            '}';
	}
}

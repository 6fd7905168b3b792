// Stand-in for the GD SDK's Facebook share content (the SDK is not rebuilt here).
package com.gd.sdk.share;

public class GDShareFacebookContent {
	public String title;
	public String description;
	public String imageURL;
	public String linkUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}

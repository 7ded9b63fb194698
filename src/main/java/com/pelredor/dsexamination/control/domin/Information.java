/*
 * Bean for one news item: an id, title, content, image address and share link. Every field is a
 * string stored exactly as it is given.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 信息快讯，getInfo 返回的 info
 */
public class Information {
	private String id;
	/** 标题 */
	private String title;
	/** 内容（html） */
	private String content;
	/** 图片地址 */
	private String imageview;
	/** 分享链接 */
	private String url;

	public Information() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored string as is; no HTML is parsed, escaped or stripped here.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageview() {
		return imageview;
	}

	public void setImageview(String imageview) {
		this.imageview = imageview;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

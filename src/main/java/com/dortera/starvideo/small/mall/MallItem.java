/*
 * Mutable data holder for one mall entry as parsed by MallRepository.parseItem; parseList groups
 * these under a ResourceInfo, and MallDetailThread later reads category and id from them to
 * request each entry's file list.
 */
package com.dortera.starvideo.small.mall;

import java.io.Serializable;

public class MallItem implements Serializable
{
	private int id;// 商场数据唯一标识
	private String titlePicture;// 封面	
	private String detailPicture;//详细图
	private int type;//类型
	private int version;
	private String title;
	private String description;//描述
	private String detailDescription; //详细描述
	/**
	 * Set by parseItem to the list category, or to the group type inside featured and collection
	 * lists; MallDetailThread uses it as the category of the detail request.
	 */
	private String category;  //分类
	/**
	 * Stays an empty string rather than null when the JSON has no item_id; unlockPicture below
	 * follows the same rule.
	 */
	private String itemId ="";
	private int sortOrder = 0;
	private String unlockPicture = "";

	/**
	 * Left null when the entry has no download_url key, unlike itemId and unlockPicture.
	 */
	private String downloadUrl;
	private String downloadUrlMd5;
	/**
	 * Set only when the JSON carries inner_version; otherwise it stays 0.
	 */
	private int innerVersion;
	
	private int status = 0;
	private float progress = -1;
		
	public String getDownloadUrl()
	{
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	/**
	 * parseItem fills this through ResourcePaths.parseVersion, and ResourceInfo file names are
	 * built from it as a decimal string.
	 */
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getTitlePicture()
	{
		return titlePicture;
	}
	public void setTitlePicture(String titlePicture)
	{
		this.titlePicture = titlePicture;
	}
	public String getDetailPicture()
	{
		return detailPicture;
	}
	public void setDetailPicture(String detailPicture)
	{
		this.detailPicture = detailPicture;
	}

	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getUnlockPicture() {
		return unlockPicture;
	}
	public void setUnlockPicture(String url) {
		this.unlockPicture = url;
	}

	public String getDownloadUrlMd5()
	{
		return downloadUrlMd5;
	}
	public void setDownloadUrlMd5(String hash)
	{
		this.downloadUrlMd5 = hash;
	}
	public void setInnerVersion(int version) {
		this.innerVersion = version;
	}
	
}

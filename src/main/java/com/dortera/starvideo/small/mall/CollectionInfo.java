/*
 * Plain data holder for one collection entry, filled by MallRepository.parseCollectionInfo from a
 * JSON object and then copied field by field into a ResourceInfo.
 */
package com.dortera.starvideo.small.mall;

public class CollectionInfo
{
	private int id;// 商场数据唯一标识
	private String titlePicture;// 封面	
	private int type;//类型
	private int version;
	private String title;
	private String description;//描述

	/**
	 * Holds the JSON item_id string; parseCollectionInfo always sets it, and parseList passes it
	 * on to ResourceInfo.setHash.
	 */
	private String itemId;
	private int sortOrder = 0;
	/**
	 * Image address from unlock_picture, copied into ResourceInfo.setUrl by parseList.
	 */
	private String unlockPicture;
	private int status = 0;
	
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
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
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

	public String getUnlockPicture() {
		return unlockPicture;
	}
	public void setUnlockPicture(String url) {
		this.unlockPicture = url;
	}
}

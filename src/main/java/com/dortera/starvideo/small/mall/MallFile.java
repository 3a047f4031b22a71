/*
 * Immutable description of one file in a mall entry's detail list, built by
 * MallRepository.parseFileList and handed to listeners.
 */
package com.dortera.starvideo.small.mall;

import java.io.Serializable;

public class MallFile implements Serializable
{
	private int tableId;
	private String title;
	private String filename;
	
	private String fileType;
	private String detailUrl;
	private String detailUrlMd5;

	/**
	 * title comes from the JSON Title key and filename from Filename; detailUrl and detailUrlMd5
	 * are empty strings when the entry has no detail_url.
	 */
	public MallFile(int tableId, String title,String filename,String fileType,String detailUrl,String detailUrlMd5){
		this.tableId = tableId;
		this.filename = filename;
		this.title = title;
		this.fileType = fileType;
		this.detailUrl = detailUrl;
		this.detailUrlMd5 = detailUrlMd5;
	}
	
	public String getTitle()
	{
		return title;
	}
	public String getFilename()
	{
		return filename;
	}

	public String getFileType() {
		return fileType;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	
	public String getDetailUrlMd5() {
		return detailUrlMd5;
	}
}

/*
 * Serializable bean describing one photo on the phone: its ids, its index among a total count, its
 * URI, the album it belongs to and upload status strings. All state is private and reached only
 * through matching getters and setters. These do no checks and derive no values.
 */
package com.torlevel.picsati.models;

import java.io.Serializable;

public class PhonePhoto implements Serializable 
{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int photoID;
	/**
	 * Index and total are stored independently, and nothing here keeps photoIndex within
	 * totalPhotos.
	 */
	private int photoIndex;
	private int totalPhotos;
	private String photoUri;
	private String albumName;
	private String albumid;
	private String uploaded;
	private String uploadedName;

	public int getId() 
	{
		return id;
	}
		
	public void setId(int id) 
	{
		this.id = id;
	}       
	
	public int getPhotoID() 
	{
		return photoID;
	}     
	
	public int getPhotoIndex() 
	{
		return photoIndex;
	} 
	
	public int getTotalPhotos() 
	{
		return totalPhotos;
	} 
	
	public void setPhotoID(int photoID) 
	{
		this.photoID = photoID;
	}     
	
	public void setPhotoIndex(int photoIndex) 
	{
		this.photoIndex = photoIndex;
	} 
	
	public void setTotalPhotos(int totalPhotos) 
	{
		this.totalPhotos = totalPhotos;
	} 	
	public String getAlbumName() 
	{
		return albumName;
	}
	
	public void setAlbumName(String albumName) 
	{
		this.albumName = albumName;
	}	
	public void setUploaded(String uploaded) 
	{
		this.uploaded = uploaded;
	}
	public void setUploadedName(String uploadedName) 
	{
		this.uploadedName = uploadedName;
	}
	public void setAlbumId(String albumid) 
	{
		this.albumid = albumid;
	}
	public String getPhotoUri()
	{
		return photoUri;
	}
	public String getAlbumId() 
	{
		return albumid;
	}	
	public String getUploaded() 
	{
		return uploaded;
	}
	public String getUploadedName() 
	{
		return uploadedName;
	}
	public void setPhotoUri(String photoUri)
	{
		this.photoUri = photoUri;
	}
}

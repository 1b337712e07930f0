/*
 * Holds one file linked to a media item: its id, the media id, a URL and file name, and width,
 * height, bit depth and bit rate, all as nullable values. Equality and hashing use fileId alone,
 * so instances with the same id match in sets and maps whatever their other fields hold. toString
 * joins every field to its label with no separators, for debug output.
 */
package com.valrevex.data.dto.application;

import java.io.Serializable;

public class File implements Serializable {
    
	private Long fileId;
     private Long mediaId;
     private String url;
     private String fileName;
     private Long width;
     private Long height;
     private Long bitDepth;
     private Long bitRate;

    public File() {
    }

	
    /**
     * Id-only constructor that gives equality and hashing what they need and leaves all other
     * fields null.
     */
    public File(Long fileId) {
        this.fileId = fileId;
    }
    
    


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
    	    	
        if (this == o) return true;
        if ( !(o instanceof File) ) return false;
        File rhs = (File) o;
        // Two files whose ids are both null count as equal; otherwise the ids are compared by
        // value.
        return  ( rhs.fileId == null ? this.fileId == null : rhs.fileId.equals(this.fileId) );
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
		// Uses fileId alone, in step with equals.
		return this.fileId.hashCode();
	}

/**
 * @return the fileId
 */
public Long getFileId() {
	return fileId;
}

/**
 * @param fileId the fileId to set
 */
public void setFileId(Long fileId) {
	this.fileId = fileId;
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
	public String toString() {
  	
       // Labels and values run together, so fileId 4 and mediaId 9 render as "fileId4mediaId9",
       // and unset fields appear as "null".
       return new StringBuffer()                 
     .append("fileId" + getFileId())  
     .append("mediaId" + getMediaId())  
     .append("url" + getUrl())  
     .append("fileName" + getFileName())  
     .append("width" + getWidth())  
     .append("height" + getHeight())  
     .append("bitDepth" + getBitDepth()) 
     .append("bitRate" + getBitRate())
     .toString();  
    } 
	
    public Long getMediaId() {
		return mediaId;
	}
	public void setMediaId(Long mediaId) {
		this.mediaId = mediaId;
	}




public String getUrl() {
	return url;
}


public void setUrl(String url) {
	this.url = url;
}


public String getFileName() {
	return fileName;
}


public void setFileName(String fileName) {
	this.fileName = fileName;
}


public Long getWidth() {
	return width;
}


public void setWidth(Long width) {
	this.width = width;
}


public Long getHeight() {
	return height;
}


public void setHeight(Long height) {
	this.height = height;
}


public Long getBitDepth() {
	return bitDepth;
}


public void setBitDepth(Long bitDepth) {
	this.bitDepth = bitDepth;
}


public Long getBitRate() {
	return bitRate;
}


public void setBitRate(Long bitRate) {
	this.bitRate = bitRate;
}




   
}

/*
 * Holds one genre that belongs to an application: an id, a name, the owning application id, a file
 * name and image URL, a status string, a Double version and a Long ordering key. equals and
 * hashCode compare genreId alone, so a genre with the same id but a new name still matches the
 * existing one in a set. toString joins labels and values with no separators and leaves orderBy
 * out.
 */
package com.valrevex.data.dto.application;

import java.io.Serializable;

public class Genre implements Serializable {
    
	 private Long genreId;
     private String genreName;
     private Long applicationId;
     private String fileName;
     private String status;
     private Double versionId;
     private String imageUrl;
     private Long orderBy;

    public Genre() {
    }

	
    /**
     * Id-only constructor; this is enough for equality and hashing, and all other fields stay
     * null.
     */
    public Genre(Long genreId) {
        this.genreId = genreId;
    }
    
    


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
    	    	
        if (this == o) return true;
        if ( !(o instanceof Genre) ) return false;
        Genre rhs = (Genre) o;
        // Null-safe comparison: two genres whose ids are both null count as equal.
        return  ( rhs.genreId == null ? this.genreId == null : rhs.genreId.equals(this.genreId) );
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
		// Hash comes from genreId alone, in step with equals.
		return this.genreId.hashCode();
	}
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
  public String toString() {
       // For example, genreId 2 with genreName "Rock" makes the output start with
       // "genreId2genreNameRock", and null fields print as "null".
       return new StringBuffer()    
       .append("genreId" + getGenreId())  
       .append("genreName" + getGenreName())  
     .append("applicationId"+ getApplicationId())
     .append("fileName"+ getFileName())  
     .append("status"+ getStatus()) 
     .append("versionId"+ getVersionId()) 
     .append("imageUrl"+ getImageUrl())    
     .toString();  
    } 
	
    
	public Long getGenreId() {
	return genreId;
}


public void setGenreId(Long genreId) {
	this.genreId = genreId;
}


public String getGenreName() {
	return genreName;
}


public void setGenreName(String genreName) {
	this.genreName = genreName;
}


public Long getApplicationId() {
	return applicationId;
}


public void setApplicationId(Long applicationId) {
	this.applicationId = applicationId;
}


public String getFileName() {
	return fileName;
}


public void setFileName(String fileName) {
	this.fileName = fileName;
}


public String getStatus() {
	return status;
}


public void setStatus(String status) {
	this.status = status;
}


public Double getVersionId() {
	return versionId;
}


public void setVersionId(Double versionId) {
	this.versionId = versionId;
}


public String getImageUrl() {
	return imageUrl;
}


public void setImageUrl(String imageUrl) {
	this.imageUrl = imageUrl;
}


public Long getOrderBy() {
	return orderBy;
}


public void setOrderBy(Long orderBy) {
	this.orderBy = orderBy;
}



   
}

/*
 * Holds one advertisement record as a serializable bean: an id, a name, banner and content
 * references, the owning application id, a live flag and live date, a creation time and a numeric
 * type. Identity rests on adId alone, because equals and hashCode ignore every other field.
 * Callers create it empty or from an id and fill the rest through setters, and toString renders
 * most fields as labelled lines.
 */
package com.valrevex.data.dto.application;

import java.io.Serializable;
import java.util.Date;

public class Ads implements Serializable {
	
	private Long adId;
     private String adName;
     private String bannerUrl;
     private Long contentId;
     private String contentUrl;
     private Date createdAt;
     private Boolean liveFlag;
     private Date liveDate;
     private Long applicationId;
     private Long adType;

    public Ads() {
    }

	
    /**
     * Sets only the id and leaves every other field null until its setter runs, which is already
     * enough for equals and hashCode.
     */
    public Ads(Long adId) {
        this.adId = adId;
    }
    
    


/* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
    	    	
        if (this == o) return true;
        if ( !(o instanceof Ads) ) return false;
        Ads rhs = (Ads) o;
        // Two ads that both have a null adId are equal, and an ad with id 5 equals any other ad
        // with id 5, whatever their names or URLs hold.
        return  ( rhs.adId == null ? this.adId == null : rhs.adId.equals(this.adId) );
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
		// Built from adId alone, in step with equals, so ads that are equal hash alike.
		return this.adId.hashCode();
	}
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
  public String toString() {
       // Each field after the first starts with a comma and a line break. An ad with id 3 and name
       // "x" prints "adId: 3," and then " adName: x" on the next line, and unset fields show as
       // "null".
       return new StringBuffer()  
     .append("adId: " + getAdId())  
     .append(",\n adName: " + getAdName())  
     .append(",\n bannerUrl: " + getBannerUrl())  
     .append(",\n contentId: " + getContentId())  
     .append(",\n contentUrl: " + getContentUrl())  
     .append(",\n applicationId: " + getApplicationId())  
     .append(",\n liveFlag: " + getLiveFlag())  
     .append(",\n liveDate: " + getLiveDate())  
     .append(",\n addType: " + getAdType())  
     .toString();  
    } 
	
    

/**
 * @return the adId
 */
public Long getAdId() {
	return adId;
}


/**
 * @param adId the adId to set
 */
public void setAdId(Long adId) {
	this.adId = adId;
}


/**
 * @return the adName
 */
public String getAdName() {
	return adName;
}


/**
 * @param adName the adName to set
 */
public void setAdName(String adName) {
	this.adName = adName;
}




/**
 * @return the contentId
 */
public Long getContentId() {
	return contentId;
}


/**
 * @param contentId the contentId to set
 */
public void setContentId(Long contentId) {
	this.contentId = contentId;
}


/**
 * @return the createdAt
 */
public Date getCreatedAt() {
	return createdAt;
}


/**
 * @param createdAt the createdAt to set
 */
public void setCreatedAt(Date createdAt) {
	this.createdAt = createdAt;
}


public String getBannerUrl() {
	return bannerUrl;
}


public void setBannerUrl(String bannerUrl) {
	this.bannerUrl = bannerUrl;
}


public String getContentUrl() {
	return contentUrl;
}


public void setContentUrl(String contentUrl) {
	this.contentUrl = contentUrl;
}


public Boolean getLiveFlag() {
	return liveFlag;
}


public void setLiveFlag(Boolean liveFlag) {
	this.liveFlag = liveFlag;
}


public Date getLiveDate() {
	return liveDate;
}


public void setLiveDate(Date liveDate) {
	this.liveDate = liveDate;
}



public Long getApplicationId() {
	return applicationId;
}


public void setApplicationId(Long applicationId) {
	this.applicationId = applicationId;
}


public Long getAdType() {
	return adType;
}


public void setAdType(Long adType) {
	this.adType = adType;
}




   
}

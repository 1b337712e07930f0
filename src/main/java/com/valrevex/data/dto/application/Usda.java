package com.valrevex.data.dto.application;

import java.io.Serializable;

/**
 * Food nutrient row. equals and hashCode use usdaId only.
 */
public class Usda implements Serializable {
    
	 private Long usdaId;
     private String ndbNo;
     private String longDesc;
     private Double energkc;
     private Double faSat;
     private Double faMono;
     private Double faPoly;
     private Double cholestrl;
     private String gmwtDesc1;

    public Usda() {
    }

	
    public Usda(Long usdaId) {
        this.usdaId = usdaId;
    }
    
    


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
    	    	
        if (this == o) return true;
        if ( !(o instanceof Usda) ) return false;
        Usda rhs = (Usda) o;
        // Two rows that both lack usdaId compare equal.
        return  ( rhs.usdaId == null ? this.usdaId == null : rhs.usdaId.equals(this.usdaId) );
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
    	// Built from usdaId alone, as equals is, so rows equal by id hash alike. A null usdaId,
    	// which equals allows, hashes to 0.
		return this.usdaId == null ? 0 : this.usdaId.hashCode();
	}

	public Long getUsdaId() {
		return usdaId;
	}


	public void setUsdaId(Long usdaId) {
		this.usdaId = usdaId;
	}


/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
  public String toString() {

  	
       // Entries run together with no separators, for example "usdaId7ndbNo01001longDesc...", and
       // null values print as "null".
       return new StringBuffer()                 
     .append("usdaId" + getUsdaId())  
     .append("ndbNo" + getNdbNo())  
     .append("longDesc" + getLongDesc())  
     .append("energk" + getEnergkc())  
     .append("faSat" + getFaSat())  
     .append("faMono" + getFaMono())  
     .append("faPoly" + getFaPoly()) 
     .append("cholestrl" + getCholestrl())
     .append("gmwtDesc1" + getGmwtDesc1()) 
     .toString();  
    } 
	
    /**
     * @return the ndbNo
     */
    public String getNdbNo() {
		return ndbNo;
	}



	/**
	 * @param ndbNo the ndbNo to set
	 */
	public void setNdbNo(String ndbNo) {
		this.ndbNo = ndbNo;
	}



	/**
	 * @return the longDesc
	 */
	public String getLongDesc() {
		return longDesc;
	}



	/**
	 * @param longDesc the longDesc to set
	 */
	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}




	/**
	 * @return the energkc
	 */
	public Double getEnergkc() {
		return energkc;
	}



	/**
	 * @param energkc the energkc to set
	 */
	public void setEnergkc(Double energkc) {
		this.energkc = energkc;
	}



	/**
	 * @return the faSat
	 */
	public Double getFaSat() {
		return faSat;
	}



	/**
	 * @param faSat the faSat to set
	 */
	public void setFaSat(Double faSat) {
		this.faSat = faSat;
	}



	/**
	 * @return the faMono
	 */
	public Double getFaMono() {
		return faMono;
	}



	/**
	 * @param faMono the faMono to set
	 */
	public void setFaMono(Double faMono) {
		this.faMono = faMono;
	}



	/**
	 * @return the faPoly
	 */
	public Double getFaPoly() {
		return faPoly;
	}



	/**
	 * @param faPoly the faPoly to set
	 */
	public void setFaPoly(Double faPoly) {
		this.faPoly = faPoly;
	}



	/**
	 * @return the cholestrl
	 */
	public Double getCholestrl() {
		return cholestrl;
	}



	/**
	 * @param cholestrl the cholestrl to set
	 */
	public void setCholestrl(Double cholestrl) {
		this.cholestrl = cholestrl;
	}



	/**
	 * @return the gmwtDesc1
	 */
	public String getGmwtDesc1() {
		return gmwtDesc1;
	}



	/**
	 * @param gmwtDesc1 the gmwtDesc1 to set
	 */
	public void setGmwtDesc1(String gmwtDesc1) {
		this.gmwtDesc1 = gmwtDesc1;
	}


	

   
}

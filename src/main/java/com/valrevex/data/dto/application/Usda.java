package com.valrevex.data.dto.application;

import java.io.Serializable;

/**
 * Food nutrient row. equals compares usdaId only, while hashCode is built from every field.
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
    	// Builds one string from all nine fields in declared order. StringBuffer appends a null
    	// field as "null", so a null usdaId does not throw here. Example: usdaId 7 and ndbNo
    	// "01001" with the rest null gives "701001" followed by "null" seven times. Changing any
    	// field changes the hash, so do not modify a row while it is a key in a hash-based
    	// collection.
    	String comboId = new StringBuffer().append(this.usdaId).append(this.ndbNo).append(this.longDesc)
    	.append(this.energkc).append(this.faSat).append(this.faMono).append(this.faPoly).append(this.cholestrl)
    	.append(this.gmwtDesc1).toString();
		return comboId.hashCode();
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

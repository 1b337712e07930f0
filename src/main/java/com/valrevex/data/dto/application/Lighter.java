/*
 * Plain mutable bean for one media entry, holding a title, an image name, a font index, a profile
 * id, a price and two recommendation-group numbers. All fields except the strings are primitives,
 * so an unset value reads as 0 or 0.0f rather than null. It defines no equals or hashCode, so two
 * instances compare by identity.
 */
package com.valrevex.data.dto.application;

import java.io.Serializable;

public class Lighter implements Serializable {

    private int mediaId;
    private String title;
    private String imageName;
    private int fontIndex;
    private int profileId;
    private float price;
    private int recGroupNum;
    private int recommendGroup;

    public void setFontIndex(int p) {fontIndex = p;}
    public int getFontIndex() {return fontIndex;}
    public void setMediaId(int p) {mediaId = p;}
    public int getMediaId() {return mediaId;}
    public void setTitle(String p) {title = p;}
    public String getTitle() {return title;}
    public void setImageName(String p) {imageName = p;}
    public String getImageName() {return imageName;}
    public void setProfileId(int p) {profileId = p;}
    public int getProfileId() {return profileId;}
    public void setPrice(float p) {price = p;}
    public float getPrice() {return price;}
    public void setRecGroupNum(int p) {recGroupNum = p;}
    public int getRecGroupNum() {return recGroupNum;}
    public void setRecommendGroup(int p) {recommendGroup = p;}
    public int getRecommendGroup() {return recommendGroup;}
}

/*
 * Holds one MultimediaContent and one SelviniaImage together, with plain getters and setters;
 * nothing is checked, so either may be null until set.
 */
package com.selvinia.resortapp.models;

public class ImpressionAdapterObject {
    private MultimediaContent multimediaContent;
    private SelviniaImage image;

    public MultimediaContent getMultimediaContent() {
        return multimediaContent;
    }

    public void setMultimediaContent(MultimediaContent multimediaContent) {
        this.multimediaContent = multimediaContent;
    }

    public SelviniaImage getImage() {
        return image;
    }

    public void setImage(SelviniaImage image) {
        this.image = image;
    }
}

package com.prirobex.amanott.About;

/**
 * One stored about entry: an image URL and its text.
 */
public class AboutItem {

    private final String id, image, text;

    public AboutItem(String id, String image, String text) {
        this.id = id;
        this.image = image;
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}

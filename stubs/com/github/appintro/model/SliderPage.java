// Stand-in for the AppIntro library's SliderPage (no registry serves that library): what one
// slide shows, with only the setters that the app calls.
package com.github.appintro.model;

public class SliderPage {
    public CharSequence title;
    public CharSequence description;
    public int imageDrawable;
    public int titleColor;
    public int descriptionColor;
    public int backgroundColor;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void setImageDrawable(int imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

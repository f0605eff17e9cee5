/*
 * Immutable value for one onboarding slide, whose three values TestFragment.newInstance copies
 * into a fragment's arguments.
 */
package com.jalsatec.app.onboarding;

/**
 * One onboarding slide: its title, its text and its image.
 */
class Slide {

    private final String title;
    private final String text;
    private final int imageResId;

    Slide(String title, String text, int imageResId) {
        this.title = title;
        this.text = text;
        this.imageResId = imageResId;
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    int getImageResId() {
        return imageResId;
    }
}

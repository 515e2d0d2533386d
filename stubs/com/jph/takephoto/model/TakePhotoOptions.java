/*
 * Stand-in for the TakePhoto library's options. Own gallery and orientation correction are a
 * device's concerns, so the stand-in keeps neither.
 */
package com.jph.takephoto.model;

public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    public static class Builder {

        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            return this;
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}

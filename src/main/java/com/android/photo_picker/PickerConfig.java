package com.android.photo_picker;

/**
 * How the photo picker looks (bar, title, check mark and button colours) and what it offers (images,
 * videos, columns, one item or several). Built with builder(); selectOptions() changes what it
 * offers and apply() writes that back.
 */
public class PickerConfig {

    /** mediaType value: several items may be picked; any other value picks one. */
    public static final int MULTIPLE = 1;

    public final int toolbarColor;
    public final int checkedColor;
    public final int titleColor;
    public final int buttonColor;
    public final int buttonTextColor;

    /**
     * Defaults for what is offered; SelectOptions copies them and apply() overwrites them.
     */
    public int mediaType = MULTIPLE;
    public int spanCount = 3;
    public boolean showVideo = true;
    public boolean showImage = true;

    private PickerConfig(Builder builder) {
        toolbarColor = builder.toolbarColor;
        checkedColor = builder.checkedColor;
        titleColor = builder.titleColor;
        buttonColor = builder.buttonColor;
        buttonTextColor = builder.buttonTextColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SelectOptions selectOptions() {
        return new SelectOptions(this);
    }

    public boolean isMultiple() {
        return mediaType == MULTIPLE;
    }

    public static class Builder {
        /**
         * Opaque ARGB defaults, used for any colour the caller does not set.
         */
        private int toolbarColor = 0xFF333333;
        private int checkedColor = 0xFF6542DD;
        private int titleColor = 0xFFFFFFFF;
        private int buttonColor = 0xFF6542DD;
        private int buttonTextColor = 0xFFFFFFFF;

        public Builder toolbarColor(int color) {
            toolbarColor = color;
            return this;
        }

        public Builder checkedColor(int color) {
            checkedColor = color;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        /**
         * Background and text are set together so the label stays readable on its button.
         */
        public Builder buttonColors(int background, int text) {
            buttonColor = background;
            buttonTextColor = text;
            return this;
        }

        public PickerConfig build() {
            return new PickerConfig(this);
        }
    }

    /** The choices offered; nothing changes in the config until apply(). */
    public static class SelectOptions {
        private final PickerConfig config;
        private int mediaType;
        private int spanCount;
        private boolean showVideo;
        private boolean showImage;

        SelectOptions(PickerConfig config) {
            this.config = config;
            mediaType = config.mediaType;
            spanCount = config.spanCount;
            showVideo = config.showVideo;
            showImage = config.showImage;
        }

        /**
         * Only MULTIPLE allows several picks; every other value means a single pick.
         */
        public SelectOptions mediaType(int type) {
            mediaType = type;
            return this;
        }

        public SelectOptions spanCount(int count) {
            spanCount = count;
            return this;
        }

        public SelectOptions showVideo(boolean show) {
            showVideo = show;
            return this;
        }

        public SelectOptions showImage(boolean show) {
            showImage = show;
            return this;
        }

        /**
         * Until this runs, the config keeps its old choices. Calling selectOptions() again starts
         * from the current config values.
         */
        public PickerConfig apply() {
            config.mediaType = mediaType;
            // A span of 0 or less becomes 1. The grid divides its width by spanCount, and
            // GridLayoutManager rejects spans below 1. Writing config.spanCount directly does not
            // go through this.
            config.spanCount = Math.max(1, spanCount);
            config.showVideo = showVideo;
            config.showImage = showImage;
            return config;
        }
    }
}

package com.pkmmte.circularimageview;

public final class R {

    public static final class attr {
        public static final int circularImageViewStyle = 0x7f010013;
        public static final int border=0x7f01000b;
        public static final int border_color=0x7f01000c;
        public static final int border_width=0x7f01000d;
        public static final int selector=0x7f01000e;
        public static final int selector_color=0x7f01000f;
        public static final int selector_stroke_color=0x7f010010;
        public static final int selector_stroke_width=0x7f010011;
        public static final int shadow=0x7f010012;
    }

    public static final class styleable {
        public static final int[] CircularImageView={
            2130771979, 2130771980, 2130771981, 2130771982,
            2130771983, 2130771984, 2130771985, 2130771986
        };
        public static final int CircularImageView_border = 0;
        public static final int CircularImageView_border_color = 1;
        public static final int CircularImageView_border_width = 2;
        public static final int CircularImageView_selector = 3;
        public static final int CircularImageView_selector_color = 4;
        public static final int CircularImageView_selector_stroke_color = 5;
        public static final int CircularImageView_selector_stroke_width = 6;
        public static final int CircularImageView_shadow = 7;

        /**
         * Attributes that can be used with a CustomCircularImageViewTheme.
         *
         * @see #CustomCircularImageViewTheme_circularImageViewStyle
         */
        public static final int[] CustomCircularImageViewTheme={0x7f010013};
        /**
         * <p>This symbol is the offset where the {@link com.pkmmte.circularimageview.R.attr#circularImageViewStyle}
         * attribute's value can be found in the {@link #CustomCircularImageViewTheme} array.
         */
        public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;
    };
};
